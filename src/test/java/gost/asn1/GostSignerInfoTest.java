/*
 * Round-trips GOST key-transport structures through GostSignerInfo. Each test builds DER with
 * Bouncy Castle's cryptopro classes, parses it with GostSignerInfo.getInstance, checks the fields
 * it reads back, and checks that re-encoding gives the same bytes. The first test covers the full
 * structure with transport parameters. The second covers a sequence that holds only the encrypted
 * key.
 */
package gost.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cryptopro.Gost2814789EncryptedKey;
import org.bouncycastle.asn1.cryptopro.GostR3410KeyTransport;
import org.bouncycastle.asn1.cryptopro.GostR3410TransportParameters;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class GostSignerInfoTest {
    @Test
    public void keyTransportReadsBackAndEncodesTheSame() throws Exception {
        SubjectPublicKeyInfo key = new SubjectPublicKeyInfo(new AlgorithmIdentifier(GostOids.oid36_0), new byte[]{4, 5});
        // The three arrays are the encrypted key {1}, the mask key {2} and the MAC key {3}; the
        // transport parameters carry the parameter-set OID, the ephemeral key and the UKM {9}.
        byte[] der = new GostR3410KeyTransport(new Gost2814789EncryptedKey(new byte[]{1}, new byte[]{2}, new byte[]{3}),
                new GostR3410TransportParameters(GostOids.oid31_1, key, new byte[]{9})).getEncoded();

        GostSignerInfo info = GostSignerInfo.getInstance(ASN1Primitive.fromByteArray(der));

        // The middle array {2} is never read back; only the encrypted key and the MAC key are
        // checked.
        assertArrayEquals(new byte[]{1}, info.getCipherParams().getEncryptedKey());
        assertArrayEquals(new byte[]{3}, info.getCipherParams().getMacKey());
        assertEquals(GostOids.oid31_1, info.getPublicKeyInfo().getEncryptionParamSet());
        assertEquals(key, info.getPublicKeyInfo().getEphemeralPublicKey());
        assertArrayEquals(new byte[]{9}, info.getPublicKeyInfo().getUkm());
        // Byte-for-byte equality shows that the parsed form re-encodes exactly as Bouncy Castle
        // encoded it.
        assertArrayEquals(der, info.getEncoded());
    }

    @Test
    public void keyTransportWithoutItsOptionalPartReadsBack() throws Exception {
        // The optional transport parameters are left out, so the sequence holds the encrypted key
        // alone and getPublicKeyInfo must come back null.
        byte[] der = new DERSequence(new Gost2814789EncryptedKey(new byte[]{1}, new byte[]{2}, new byte[]{3})).getEncoded();

        GostSignerInfo info = GostSignerInfo.getInstance(ASN1Primitive.fromByteArray(der));

        assertArrayEquals(new byte[]{1}, info.getCipherParams().getEncryptedKey());
        assertNull(info.getPublicKeyInfo());
        assertArrayEquals(der, info.getEncoded());
    }
}
