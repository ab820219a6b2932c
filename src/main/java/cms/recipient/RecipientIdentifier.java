package cms.recipient;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;

public class RecipientIdentifier
    extends ASN1Object
    implements ASN1Choice
{
    private ASN1Encodable id;

    public RecipientIdentifier(
        IssuerAndSerialNumber id)
    {
        this.id = id;
    }

    /**
     * The ASN1OctetString form is wrapped in implicit tag 0 to match the subjectKeyIdentifier alternative; the
     * IssuerAndSerialNumber form stays untagged.
     */
    public RecipientIdentifier(
        ASN1OctetString id)
    {
        this.id = new DERTaggedObject(false, 0, id);
    }

    public RecipientIdentifier(
        ASN1Primitive id)
    {
        this.id = id;
    }

    /**
     * null returns null. Branches are checked in order, so an object matching several types takes
     * the first matching constructor; any other type throws.
     */
    public static RecipientIdentifier getInstance(
        Object  o)
    {
        if (o == null || o instanceof RecipientIdentifier)
        {
            return (RecipientIdentifier)o;
        }
        else if (o instanceof IssuerAndSerialNumber)
        {
            return new RecipientIdentifier((IssuerAndSerialNumber)o);
        }
        else if (o instanceof ASN1OctetString)
        {
            return new RecipientIdentifier((ASN1OctetString)o);
        }
        else if (o instanceof ASN1Primitive)
        {
            return new RecipientIdentifier((ASN1Primitive)o);
        }

        throw new IllegalArgumentException("Illegal object in RecipientIdentifier: " + o.getClass().getName());
    }

    public boolean isTagged()
    {
        return (id instanceof ASN1TaggedObject);
    }

    /**
     * An ASN1TaggedObject is unwrapped back to the key identifier octets; any untagged id is read as
     * IssuerAndSerialNumber.
     */
    public ASN1Encodable getIdentifier()
    {
        if (id instanceof ASN1TaggedObject)
        {
            return ASN1OctetString.getInstance((ASN1TaggedObject)id, false);
        }

        return IssuerAndSerialNumber.getInstance(id);
    }

    /**
     * Produce the primitive form of this object.
     * <pre>
     * RecipientIdentifier ::= CHOICE {
     *     issuerAndSerialNumber IssuerAndSerialNumber,
     *     subjectKeyIdentifier [0] SubjectKeyIdentifier }
     *
     *     SubjectKeyIdentifier ::= OCTET STRING
     * </pre>
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return id.toASN1Primitive();
    }

}
