/*
 * Declares ASN.1 object identifiers as interface constants, which are implicitly public, static
 * and final. Most are built by appending arcs to a parent with branch, so each value is its
 * parent's dotted string plus the suffix. For example, ecdsaWithSHA256 is ansiX962 plus "4", "3"
 * and "2", giving 1.2.840.10045.4.3.2. Interface fields initialize in textual order, so each child
 * must be declared below its parent; a child placed above its parent would call branch on null.
 */
package oids2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIdentifiers {
    /**
     * Root for every constant down to prime256v1; the remaining roots are built from full dotted
     * strings.
     */
    ASN1ObjectIdentifier ansiX962 = new ASN1ObjectIdentifier("1.2.840.10045");
    ASN1ObjectIdentifier ansiX962FieldType = ansiX962.branch("1");
    ASN1ObjectIdentifier primeField = ansiX962FieldType.branch("1");
    ASN1ObjectIdentifier characteristic2Field = ansiX962FieldType.branch("2");
    /**
     * branch accepts a multi-arc suffix: "3.1" adds two arcs, giving 1.2.840.10045.1.2.3.1.
     */
    ASN1ObjectIdentifier gnBasis = characteristic2Field.branch("3.1");
    ASN1ObjectIdentifier tpBasis = characteristic2Field.branch("3.2");
    ASN1ObjectIdentifier ppBasis = characteristic2Field.branch("3.3");
    ASN1ObjectIdentifier ansiX962Signatures = ansiX962.branch("4");
    ASN1ObjectIdentifier ecdsaWithSHA1 = ansiX962Signatures.branch("1");
    /**
     * Declared after the signature arcs although its suffix is smaller, because only
     * parent-before-child order matters, not numeric order.
     */
    ASN1ObjectIdentifier ansiX962PublicKeyType = ansiX962.branch("2");
    ASN1ObjectIdentifier ecPublicKey = ansiX962PublicKeyType.branch("1");
    /**
     * Hangs under ansiX962Signatures beside ecdsaWithSHA1, so the SHA-2 variants below sit one
     * level deeper, at 1.2.840.10045.4.3.n.
     */
    ASN1ObjectIdentifier ecdsaSignatures = ansiX962Signatures.branch("3");
    ASN1ObjectIdentifier ecdsaWithSHA224 = ecdsaSignatures.branch("1");
    ASN1ObjectIdentifier ecdsaWithSHA256 = ecdsaSignatures.branch("2");
    ASN1ObjectIdentifier ecdsaWithSHA384 = ecdsaSignatures.branch("3");
    ASN1ObjectIdentifier ecdsaWithSHA512 = ecdsaSignatures.branch("4");
    ASN1ObjectIdentifier ellipticCurveTypes = ansiX962.branch("3");
    /**
     * The twenty characteristic-two curves and the seven prime curves each take a consecutive
     * suffix under their parent. Inserting one means checking that no suffix repeats.
     */
    ASN1ObjectIdentifier cTwoCurves = ellipticCurveTypes.branch("0");
    ASN1ObjectIdentifier c2pnb163v1 = cTwoCurves.branch("1");
    ASN1ObjectIdentifier c2pnb163v2 = cTwoCurves.branch("2");
    ASN1ObjectIdentifier c2pnb163v3 = cTwoCurves.branch("3");
    ASN1ObjectIdentifier c2pnb176w1 = cTwoCurves.branch("4");
    ASN1ObjectIdentifier c2tnb191v1 = cTwoCurves.branch("5");
    ASN1ObjectIdentifier c2tnb191v2 = cTwoCurves.branch("6");
    ASN1ObjectIdentifier c2tnb191v3 = cTwoCurves.branch("7");
    ASN1ObjectIdentifier c2onb191v4 = cTwoCurves.branch("8");
    ASN1ObjectIdentifier c2onb191v5 = cTwoCurves.branch("9");
    ASN1ObjectIdentifier c2pnb208w1 = cTwoCurves.branch("10");
    ASN1ObjectIdentifier c2tnb239v1 = cTwoCurves.branch("11");
    ASN1ObjectIdentifier c2tnb239v2 = cTwoCurves.branch("12");
    ASN1ObjectIdentifier c2tnb239v3 = cTwoCurves.branch("13");
    ASN1ObjectIdentifier c2onb239v4 = cTwoCurves.branch("14");
    ASN1ObjectIdentifier c2onb239v5 = cTwoCurves.branch("15");
    ASN1ObjectIdentifier c2pnb272w1 = cTwoCurves.branch("16");
    ASN1ObjectIdentifier c2pnb304w1 = cTwoCurves.branch("17");
    ASN1ObjectIdentifier c2tnb359v1 = cTwoCurves.branch("18");
    ASN1ObjectIdentifier c2pnb368w1 = cTwoCurves.branch("19");
    ASN1ObjectIdentifier c2tnb431r1 = cTwoCurves.branch("20");
    /**
     * Sibling of cTwoCurves under ellipticCurveTypes, giving 1.2.840.10045.3.1, and its seven
     * children run 1 through 7.
     */
    ASN1ObjectIdentifier primeCurves = ellipticCurveTypes.branch("1");
    ASN1ObjectIdentifier prime192v1 = primeCurves.branch("1");
    ASN1ObjectIdentifier prime192v2 = primeCurves.branch("2");
    ASN1ObjectIdentifier prime192v3 = primeCurves.branch("3");
    ASN1ObjectIdentifier prime239v1 = primeCurves.branch("4");
    ASN1ObjectIdentifier prime239v2 = primeCurves.branch("5");
    ASN1ObjectIdentifier prime239v3 = primeCurves.branch("6");
    ASN1ObjectIdentifier prime256v1 = primeCurves.branch("7");
    /**
     * Written as full strings rather than branches, so they depend on no field above.
     */
    ASN1ObjectIdentifier dsaAlgorithm = new ASN1ObjectIdentifier("1.2.840.10040.4.1");
    ASN1ObjectIdentifier dsaWithSHA1 = new ASN1ObjectIdentifier("1.2.840.10040.4.3");
    ASN1ObjectIdentifier x963Schemes = new ASN1ObjectIdentifier("1.3.133.16.840.63.0");
    /**
     * These suffixes skip values (2, 3, then 16), so unlike the curve lists they are not
     * consecutive.
     */
    ASN1ObjectIdentifier dhSinglePassStdDhSha1KdfScheme = x963Schemes.branch("2");
    ASN1ObjectIdentifier dhSinglePassCofactorDhSha1KdfScheme = x963Schemes.branch("3");
    ASN1ObjectIdentifier mqvSinglePassSha1KdfScheme = x963Schemes.branch("16");
    ASN1ObjectIdentifier dhAlgorithm = new ASN1ObjectIdentifier("1.2.840.10046");
    /**
     * Two-arc suffix giving 1.2.840.10046.2.1.
     */
    ASN1ObjectIdentifier dhPublicKey = dhAlgorithm.branch("2.1");
    /**
     * The eight schemes below take consecutive suffixes 1 to 8, though mqv2 is declared before
     * mqv1.
     */
    ASN1ObjectIdentifier x942Schemes = dhAlgorithm.branch("3");
    ASN1ObjectIdentifier dhStatic = x942Schemes.branch("1");
    ASN1ObjectIdentifier dhEphem = x942Schemes.branch("2");
    ASN1ObjectIdentifier dhOneFlow = x942Schemes.branch("3");
    ASN1ObjectIdentifier dhHybrid1 = x942Schemes.branch("4");
    ASN1ObjectIdentifier dhHybrid2 = x942Schemes.branch("5");
    ASN1ObjectIdentifier dhHybridOneFlow = x942Schemes.branch("6");
    ASN1ObjectIdentifier mqv2 = x942Schemes.branch("7");
    ASN1ObjectIdentifier mqv1 = x942Schemes.branch("8");
    ASN1ObjectIdentifier x944 = new ASN1ObjectIdentifier("1.3.133.16.840.9.44");
    ASN1ObjectIdentifier x944Components = x944.branch("1");
    /**
     * kdf2 and kdf3 resolve to 1.3.133.16.840.9.44.1.1 and 1.3.133.16.840.9.44.1.2.
     */
    ASN1ObjectIdentifier kdf2 = x944Components.branch("1");
    ASN1ObjectIdentifier kdf3 = x944Components.branch("2");
}
