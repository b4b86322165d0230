/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/** Address tests for hole punching. */
final class NetUtil {
    private NetUtil() {
    }

    /** A single host's resolved address and a port other than 0 and 65535. */
    static boolean isUnicastEndpoint(InetSocketAddress address) {
        return address != null && address.getAddress() != null && address.getPort() != 0
                && address.getPort() != 65535 && !address.getAddress().isAnyLocalAddress()
                && !address.getAddress().isMulticastAddress();
    }

    /** The same IP address. */
    static boolean isSameHost(InetSocketAddress a, InetSocketAddress b) {
        return a != null && b != null && a.getAddress() != null && a.getAddress().equals(b.getAddress());
    }

    /** The same IP address, or two IPv4 addresses in the same /24 network. */
    static boolean isSameLan(InetSocketAddress a, InetSocketAddress b) {
        if (isSameHost(a, b)) {
            return true;
        }
        if (a == null || b == null || a.getAddress() == null || b.getAddress() == null) {
            return false;
        }
        byte[] x = a.getAddress().getAddress();
        byte[] y = b.getAddress().getAddress();
        return x.length == 4 && y.length == 4 && x[0] == y[0] && x[1] == y[1] && x[2] == y[2];
    }
}
