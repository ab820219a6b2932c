package cms.recipient;

import z6.A_2;
import z6.D_2;
import z6.J_2;
import z6.h_2;
import z6.m_2;
import z6.t_2;
import z6.w_2;
import z6.x0_2;

public class RecipientKeyIdentifier
    extends t_2
{
    private w_2 subjectKeyIdentifier;
    private m_2 date;
    private OtherKeyAttribute other;

    /**
     * Element 0 is always the key identifier. With two elements the second is told apart by type:
     * an m_2 is the date, anything else the other attribute. With three the order is fixed; more
     * than three throws.
     */
    private RecipientKeyIdentifier(D_2 seq)
    {
        this.subjectKeyIdentifier = w_2.v(seq.y(0));

        switch (seq.size())
        {
        case 1:
            break;
        case 2:
            if (seq.y(1) instanceof m_2)
            {
                this.date = m_2.y(seq.y(1));
            }
            else
            {
                this.other = OtherKeyAttribute.getInstance(seq.y(1));
            }
            break;
        case 3:
            this.date = m_2.y(seq.y(1));
            this.other = OtherKeyAttribute.getInstance(seq.y(2));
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
            return new RecipientKeyIdentifier(D_2.w(o));
        }

        return null;
    }

    public static RecipientKeyIdentifier getTagged(J_2 o, boolean isExplicit)
    {
        return getInstance(D_2.x(o, isExplicit));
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
    public A_2 b()
    {
        // Optional fields are written only when set, giving one of the three shapes the
        // constructor accepts.
        h_2 v = new h_2(3);

        v.a(this.subjectKeyIdentifier);
        if (this.date != null)
        {
            v.a(date);
        }
        if (this.other != null)
        {
            v.a(other);
        }

        return new x0_2(v);
    }

    public w_2 getSubjectKeyIdentifier()
    {
        return subjectKeyIdentifier;
    }
}
