/*
 * Wraps a two-element ASN.1 sequence holding an originator public key followed by an octet string.
 * The private constructor reads the two fields by position, and toASN1Primitive writes them back
 * as a DER sequence in the same order. getInstance returns an existing instance unchanged, returns
 * null for null, and parses anything else through ASN1Sequence.getInstance.
 */
package cms.recipient;

import org.bouncycastle.asn1.cms.OriginatorPublicKey;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;

public class OriginatorInfo
    extends ASN1Object
{
    private ASN1OctetString addedukm;
    private OriginatorPublicKey originator;

    /**
     * Elements after index 1 are ignored, and a second element that is not an ASN1OctetString
     * fails the cast.
     */
    private OriginatorInfo(ASN1Sequence seq)
    {
        this.originator = OriginatorPublicKey.getInstance(seq.getObjectAt(0));
        this.addedukm = (ASN1OctetString)seq.getObjectAt(1);
    }

    public static OriginatorInfo getInstance(Object o)
    {
        if (o instanceof OriginatorInfo)
        {
            return (OriginatorInfo)o;
        }

        if (o != null)
        {
            return new OriginatorInfo(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(2);
        v.add(originator);
        v.add(addedukm);

        return new DERSequence(v);
    }

    public ASN1OctetString getAddedukm()
    {
        return addedukm;
    }

    public OriginatorPublicKey getOriginator()
    {
        return originator;
    }
}
