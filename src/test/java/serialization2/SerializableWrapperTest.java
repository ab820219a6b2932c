/*
 * Builds a minimal X.509 certificate by hand, with the same name as issuer and subject, and checks
 * how SerializableWrapper handles it. The wrapper must parse it from DER and expose the issuer and
 * extensions. It must also survive Java serialisation as an equal object and reject an empty
 * sequence with MalformedDataException.
 */
package serialization2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;

public class SerializableWrapperTest {
    @Test
    public void certificateBytesAreParsedAndOtherBytesRefused() throws Exception {
        X500Name name = new X500Name("CN=Writer");
        // One identifier serves as both the signature algorithm and the public key's algorithm;
        // nothing in the test verifies the signature or uses the key.
        AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setSignature(rsa);
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(0)));
        // The certificate is valid for one day from the epoch: 86400000 ms is 24 hours.
        tbs.setEndDate(new Time(new Date(86400000L)));
        tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(rsa, new byte[]{1}));
        // A critical basic-constraints extension with CA set to true is the only extension, so the
        // keyUsage lookup below must give null.
        tbs.setExtensions(new Extensions(new Extension(Extension.basicConstraints, true, new BasicConstraints(true).getEncoded())));
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        // A certificate is a sequence of the to-be-signed part, the signature algorithm and the
        // signature bit string, in that order.
        certificate.add(tbs.generateTBSCertificate());
        certificate.add(rsa);
        certificate.add(new DERBitString(new byte[]{0}));

        SerializableWrapper wrapper = new SerializableWrapper(new DERSequence(certificate).getEncoded());

        assertEquals(name, wrapper.getIssuer());
        assertEquals(Extension.basicConstraints, wrapper.getExtension(Extension.basicConstraints).getExtnId());
        assertNull(wrapper.getExtension(Extension.keyUsage));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serialises to bytes and reads back; equality and both parsed fields are checked on the
        // copy, so parsing must still work after deserialisation.
        new ObjectOutputStream(bytes).writeObject(wrapper);
        SerializableWrapper copy = (SerializableWrapper) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(wrapper, copy);
        assertEquals(name, copy.getIssuer());
        assertEquals(Extension.basicConstraints, copy.getExtension(Extension.basicConstraints).getExtnId());
        // An empty sequence has none of a certificate's three elements, so construction must fail.
        assertThrows(MalformedDataException.class, () -> new SerializableWrapper(new DERSequence().getEncoded()));
    }
}
