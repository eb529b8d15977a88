/*
 * Walks every network interface and each of its addresses in the order the system lists them, and
 * returns the text of the first IPv4 address that is not loopback.
 */
package com.quateza.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络地址
 */
public class NetworkUtils {

    /**
     * The first IPv4 address of this device that is not a loopback one, "" when there is none.
     * It is looked up on the device itself, so behind a router it is the device's own address.
     */
    public static String getPublicIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is printed and then ends in "", the same as finding no
            // address.
            e.printStackTrace();
        }
        return "";
    }
}
