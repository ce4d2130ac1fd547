package com.dravanex.checklist;

import com.dravanex.checklist.stubs.AccountServer;
import com.dravanex.checklist.stubs.GraphServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;

/**
 * Starts the local replacements of the account server and of Microsoft Graph (stubs/) on the ports that
 * the build's system properties point the app at (pom.xml, surefire systemPropertyVariables).
 */
public final class LocalServers {

    private LocalServers() {
    }

    public static void start() throws IOException {
        if (AccountServer.baseUrl() == null) {
            try {
                AccountServer.start(port("checklist.account.baseUrl"), new File("target/servers/account"));
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
        }
        if (GraphServer.baseUrl() == null) {
            try {
                GraphServer.start(port("checklist.graph.baseUrl"), new File("target/servers/onedrive"));
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
        }
    }

    private static int port(String property) {
        return URI.create(System.getProperty(property)).getPort();
    }
}
