/*
 * Wraps a Bouncy Castle X.509 Certificate so it can pass through Java serialization, and exposes
 * its issuer, public key info and extensions. It is built from a Certificate or from encoded
 * bytes, and both routes end in restore. Serialization writes only the certificate's encoding and
 * rebuilds everything from those bytes on read. Equality and hashing go to the wrapped
 * certificate.
 */
package serialization2;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableWrapper implements Serializable {
    /**
     * Both fields are transient: writeObject writes the certificate's encoding, and readObject
     * restores both fields from it.
     */
    private transient Certificate delegate;
    private transient Extensions extensions;

    public SerializableWrapper(Certificate delegate) {
        this.restore(delegate);
    }

    private void restore(Certificate delegate) {
        this.delegate = delegate;
        // The extensions are taken from the delegate once, here, and are not refreshed afterwards.
        this.extensions = delegate.getTBSCertificate().getExtensions();
    }

    /**
     * Parses bytes into a Certificate. A null parse result already arrives as an IOException from
     * ContentParser, while ClassCastException and IllegalArgumentException are rewrapped as
     * MalformedDataException with "malformed data: " put before the message.
     */
    private static Certificate fromBytes(byte[] bytes) throws IOException {
        try {
            return Certificate.getInstance(ContentParser.parse(bytes));
        } catch (ClassCastException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject comes first to mirror defaultWriteObject in writeObject; then the
        // single byte array written there is read back, parsed, and both transient fields are
        // refilled.
        in.defaultReadObject();
        this.restore(fromBytes((byte[]) in.readObject()));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Writes the encoding as one object, the form readObject casts back to byte[].
        out.writeObject(this.delegate.getEncoded());
    }

    public Extension getExtension(ASN1ObjectIdentifier id) {
        // Without extensions getExtension returns null rather than throw.
        return (this.extensions != null) ? this.extensions.getExtension(id) : null;
    }

    public X500Name getIssuer() {
        return X500Name.getInstance(this.delegate.getIssuer());
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return this.delegate.getSubjectPublicKeyInfo();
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
        // Two wrappers are equal only when their certificates are, and hashCode uses the same
        // delegate, so equal wrappers hash alike.
        return this.delegate.equals(o.delegate);
    }

    public Certificate getDelegate() {
        return this.delegate;
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    public SerializableWrapper(byte[] bytes) throws IOException {
        this(fromBytes(bytes));
    }
}
