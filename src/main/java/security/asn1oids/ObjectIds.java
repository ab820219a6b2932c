package security.asn1oids;

import asn1.ObjectIdentifier;

/**
 * Object identifiers from the 1.3.14 arc.
 */
public interface ObjectIds {

    /**
     * Interface fields are implicitly public static final, so each identifier is built once when
     * the interface is initialized and shared by every user.
     */
    ObjectIdentifier md4WithRsaOid = new ObjectIdentifier("1.3.14.3.2.2");

    ObjectIdentifier md5WithRsaOid = new ObjectIdentifier("1.3.14.3.2.3");

    ObjectIdentifier md5WithRsaEncOid = new ObjectIdentifier("1.3.14.3.2.4");
    ObjectIdentifier desEcbOid = new ObjectIdentifier("1.3.14.3.2.6");
    ObjectIdentifier desCbcOid = new ObjectIdentifier("1.3.14.3.2.7");
    ObjectIdentifier desOfbOid = new ObjectIdentifier("1.3.14.3.2.8");


    ObjectIdentifier desCfbOid = new ObjectIdentifier("1.3.14.3.2.9");

    ObjectIdentifier sha1WithRsaOid = new ObjectIdentifier("1.3.14.3.2.17");

    ObjectIdentifier sha1Oid = new ObjectIdentifier("1.3.14.3.2.26");

    ObjectIdentifier dsaWithSha1Oid = new ObjectIdentifier("1.3.14.3.2.27");

    ObjectIdentifier sha1WithDsaOid = new ObjectIdentifier("1.3.14.3.2.29");

    ObjectIdentifier elGamalOid = new ObjectIdentifier("1.3.14.7.2.1.1");
}
