package cms.recipient;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;

public class PasswordRecipientInfo
    extends ASN1Object
{
    private ASN1Integer originator;
    private ASN1OctetString recipientEncryptedKeys;
    private AlgorithmIdentifier userKeyingMaterial;
    private AlgorithmIdentifier keyEncryptionAlgorithm;

    /**
     * Fields are read by position: originator first, then an optional ASN1TaggedObject holding the keying
     * material, then the key encryption algorithm, then the encrypted keys.
     */
    private PasswordRecipientInfo(ASN1Sequence seq)
    {
        int index = 0;

        this.originator = (ASN1Integer)seq.getObjectAt(index++);

        // Only an ASN1TaggedObject in the second position marks the optional keying material; any other element
        // there is read as the algorithm.
        if (seq.getObjectAt(index) instanceof ASN1TaggedObject)
        {
            this.userKeyingMaterial = AlgorithmIdentifier.getInstance((ASN1TaggedObject)seq.getObjectAt(index++), false);
            this.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        }
        else
        {
            this.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        }

        this.recipientEncryptedKeys = (ASN1OctetString)seq.getObjectAt(index);
    }

    public static PasswordRecipientInfo getInstance(Object o)
    {
        if (o instanceof PasswordRecipientInfo)
        {
            return (PasswordRecipientInfo)o;
        }

        if (o != null)
        {
            return new PasswordRecipientInfo(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    public static PasswordRecipientInfo getTagged(ASN1TaggedObject obj, boolean isExplicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Written in the same order the constructor reads. The keying material gets implicit tag 0
        // only when present, so a parsed value keeps its element count.
        ASN1EncodableVector v = new ASN1EncodableVector(4);
        v.add(originator);

        if (userKeyingMaterial != null)
        {
            v.add(new DERTaggedObject(false, 0, userKeyingMaterial));
        }

        v.add(keyEncryptionAlgorithm);
        v.add(recipientEncryptedKeys);

        return new DERSequence(v);
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }
}
