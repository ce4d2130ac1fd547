package com.dravanex.checklist.onedrive;

import e.z;

import h.s;

import java.util.concurrent.TimeUnit;

/**
 * The client is built on the first call and then shared by every later caller, with the Microsoft
 * Graph base address.
 */
public class GraphClientFactory{
    private static s client = null;

    public static s getClient() {
        if(client == null) {
            z uploadClient = new z.a_2().
                    b(5, TimeUnit.MINUTES).
                    c(5, TimeUnit.MINUTES).
                    a();
            client = new s.b_2().
                    a("https://graph.microsoft.com").
                    a(h.x.a.a_2.a()).
                    a(uploadClient).
                    a();
        }

        return client;
    }
}
