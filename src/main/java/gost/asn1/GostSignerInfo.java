/*
 * Holds cipher parameters plus optional public key info as a DER sequence. getInstance parses any
 * sequence-shaped input through the private constructor. toASN1Primitive writes the fields back in
 * the same order and tagging, so a value survives an encode and decode round trip.
 */
package gost.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class GostSignerInfo
    extends ASN1Object
{
    private final GostCipherParams cipherParams;
    private final GostPublicKeyInfo publicKeyInfo;

    /**
     * Element 0 is the untagged GostCipherParams. Element 1, when present, is the GostPublicKeyInfo
     * under implicit tag [0]; without it publicKeyInfo is null.
     */
    private GostSignerInfo(ASN1Sequence seq)
    {
        // An empty sequence throws here, because index 0 is read with no size check.
        this.cipherParams = GostCipherParams.getInstance(seq.getObjectAt(0));
        // Only index 1 is read. Any elements after it are ignored rather than rejected.
        this.publicKeyInfo = seq.size() > 1 ? GostPublicKeyInfo.getInstance(ASN1TaggedObject.getInstance(seq.getObjectAt(1)), false) : null;
    }

    /**
     * Returns the same object when given a GostSignerInfo and null for null. Any other input goes
     * through ASN1Sequence.getInstance, which throws IllegalArgumentException if it cannot be read
     * as a sequence.
     */
    public static GostSignerInfo getInstance(Object o)
    {
        if (o instanceof GostSignerInfo)
        {
            return (GostSignerInfo)o;
        }

        if (o != null)
        {
            return new GostSignerInfo(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * GostSignerInfo ::= SEQUENCE {
     *     cipherParams GostCipherParams,
     *     publicKeyInfo [0] IMPLICIT GostPublicKeyInfo OPTIONAL
     * }
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // cipherParams is added untagged and publicKeyInfo under implicit tag [0], matching the
        // constructor's reads with isExplicit false.
        ASN1EncodableVector v = new ASN1EncodableVector(2);

        v.add(cipherParams);
        if (publicKeyInfo != null)
        {
            v.add(new DERTaggedObject(false, 0, publicKeyInfo));
        }

        return new DERSequence(v);
    }

    /**
     * May be null when the decoded element 0 was null.
     */
    public GostCipherParams getCipherParams()
    {
        return cipherParams;
    }

    /**
     * Null when the decoded sequence had only one element.
     */
    public GostPublicKeyInfo getPublicKeyInfo()
    {
        return publicKeyInfo;
    }
}
