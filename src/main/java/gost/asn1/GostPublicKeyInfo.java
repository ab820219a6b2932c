package gost.asn1;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.util.Arrays;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class GostPublicKeyInfo
    extends ASN1Object
{
    private final ASN1ObjectIdentifier encryptionParamSet;
    private final SubjectPublicKeyInfo ephemeralPublicKey;
    private final byte[] ukm;

    /**
     * Two elements means there is no ephemeralPublicKey. Three means it sits at index 1 under
     * implicit tag [0]. Any other count is rejected.
     */
    private GostPublicKeyInfo(ASN1Sequence seq)
    {
        if (seq.size() == 2)
        {
            this.encryptionParamSet = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
            this.ukm = ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
            this.ephemeralPublicKey = null;
        }
        else if (seq.size() == 3)
        {
            this.encryptionParamSet = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
            this.ephemeralPublicKey = SubjectPublicKeyInfo.getInstance(ASN1TaggedObject.getInstance(seq.getObjectAt(1)), false);
            this.ukm = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
        }
        else
        {
            throw new IllegalArgumentException("unknown sequence length: " + seq.size());
        }
    }

    /**
     * Accepts only a tagged object. With isExplicit false, the [0] tag stands in for the SEQUENCE
     * tag, as GostSignerInfo writes it.
     */
    public static GostPublicKeyInfo getInstance(ASN1TaggedObject taggedObject, boolean isExplicit)
    {
        return new GostPublicKeyInfo(ASN1Sequence.getInstance(taggedObject, isExplicit));
    }

    /**
     * GostPublicKeyInfo ::= SEQUENCE {
     *     encryptionParamSet OBJECT IDENTIFIER,
     *     ephemeralPublicKey [0] IMPLICIT SubjectPublicKeyInfo OPTIONAL,
     *     ukm OCTET STRING
     * }
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(3);

        v.add(encryptionParamSet);
        // The optional key goes between the OID and the ukm, so the encoding reads back through the
        // constructor's size checks.
        if (ephemeralPublicKey != null)
        {
            v.add(new DERTaggedObject(false, 0, ephemeralPublicKey));
        }
        v.add(new DEROctetString(ukm));

        return new DERSequence(v);
    }

    public ASN1ObjectIdentifier getEncryptionParamSet()
    {
        return encryptionParamSet;
    }

    public SubjectPublicKeyInfo getEphemeralPublicKey()
    {
        return ephemeralPublicKey;
    }

    /**
     * Returns a copy, so changing it does not touch the stored ukm.
     */
    public byte[] getUkm()
    {
        return Arrays.clone(ukm);
    }
}
