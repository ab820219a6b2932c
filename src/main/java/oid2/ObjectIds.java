package oid2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
    ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("1.3.36.3");

    ASN1ObjectIdentifier ripemd160Oid = baseOid.branch("2.1");
    ASN1ObjectIdentifier ripemd128Oid = baseOid.branch("2.2");
    ASN1ObjectIdentifier ripemd256Oid = baseOid.branch("2.3");
    ASN1ObjectIdentifier rsaSignatureAlgorithmOid = baseOid.branch("3.1");
    /**
     * For example, this one is rsaSignatureAlgorithmOid 1.3.36.3.3.1 plus 2, giving
     * 1.3.36.3.3.1.2.
     */
    ASN1ObjectIdentifier rsaSignatureWithRipemd160Oid = rsaSignatureAlgorithmOid.branch("2");
    ASN1ObjectIdentifier rsaSignatureWithRipemd128Oid = rsaSignatureAlgorithmOid.branch("3");
    ASN1ObjectIdentifier rsaSignatureWithRipemd256Oid = rsaSignatureAlgorithmOid.branch("4");
    ASN1ObjectIdentifier ecSignOid = baseOid.branch("3.2");
    ASN1ObjectIdentifier ecSignWithSha1Oid = ecSignOid.branch("1");
    ASN1ObjectIdentifier ecSignWithRipemd160Oid = ecSignOid.branch("2");
    /**
     * Built from baseOid directly as 1.3.36.3.3.2.8, which lies under ecSignOid 1.3.36.3.3.2
     * without being derived from it.
     */
    ASN1ObjectIdentifier eccBrainpoolOid = baseOid.branch("3.2.8");
    ASN1ObjectIdentifier ellipticCurveOid = eccBrainpoolOid.branch("1");
    ASN1ObjectIdentifier versionOneOid = ellipticCurveOid.branch("1");
    ASN1ObjectIdentifier brainpoolP160r1Oid = versionOneOid.branch("1");
    ASN1ObjectIdentifier brainpoolP160t1Oid = versionOneOid.branch("2");
    ASN1ObjectIdentifier brainpoolP192r1Oid = versionOneOid.branch("3");
    ASN1ObjectIdentifier brainpoolP192t1Oid = versionOneOid.branch("4");
    ASN1ObjectIdentifier brainpoolP224r1Oid = versionOneOid.branch("5");
    ASN1ObjectIdentifier brainpoolP224t1Oid = versionOneOid.branch("6");
    ASN1ObjectIdentifier brainpoolP256r1Oid = versionOneOid.branch("7");
    ASN1ObjectIdentifier brainpoolP256t1Oid = versionOneOid.branch("8");
    ASN1ObjectIdentifier brainpoolP320r1Oid = versionOneOid.branch("9");
    ASN1ObjectIdentifier brainpoolP320t1Oid = versionOneOid.branch("10");
    ASN1ObjectIdentifier brainpoolP384r1Oid = versionOneOid.branch("11");
    ASN1ObjectIdentifier brainpoolP384t1Oid = versionOneOid.branch("12");
    ASN1ObjectIdentifier brainpoolP512r1Oid = versionOneOid.branch("13");
    ASN1ObjectIdentifier brainpoolP512t1Oid = versionOneOid.branch("14");
}
