package com.dravanex.checklist.helper;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /**
     * The hardware address of the named interface (e.g. "wlan0") as "AA:BB:CC:DD:EE:FF", or null
     * when the interface is missing or hides its address.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName != null && !networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : mac) {
                    if (buf.length() > 0) {
                        buf.append(':');
                    }
                    buf.append(String.format("%02X", b));
                }
                return buf.toString();
            }
        } catch (Exception ignored) {
            // no interface list: no address
        }
        return null;
    }
}
