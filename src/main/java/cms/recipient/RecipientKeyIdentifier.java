package cms.recipient;

import org.bouncycastle.asn1.cms.OtherKeyAttribute;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;

public class RecipientKeyIdentifier
    extends ASN1Object
{
    private ASN1OctetString subjectKeyIdentifier;
    private ASN1GeneralizedTime date;
    private OtherKeyAttribute other;

    /**
     * Element 0 is always the key identifier. With two elements the second is told apart by type:
     * an ASN1GeneralizedTime is the date, anything else the other attribute. With three the order is fixed; more
     * than three throws.
     */
    private RecipientKeyIdentifier(ASN1Sequence seq)
    {
        this.subjectKeyIdentifier = ASN1OctetString.getInstance(seq.getObjectAt(0));

        switch (seq.size())
        {
        case 1:
            break;
        case 2:
            if (seq.getObjectAt(1) instanceof ASN1GeneralizedTime)
            {
                this.date = ASN1GeneralizedTime.getInstance(seq.getObjectAt(1));
            }
            else
            {
                this.other = OtherKeyAttribute.getInstance(seq.getObjectAt(1));
            }
            break;
        case 3:
            this.date = ASN1GeneralizedTime.getInstance(seq.getObjectAt(1));
            this.other = OtherKeyAttribute.getInstance(seq.getObjectAt(2));
            break;
        default:
            throw new IllegalArgumentException("Invalid RecipientKeyIdentifier");
        }
    }

    public static RecipientKeyIdentifier getInstance(Object o)
    {
        if (o instanceof RecipientKeyIdentifier)
        {
            return (RecipientKeyIdentifier)o;
        }
        if (o != null)
        {
            return new RecipientKeyIdentifier(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public static RecipientKeyIdentifier getInstance(ASN1TaggedObject o, boolean isExplicit)
    {
        return getInstance(ASN1Sequence.getInstance(o, isExplicit));
    }

    /**
     * Produce the primitive form of this object.
     * <pre>
     * RecipientKeyIdentifier ::= SEQUENCE {
     *     subjectKeyIdentifier SubjectKeyIdentifier,
     *     date GeneralizedTime OPTIONAL,
     *     other OtherKeyAttribute OPTIONAL
     * }
     *
     * SubjectKeyIdentifier ::= OCTET STRING
     * </pre>
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Optional fields are written only when set, giving one of the three shapes the
        // constructor accepts.
        ASN1EncodableVector v = new ASN1EncodableVector(3);

        v.add(this.subjectKeyIdentifier);
        if (this.date != null)
        {
            v.add(date);
        }
        if (this.other != null)
        {
            v.add(other);
        }

        return new DERSequence(v);
    }

    public ASN1OctetString getSubjectKeyIdentifier()
    {
        return subjectKeyIdentifier;
    }
}
