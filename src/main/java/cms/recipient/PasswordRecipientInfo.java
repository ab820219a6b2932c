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
    private ASN1Integer version;
    private ASN1OctetString encryptedKey;
    private AlgorithmIdentifier keyDerivationAlgorithm;
    private AlgorithmIdentifier keyEncryptionAlgorithm;

    /**
     * Fields are read by position: version first, then an optional ASN1TaggedObject holding the key
     * derivation algorithm, then the key encryption algorithm, then the encrypted key.
     */
    private PasswordRecipientInfo(ASN1Sequence seq)
    {
        int index = 0;

        this.version = (ASN1Integer)seq.getObjectAt(index++);

        // Only an ASN1TaggedObject in the second position marks the optional key derivation algorithm; any
        // other element there is read as the key encryption algorithm.
        if (seq.getObjectAt(index) instanceof ASN1TaggedObject)
        {
            this.keyDerivationAlgorithm = AlgorithmIdentifier.getInstance((ASN1TaggedObject)seq.getObjectAt(index++), false);
            this.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        }
        else
        {
            this.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        }

        this.encryptedKey = (ASN1OctetString)seq.getObjectAt(index);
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

    public static PasswordRecipientInfo getInstance(ASN1TaggedObject obj, boolean isExplicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Written in the same order the constructor reads. The key derivation algorithm gets implicit tag 0
        // only when present, so a parsed value keeps its element count.
        ASN1EncodableVector v = new ASN1EncodableVector(4);
        v.add(version);

        if (keyDerivationAlgorithm != null)
        {
            v.add(new DERTaggedObject(false, 0, keyDerivationAlgorithm));
        }

        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);

        return new DERSequence(v);
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }
}
