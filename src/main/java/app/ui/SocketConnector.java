/*
 * Opens a Socket.IO connection to the stored URL over WebSocket only, with automatic reconnection
 * off. The socket is stored in owner.callbackHandler, where SocketDisconnector and SocketReset
 * find it, and its connect, connect_error, connect_timeout, disconnect and any events go to
 * listeners held by the owner. Each transport the manager creates gets a hook that, on each
 * request, adds the owner's cookies for the URL's host as a Cookie header.
 */
package app.ui;

import android.widget.Toast;

import io.socket.client.IO;

import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.cookie.Cookie;

// Open a new socket connection to the URL.
public class SocketConnector implements Runnable {
    public final KineticActivityBridge owner;
    public final String url;
    public final String subprotocol;

    public SocketConnector(KineticActivityBridge owner, String url, String subprotocol) {
        this.owner = owner;
        this.url = url;
        this.subprotocol = subprotocol;
    }

    @Override
    public void run() {
        try {
            // The URI is parsed up front only for its host, which the cookie filter compares
            // against, and a malformed URL throws here before any socket exists.
            final URI uri = new URI(url);
            IO.Options options = new IO.Options();
            // Do not reconnect automatically.
            options.reconnection = false;
            // Require WebSocket protocol.
            options.transports = new String[] { "websocket" };
            options.timeout = -1;
            // Open the socket.
            owner.callbackHandler = IO.socket(url, options);
            owner.callbackHandler.on("connect", owner.connectListener);
            owner.callbackHandler.on("connect_error", owner.errorListener);
            owner.callbackHandler.on("connect_timeout", owner.timeoutListener);
            owner.callbackHandler.on("disconnect", owner.disconnectListener);
            owner.callbackHandler.on("any", owner.receiveListener);
            // Send the stored cookies of the URL's host with the request headers.
            owner.callbackHandler.io().on("transport", new
                Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Transport transport = (Transport) args[0];

                        transport.on("requestHeaders", new
                            Emitter.Listener() {
                                @Override
                                public void call(Object... args) {
                                    // With no cookie store, the headers are left as the client
                                    // built them.
                                    if (owner.cookieStore == null)
                                        return;
                                    @SuppressWarnings("unchecked")
                                    TreeMap<String,List<String>> headers = (TreeMap<String,List<String>>) args[0];
                                    ArrayList<String> cookieVals = new ArrayList<String>();
                                    List<Cookie> cookies = owner.cookieStore.getCookies();
                                    for (int i = 0; i < cookies.size(); i++) {
                                        Cookie cookie = cookies.get(i);
                                        if (cookie != null && cookie.getDomain().equals(uri.getHost()))
                                            cookieVals.add(cookie.getName() + "=" + cookie.getValue() + ";");
                                    }
                                    // The list replaces any Cookie header already present, and
                                    // when no cookie matches, an empty list is still put.
                                    headers.put("Cookie", cookieVals);
                                }
                            });
                    }
                });
            // Open the connection; the client queues it on its event thread.
            owner.callbackHandler.connect();
        } catch (URISyntaxException e) {
            // Both new URI and IO.socket can throw URISyntaxException; it is shown as a long
            // toast, and callbackHandler then keeps its previous value.
            Toast.makeText(owner.context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
