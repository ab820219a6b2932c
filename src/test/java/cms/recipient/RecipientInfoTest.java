/*
 * Builds a password RecipientInfo with Bouncy Castle's CMS classes, parses its DER through this
 * package's RecipientInfo, and checks that the PasswordRecipientInfo read back keeps its
 * key-encryption algorithm and re-encodes byte for byte.
 */
package cms.recipient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

public class RecipientInfoTest {
    @Test
    public void passwordRecipientInfoReadsBackAndEncodesTheSame() throws Exception {
        AlgorithmIdentifier kdf = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBKDF2);
        AlgorithmIdentifier wrap = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_alg_PWRI_KEK);
        byte[] der = new org.bouncycastle.asn1.cms.RecipientInfo(new org.bouncycastle.asn1.cms.PasswordRecipientInfo(
                kdf, wrap, new DEROctetString(new byte[]{1, 2, 3}))).getEncoded();

        PasswordRecipientInfo pwri = (PasswordRecipientInfo) RecipientInfo.getInstance(ASN1Primitive.fromByteArray(der)).getInfo();

        assertEquals(wrap, pwri.getKeyEncryptionAlgorithm());
        // PasswordRecipientInfo is the implicitly tagged [3] choice of RecipientInfo, so wrapping
        // the parsed value in a non-explicit tag 3 must give back the original bytes.
        assertArrayEquals(der, new DERTaggedObject(false, 3, pwri).getEncoded());
    }
}
