package cms.recipient;

import z6.A_2;
import z6.D_2;
import z6.J_2;
import z6.f_2;
import z6.g_2;
import z6.t_2;

public class RecipientInfo
    extends t_2
    implements f_2
{
    g_2 info;

    public RecipientInfo(
        A_2 info)
    {
        this.info = info;
    }

    public static RecipientInfo getInstance(
        Object  o)
    {
        // null returns null. D_2 and J_2 inputs are stored unparsed and only interpreted in
        // getInfo, so a malformed body fails there, not here.
        if (o == null || o instanceof RecipientInfo)
        {
            return (RecipientInfo)o;
        }

        if (o instanceof D_2)
        {
            return new RecipientInfo((D_2)o);
        }

        if (o instanceof J_2)
        {
            return new RecipientInfo((J_2)o);
        }

        throw new IllegalArgumentException("unknown object in factory: " + o.getClass().getName());
    }

    /**
     * Unlike the other alternatives, the explicit flag comes from the tag object itself rather
     * than being fixed to false.
     */
    private KEKRecipientInfo parseTagged(J_2 o)
    {
        return KEKRecipientInfo.getTagged(o, o.G());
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
    public A_2 b()
    {
        return info.b();
    }

    /**
     * Tag numbers follow the CHOICE above. Tag 0 or any number above 4 throws
     * IllegalStateException; untagged content is read as KeyTransRecipientInfo.
     */
    public g_2 getInfo()
    {
        if (info instanceof J_2)
        {
            J_2 o = (J_2)info;

            switch (o.F())
            {
            case 1:
                return KeyAgreeRecipientInfo.getTagged(o, false);
            case 2:
                return parseTagged(o);
            case 3:
                return PasswordRecipientInfo.getTagged(o, false);
            case 4:
                return OtherRecipientInfo.getTagged(o, false);
            default:
            }
            throw new IllegalStateException("unknown tag");
        }
        else
        {
            return KeyTransRecipientInfo.getInstance(info);
        }
    }
}
