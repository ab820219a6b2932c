/*
 * An IOException that keeps its cause in its own field and returns it from the overridden
 * getCause.
 */
package serialization2;

import java.io.IOException;

public class MalformedDataException extends IOException {
    private Throwable cause;

    public MalformedDataException(String s, Throwable cause) {
        super(s);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
