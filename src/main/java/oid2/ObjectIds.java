package oid2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Each constant is built by branch() from a parent constant. Changing a parent changes every
 * identifier derived from it.
 */
public interface ObjectIds {
    ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("1.3.36.3");

    ASN1ObjectIdentifier categoryOid = baseOid.branch("2.1");
    ASN1ObjectIdentifier schemeOid = baseOid.branch("2.2");
    ASN1ObjectIdentifier extensionOid = baseOid.branch("2.3");
    ASN1ObjectIdentifier groupOid = baseOid.branch("3.1");
    ASN1ObjectIdentifier groupTwoOid = groupOid.branch("2");
    ASN1ObjectIdentifier groupThreeOid = groupOid.branch("3");
    ASN1ObjectIdentifier groupFourOid = groupOid.branch("4");
    ASN1ObjectIdentifier versionOid = baseOid.branch("3.2");
    ASN1ObjectIdentifier versionOneOid = versionOid.branch("1");
    ASN1ObjectIdentifier versionTwoOid = versionOid.branch("2");
    ASN1ObjectIdentifier sealOid = baseOid.branch("3.2.8");
    ASN1ObjectIdentifier sealOneOid = sealOid.branch("1");
    ASN1ObjectIdentifier sealSetOid = sealOneOid.branch("1");
    ASN1ObjectIdentifier entry1Oid = sealSetOid.branch("1");
    ASN1ObjectIdentifier entry2Oid = sealSetOid.branch("2");
    ASN1ObjectIdentifier entry3Oid = sealSetOid.branch("3");
    ASN1ObjectIdentifier entry4Oid = sealSetOid.branch("4");
    ASN1ObjectIdentifier entry5Oid = sealSetOid.branch("5");
    ASN1ObjectIdentifier entry6Oid = sealSetOid.branch("6");
    ASN1ObjectIdentifier entry7Oid = sealSetOid.branch("7");
    ASN1ObjectIdentifier entry8Oid = sealSetOid.branch("8");
    ASN1ObjectIdentifier entry9Oid = sealSetOid.branch("9");
    ASN1ObjectIdentifier entry10Oid = sealSetOid.branch("10");
    ASN1ObjectIdentifier entry11Oid = sealSetOid.branch("11");
    ASN1ObjectIdentifier entry12Oid = sealSetOid.branch("12");
    ASN1ObjectIdentifier entry13Oid = sealSetOid.branch("13");
    ASN1ObjectIdentifier entry14Oid = sealSetOid.branch("14");
}
