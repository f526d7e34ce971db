package net.garrobex.core;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import net.garrobex.io.BufferedSource;

import org.junit.Test;

public class RouteTest {

    @Test
    public void routesEqualOnlyWhenAllThreePartsAre() {
        Address address = new Address();
        InetSocketAddress socket = new InetSocketAddress("127.0.0.1", 8080);
        Route route = new Route(address, Proxy.NO_PROXY, socket);
        // A new socket address with the same host and port compares equal.
        Route same = new Route(address, Proxy.NO_PROXY, new InetSocketAddress("127.0.0.1", 8080));
        assertEquals(route, same);
        assertEquals(route.hashCode(), same.hashCode());
        // Another Address instance, another proxy or another port each make the route differ.
        assertNotEquals(route, new Route(new Address(), Proxy.NO_PROXY, socket));
        assertNotEquals(route, new Route(address, new Proxy(Proxy.Type.HTTP, socket), socket));
        assertNotEquals(route, new Route(address, Proxy.NO_PROXY, new InetSocketAddress("127.0.0.1", 8081)));
        assertNotEquals(route, "route");
        assertNull(RouteHandler.NONE.open(route, null));
    }

    @Test
    public void bodyCloseClosesItsSourceQuietly() {
        // An array is used so the inner class can count calls.
        final int[] closed = {0};
        ResponseBody body = new ResponseBody() {
            @Override
            public BufferedSource source() {
                return new BufferedSource() {
                    @Override
                    public void close() throws IOException {
                        closed[0]++;
                        throw new IOException("broken");
                    }
                };
            }

            @Override
            public long contentLength() {
                return 0;
            }
        };
        // close must swallow the IOException from the source and close it exactly once.
        body.close();
        assertEquals(1, closed[0]);
    }
}
