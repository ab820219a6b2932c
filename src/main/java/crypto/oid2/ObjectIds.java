package crypto.oid2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifier constants.
 */
public interface ObjectIds {

    /**
     * Shares every arc with xmssMtOid except the second-to-last one, 13 versus 14.
     */
    ASN1ObjectIdentifier xmssOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");

    ASN1ObjectIdentifier xmssMtOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
