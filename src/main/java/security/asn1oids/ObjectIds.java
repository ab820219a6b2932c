/*
 * Declares shared ASN1ObjectIdentifier constants, each built once from its dotted string when the
 * interface is initialised. As interface fields they are implicitly public, static and final, so
 * any class can reference them or inherit them by implementing the interface. Comparing them with
 * equals matches identifiers parsed elsewhere.
 */
package security.asn1oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers from the 1.3.14 arc.
 */
public interface ObjectIds {

    ASN1ObjectIdentifier md4WithRsaOid = new ASN1ObjectIdentifier("1.3.14.3.2.2");

    ASN1ObjectIdentifier md5WithRsaOid = new ASN1ObjectIdentifier("1.3.14.3.2.3");

    ASN1ObjectIdentifier md4WithRsaEncOid = new ASN1ObjectIdentifier("1.3.14.3.2.4");
    ASN1ObjectIdentifier desEcbOid = new ASN1ObjectIdentifier("1.3.14.3.2.6");
    ASN1ObjectIdentifier desCbcOid = new ASN1ObjectIdentifier("1.3.14.3.2.7");
    ASN1ObjectIdentifier desOfbOid = new ASN1ObjectIdentifier("1.3.14.3.2.8");


    ASN1ObjectIdentifier desCfbOid = new ASN1ObjectIdentifier("1.3.14.3.2.9");

    ASN1ObjectIdentifier desEdeOid = new ASN1ObjectIdentifier("1.3.14.3.2.17");

    ASN1ObjectIdentifier sha1Oid = new ASN1ObjectIdentifier("1.3.14.3.2.26");

    ASN1ObjectIdentifier dsaWithSha1Oid = new ASN1ObjectIdentifier("1.3.14.3.2.27");

    ASN1ObjectIdentifier sha1WithRsaOid = new ASN1ObjectIdentifier("1.3.14.3.2.29");

    ASN1ObjectIdentifier elGamalOid = new ASN1ObjectIdentifier("1.3.14.7.2.1.1");
}
