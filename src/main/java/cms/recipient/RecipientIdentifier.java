package cms.recipient;

import z6.A0_2;
import z6.A_2;
import z6.J_2;
import z6.f_2;
import z6.g_2;
import z6.t_2;
import z6.w_2;

public class RecipientIdentifier
    extends t_2
    implements f_2
{
    private g_2 id;

    public RecipientIdentifier(
        IssuerAndSerialNumber id)
    {
        this.id = id;
    }

    /**
     * The w_2 form is wrapped in implicit tag 0 to match the subjectKeyIdentifier alternative; the
     * IssuerAndSerialNumber form stays untagged.
     */
    public RecipientIdentifier(
        w_2 id)
    {
        this.id = new A0_2(false, 0, id);
    }

    public RecipientIdentifier(
        A_2 id)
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
        else if (o instanceof w_2)
        {
            return new RecipientIdentifier((w_2)o);
        }
        else if (o instanceof A_2)
        {
            return new RecipientIdentifier((A_2)o);
        }

        throw new IllegalArgumentException("Illegal object in RecipientIdentifier: " + o.getClass().getName());
    }

    public boolean isTagged()
    {
        return (id instanceof J_2);
    }

    /**
     * A J_2 is unwrapped back to the key identifier octets; any untagged id is read as
     * IssuerAndSerialNumber.
     */
    public g_2 getIdentifier()
    {
        if (id instanceof J_2)
        {
            return w_2.w((J_2)id, false);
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
    public A_2 b()
    {
        return id.b();
    }

}
