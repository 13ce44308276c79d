/*
 * Builds WebSocket clients from a URI string, each given the timeout set at construction; a
 * malformed URI surfaces as an IOException wrapping the URISyntaxException.
 */
package app.factory;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import app.websocket.WebSocket;

/**
 * Makes websocket clients that give up connecting after timeoutSeconds.
 */
public final class WebSocketFactory {
    public final int timeoutSeconds;

    public WebSocketFactory(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public WebSocket createSocket(String uri) throws IOException {
        try {
            // Only builds the object; callers still call init, addListener and connect in order.
            return new WebSocket(new URI(uri), this.timeoutSeconds);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
