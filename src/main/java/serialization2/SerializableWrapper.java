package serialization2;

import Q6.b_2;
import Q6.c_2;
import Q6.d_2;
import Q6.f_2;
import z6.v_2;

import java.io.IOException;
import java.io.Serializable;

public class SerializableWrapper implements Serializable {
    /**
     * Both fields are transient, so default Java serialization writes neither of them.
     */
    private transient b_2 delegate;
    private transient d_2 lookup;

    public SerializableWrapper(b_2 delegate) {
        this.restore(delegate);
    }

    private void restore(b_2 delegate) {
        this.delegate = delegate;
        // lookup is taken from the delegate once, here, and is not refreshed afterwards.
        this.lookup = delegate.o().k();
    }

    /**
     * ClassCastException and IllegalArgumentException from parsing come out as
     * MalformedDataException, with the original kept as the cause.
     */
    private static b_2 fromBytes(byte[] bytes) throws IOException {
        try {
            return b_2.k(ContentParser.parse(bytes));
        } catch (ClassCastException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e);
        }
    }

    public c_2 resolve(v_2 id) {
        d_2 currentLookup = this.lookup;
        // A null lookup makes resolve return null rather than throw.
        return (currentLookup != null) ? currentLookup.k(id) : null;
    }

    public O6.c_2 getOutput() {
        return O6.c_2.k(this.delegate.l());
    }

    public f_2 getRoot() {
        return this.delegate.n();
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SerializableWrapper)) {
            return false;
        }
        SerializableWrapper o = (SerializableWrapper) object;
        // equals and hashCode both defer to delegate, which keeps them consistent.
        return this.delegate.equals(o.delegate);
    }

    public b_2 getDelegate() {
        return this.delegate;
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    /**
     * Bytes go through fromBytes first, so a bad payload throws before any field is set.
     */
    public SerializableWrapper(byte[] bytes) throws IOException {
        this(fromBytes(bytes));
    }
}
