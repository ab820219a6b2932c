package oid2;

import asn1.ObjectIdentifier;

/**
 * Each constant is built by branch() from a parent constant. Changing a parent changes every
 * identifier derived from it.
 */
public interface ObjectIds {
    ObjectIdentifier baseOid = new ObjectIdentifier("1.3.36.3");

    ObjectIdentifier categoryOid = baseOid.branch("2.1");
    ObjectIdentifier schemeOid = baseOid.branch("2.2");
    ObjectIdentifier extensionOid = baseOid.branch("2.3");
    ObjectIdentifier groupOid = baseOid.branch("3.1");
    ObjectIdentifier groupTwoOid = groupOid.branch("2");
    ObjectIdentifier groupThreeOid = groupOid.branch("3");
    ObjectIdentifier groupFourOid = groupOid.branch("4");
    ObjectIdentifier versionOid = baseOid.branch("3.2");
    ObjectIdentifier versionOneOid = versionOid.branch("1");
    ObjectIdentifier versionTwoOid = versionOid.branch("2");
    ObjectIdentifier sealOid = baseOid.branch("3.2.8");
    ObjectIdentifier sealOneOid = sealOid.branch("1");
    ObjectIdentifier sealSetOid = sealOneOid.branch("1");
    ObjectIdentifier entry1Oid = sealSetOid.branch("1");
    ObjectIdentifier entry2Oid = sealSetOid.branch("2");
    ObjectIdentifier entry3Oid = sealSetOid.branch("3");
    ObjectIdentifier entry4Oid = sealSetOid.branch("4");
    ObjectIdentifier entry5Oid = sealSetOid.branch("5");
    ObjectIdentifier entry6Oid = sealSetOid.branch("6");
    ObjectIdentifier entry7Oid = sealSetOid.branch("7");
    ObjectIdentifier entry8Oid = sealSetOid.branch("8");
    ObjectIdentifier entry9Oid = sealSetOid.branch("9");
    ObjectIdentifier entry10Oid = sealSetOid.branch("10");
    ObjectIdentifier entry11Oid = sealSetOid.branch("11");
    ObjectIdentifier entry12Oid = sealSetOid.branch("12");
    ObjectIdentifier entry13Oid = sealSetOid.branch("13");
    ObjectIdentifier entry14Oid = sealSetOid.branch("14");
}
