package app.websocket;

/**
 * The websocket could not be opened.
 */
public final class WebSocketException extends Exception {
    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
