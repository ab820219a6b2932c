/*
 * Defines GOST-related object identifiers, each made by appending a dotted suffix to gostBase with
 * branch. For example, gostR3411Oid is 1.2.643.2.2.9 and gost28147CryptoProKeyWrapOid is
 * 1.2.643.2.2.13.1.
 */
package gost.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface GostOids {
    /**
     * Interface fields are implicitly public static final and are set in textual order, so
     * gostBase is set before any branch call below uses it.
     */
    ASN1ObjectIdentifier gostBase = new ASN1ObjectIdentifier("1.2.643.2.2");

    ASN1ObjectIdentifier gostR3411Oid = gostBase.branch("9");

    ASN1ObjectIdentifier gostR3411HmacOid = gostBase.branch("10");

    /**
     * A two-part suffix such as "13.0" adds two arcs, giving 1.2.643.2.2.13.0.
     */
    ASN1ObjectIdentifier gost28147NoneKeyWrapOid = gostBase.branch("13.0");
    ASN1ObjectIdentifier gost28147CryptoProKeyWrapOid = gostBase.branch("13.1");
    ASN1ObjectIdentifier gostR28147GcfbOid = gostBase.branch("21");

    ASN1ObjectIdentifier oid31_0 = gostBase.branch("31.0");
    ASN1ObjectIdentifier oid31_1 = gostBase.branch("31.1");
    ASN1ObjectIdentifier oid31_2 = gostBase.branch("31.2");
    ASN1ObjectIdentifier oid31_3 = gostBase.branch("31.3");
    ASN1ObjectIdentifier oid31_4 = gostBase.branch("31.4");

    ASN1ObjectIdentifier oid20 = gostBase.branch("20");
    ASN1ObjectIdentifier oid19 = gostBase.branch("19");
    ASN1ObjectIdentifier oid4 = gostBase.branch("4");
    ASN1ObjectIdentifier oid3 = gostBase.branch("3");
    ASN1ObjectIdentifier oid30_1 = gostBase.branch("30.1");
    ASN1ObjectIdentifier oid32_2 = gostBase.branch("32.2");
    ASN1ObjectIdentifier oid32_3 = gostBase.branch("32.3");
    ASN1ObjectIdentifier oid32_4 = gostBase.branch("32.4");
    ASN1ObjectIdentifier oid32_5 = gostBase.branch("32.5");
    ASN1ObjectIdentifier oid33_1 = gostBase.branch("33.1");
    ASN1ObjectIdentifier oid33_2 = gostBase.branch("33.2");
    ASN1ObjectIdentifier oid33_3 = gostBase.branch("33.3");
    ASN1ObjectIdentifier oid35_1 = gostBase.branch("35.1");
    ASN1ObjectIdentifier oid35_2 = gostBase.branch("35.2");
    ASN1ObjectIdentifier oid35_3 = gostBase.branch("35.3");
    ASN1ObjectIdentifier oid36_0 = gostBase.branch("36.0");
    ASN1ObjectIdentifier oid36_1 = gostBase.branch("36.1");
    ASN1ObjectIdentifier oid36_0Alt = gostBase.branch("36.0");
    ASN1ObjectIdentifier oid36_1Alt = gostBase.branch("36.1");
    ASN1ObjectIdentifier oid96 = gostBase.branch("96");
    ASN1ObjectIdentifier oid98 = gostBase.branch("98");
}
