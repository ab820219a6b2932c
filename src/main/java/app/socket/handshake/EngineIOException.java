package app.socket.handshake;

public class EngineIOException extends Exception {

    /**
     * No constructor sets reason or details. They stay null unless assigned after construction.
     */
    public String reason;

    public Object details;

    public EngineIOException(String message) {
        super(message);
    }

    public EngineIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineIOException(Throwable cause) {
        super(cause);
    }

}
