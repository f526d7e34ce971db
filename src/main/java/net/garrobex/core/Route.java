/*
 * Immutable value type joining an Address, a Proxy and a socket address, with equality and hashing
 * over all three.
 */
package net.garrobex.core;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

public final class Route {

    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(final Address address, final Proxy proxy, final InetSocketAddress inetSocketAddress) {
        // All three parts are checked for null here, so equals and hashCode can use them without
        // null checks.
        Objects.requireNonNull(address, "address == null");
        Objects.requireNonNull(proxy, "proxy == null");
        Objects.requireNonNull(inetSocketAddress, "inetSocketAddress == null");
        
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = inetSocketAddress;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Route) {
            final Route other = (Route) obj;
            return address.equals(other.address)
                    && proxy.equals(other.proxy)
                    && socketAddress.equals(other.socketAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash combines the same three fields that equals compares, starting at 17 and
        // multiplying by 31 at each step, so equal routes hash equally.
        int result = 17;
        result = 31 * result + address.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + socketAddress.hashCode();
        return result;
    }
}
