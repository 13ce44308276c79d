package app.websocket;

/**
 * A frame to send: fin and opcode as in RFC 6455 (8 is close).
 */
public final class WebSocketOptions {
    public boolean fin;
    public int opcode;
}
