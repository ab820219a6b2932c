package app.socket.handshake;

public class EngineIOException extends Exception {

    /**
     * No constructor sets transport or code. They stay null unless assigned after construction.
     */
    public String transport;

    public Object code;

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
