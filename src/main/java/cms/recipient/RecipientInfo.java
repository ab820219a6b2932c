/*
 * Holds one RecipientInfo CHOICE alternative in its raw ASN.1 form and decodes it only on request.
 * toASN1Primitive re-emits the stored value unchanged, while getInfo picks the concrete type from
 * the tag number, or from the lack of a tag. PasswordRecipientInfo resolves to this package's own
 * class; the other four types come from Bouncy Castle's CMS classes.
 */
package cms.recipient;

import org.bouncycastle.asn1.cms.KEKRecipientInfo;
import org.bouncycastle.asn1.cms.KeyAgreeRecipientInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.OtherRecipientInfo;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;

public class RecipientInfo
    extends ASN1Object
    implements ASN1Choice
{
    /**
     * Package-private; getInfo tells the alternatives apart only by whether this is an
     * ASN1TaggedObject.
     */
    ASN1Encodable info;

    public RecipientInfo(
        ASN1Primitive info)
    {
        this.info = info;
    }

    public static RecipientInfo getInstance(
        Object  o)
    {
        // null returns null. ASN1Sequence and ASN1TaggedObject inputs are stored unparsed and only interpreted in
        // getInfo, so a malformed body fails there, not here.
        if (o == null || o instanceof RecipientInfo)
        {
            return (RecipientInfo)o;
        }

        if (o instanceof ASN1Sequence)
        {
            return new RecipientInfo((ASN1Sequence)o);
        }

        if (o instanceof ASN1TaggedObject)
        {
            return new RecipientInfo((ASN1TaggedObject)o);
        }

        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    /**
     * Tag 2 follows the tag's own explicitness flag, while tags 1, 3 and 4 are always read as
     * implicit.
     */
    private KEKRecipientInfo getKEKInfo(ASN1TaggedObject o)
    {
        return KEKRecipientInfo.getInstance(o, o.isExplicit());
    }

    /**
     * Produce the primitive form of this object.
     * <pre>
     * RecipientInfo ::= CHOICE {
     *     ktri KeyTransRecipientInfo,
     *     kari [1] KeyAgreeRecipientInfo,
     *     kekri [2] KEKRecipientInfo,
     *     pwri [3] PasswordRecipientInfo,
     *     ori [4] OtherRecipientInfo }
     * </pre>
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return info.toASN1Primitive();
    }

    public ASN1Encodable getInfo()
    {
        if (info instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject o = (ASN1TaggedObject)info;

            // Example: a value tagged [3] is read implicitly as the sequence inside the tag and
            // parsed as PasswordRecipientInfo. Tag 0, or any tag above 4, falls through the switch
            // to the IllegalStateException.
            switch (o.getTagNo())
            {
            case 1:
                return KeyAgreeRecipientInfo.getInstance(o, false);
            case 2:
                return getKEKInfo(o);
            case 3:
                return PasswordRecipientInfo.getInstance(o, false);
            case 4:
                return OtherRecipientInfo.getInstance(o, false);
            default:
            }
            throw new IllegalStateException("unknown tag");
        }
        else
        {
            // Any untagged value is parsed as the key-transport alternative.
            return KeyTransRecipientInfo.getInstance(info);
        }
    }
}
