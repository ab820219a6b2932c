package cms.recipient;

import z6.A_2;
import z6.D_2;
import z6.h_2;
import z6.t_2;
import z6.w_2;
import z6.x0_2;

public class OriginatorInfo
    extends t_2
{
    private w_2 certificates;
    private OriginatorPublicKey originator;

    /**
     * Reads positions 0 and 1 only; any further elements are ignored.
     */
    private OriginatorInfo(D_2 seq)
    {
        this.originator = OriginatorPublicKey.getInstance(seq.y(0));
        this.certificates = (w_2)seq.y(1);
    }

    public static OriginatorInfo getInstance(Object o)
    {
        if (o instanceof OriginatorInfo)
        {
            return (OriginatorInfo)o;
        }

        if (o != null)
        {
            return new OriginatorInfo(D_2.w(o));
        }

        return null;
    }

    @Override
    public A_2 b()
    {
        // Written in the order the constructor reads them, so a parsed value re-encodes the same
        // way.
        h_2 v = new h_2(2);
        v.a(originator);
        v.a(certificates);

        return new x0_2(v);
    }

    public w_2 getCertificates()
    {
        return certificates;
    }

    public OriginatorPublicKey getOriginator()
    {
        return originator;
    }
}
