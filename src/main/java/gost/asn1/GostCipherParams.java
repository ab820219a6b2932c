package gost.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.util.Arrays;

/**
 * Byte arrays are cloned on the way in and on the way out, so callers never share the stored
 * buffers.
 */
public class GostCipherParams
    extends ASN1Object
{
    private final byte[] encryptedKey;
    private final byte[] macKey;
    private final byte[] maskKey;

    private GostCipherParams(ASN1Sequence seq)
    {
        // Two elements means there is no maskKey. Three means the maskKey sits in the middle under
        // implicit tag [0]. Any other count is rejected.
        if (seq.size() == 2)
        {
            encryptedKey = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets());
            macKey = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());

            this.maskKey = null;
        }
        else if (seq.size() == 3)
        {
            encryptedKey = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets());
            // With implicit tagging (false), the octets are read straight from the [0] tag, which
            // replaced the OCTET STRING tag.
            maskKey = Arrays.clone(ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(seq.getObjectAt(1)), false).getOctets());
            macKey = Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
        }
        else
        {
            throw new IllegalArgumentException("unknown sequence length: " + seq.size());
        }
    }

    public static GostCipherParams getInstance(Object o)
    {
        if (o instanceof GostCipherParams)
        {
            return (GostCipherParams)o;
        }

        if (o != null)
        {
            return new GostCipherParams(ASN1Sequence.getInstance(o));
        }

        return null;
    }

    /**
     * GostCipherParams ::= SEQUENCE {
     *     encryptedKey OCTET STRING,
     *     maskKey [0] IMPLICIT OCTET STRING OPTIONAL,
     *     macKey OCTET STRING
     * }
     */
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector(3);

        v.add(new DEROctetString(encryptedKey));
        // The maskKey goes between encryptedKey and macKey, so the three-element constructor branch
        // reads it back in the same order.
        if (maskKey != null)
        {
            v.add(new DERTaggedObject(false, 0, new DEROctetString(maskKey)));
        }

        v.add(new DEROctetString(macKey));

        return new DERSequence(v);
    }

    /**
     * Return a copy of the encrypted key bytes.
     *
     * @return the encrypted key.
     */
    public byte[] getEncryptedKey()
    {
        return Arrays.clone(encryptedKey);
    }

    /**
     * Return a copy of the MAC key bytes.
     *
     * @return the MAC key.
     */
    public byte[] getMacKey()
    {
        return Arrays.clone(macKey);
    }
}
