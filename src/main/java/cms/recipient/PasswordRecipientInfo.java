package cms.recipient;

import Q6.a_2;

import z6.A0_2;
import z6.A_2;
import z6.D_2;
import z6.J_2;
import z6.h_2;
import z6.q_2;
import z6.t_2;
import z6.w_2;
import z6.x0_2;

public class PasswordRecipientInfo
    extends t_2
{
    private q_2 originator;
    private w_2 recipientEncryptedKeys;
    private a_2 userKeyingMaterial;
    private a_2 keyEncryptionAlgorithm;

    /**
     * Fields are read by position: originator first, then an optional J_2 holding the keying
     * material, then the key encryption algorithm, then the encrypted keys.
     */
    private PasswordRecipientInfo(D_2 seq)
    {
        int index = 0;

        this.originator = (q_2)seq.y(index++);

        // Only a J_2 in the second position marks the optional keying material; any other element
        // there is read as the algorithm.
        if (seq.y(index) instanceof J_2)
        {
            this.userKeyingMaterial = a_2.m((J_2)seq.y(index++), false);
            this.keyEncryptionAlgorithm = a_2.l(seq.y(index++));
        }
        else
        {
            this.keyEncryptionAlgorithm = a_2.l(seq.y(index++));
        }

        this.recipientEncryptedKeys = (w_2)seq.y(index);
    }

    public static PasswordRecipientInfo getInstance(Object o)
    {
        if (o instanceof PasswordRecipientInfo)
        {
            return (PasswordRecipientInfo)o;
        }

        if (o != null)
        {
            return new PasswordRecipientInfo(D_2.w(o));
        }

        return null;
    }

    public static PasswordRecipientInfo getTagged(J_2 obj, boolean isExplicit)
    {
        return getInstance(D_2.x(obj, isExplicit));
    }

    @Override
    public A_2 b()
    {
        // Written in the same order the constructor reads. The keying material gets implicit tag 0
        // only when present, so a parsed value keeps its element count.
        h_2 v = new h_2(4);
        v.a(originator);

        if (userKeyingMaterial != null)
        {
            v.a(new A0_2(false, 0, userKeyingMaterial));
        }

        v.a(keyEncryptionAlgorithm);
        v.a(recipientEncryptedKeys);

        return new x0_2(v);
    }

    public a_2 getKeyEncryptionAlgorithm()
    {
        return keyEncryptionAlgorithm;
    }
}
