package oids2;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Each derived constant is built from a parent constant declared above it. Interface fields
 * initialize in textual order, and the compiler rejects a forward reference, so a parent must stay
 * above every child that uses it.
 */
public interface ObjectIdentifiers {
    /**
     * Root of the ANSI X9.62 arc. Key types, curves, signatures and field types below all derive
     * from it through the intermediate constants.
     */
    ASN1ObjectIdentifier ansiX962 = new ASN1ObjectIdentifier("1.2.840.10045");
    ASN1ObjectIdentifier ansiX962KeyType = ansiX962.branch("1");
    ASN1ObjectIdentifier primeField = ansiX962KeyType.branch("1");
    ASN1ObjectIdentifier characteristic2Field = ansiX962KeyType.branch("2");
    ASN1ObjectIdentifier gnBasis = characteristic2Field.branch("3.1");
    ASN1ObjectIdentifier tpBasis = characteristic2Field.branch("3.2");
    ASN1ObjectIdentifier ppBasis = characteristic2Field.branch("3.3");
    ASN1ObjectIdentifier ansiX962Signatures = ansiX962.branch("4");
    ASN1ObjectIdentifier ecdsaWithSHA1 = ansiX962Signatures.branch("1");
    ASN1ObjectIdentifier ansiX962Curves = ansiX962.branch("2");
    ASN1ObjectIdentifier primeCurves = ansiX962Curves.branch("1");
    /**
     * ecdsaSignatures hangs off ansiX962Signatures, as ecdsaWithSHA1 does, so the four SHA-2
     * variants sit one level deeper than SHA-1.
     */
    ASN1ObjectIdentifier ecdsaSignatures = ansiX962Signatures.branch("3");
    ASN1ObjectIdentifier ecdsaWithSHA224 = ecdsaSignatures.branch("1");
    ASN1ObjectIdentifier ecdsaWithSHA256 = ecdsaSignatures.branch("2");
    ASN1ObjectIdentifier ecdsaWithSHA384 = ecdsaSignatures.branch("3");
    ASN1ObjectIdentifier ecdsaWithSHA512 = ecdsaSignatures.branch("4");
    ASN1ObjectIdentifier ellipticCurveTypes = ansiX962.branch("3");
    /**
     * The twenty ansiCurve entries and the seven ecFieldType entries each take a consecutive
     * suffix under their parent. Inserting one means checking that no suffix repeats.
     */
    ASN1ObjectIdentifier curves = ellipticCurveTypes.branch("0");
    ASN1ObjectIdentifier ansiCurve1 = curves.branch("1");
    ASN1ObjectIdentifier ansiCurve2 = curves.branch("2");
    ASN1ObjectIdentifier ansiCurve3 = curves.branch("3");
    ASN1ObjectIdentifier ansiCurve4 = curves.branch("4");
    ASN1ObjectIdentifier ansiCurve5 = curves.branch("5");
    ASN1ObjectIdentifier ansiCurve6 = curves.branch("6");
    ASN1ObjectIdentifier ansiCurve7 = curves.branch("7");
    ASN1ObjectIdentifier ansiCurve8 = curves.branch("8");
    ASN1ObjectIdentifier ansiCurve9 = curves.branch("9");
    ASN1ObjectIdentifier ansiCurve10 = curves.branch("10");
    ASN1ObjectIdentifier ansiCurve11 = curves.branch("11");
    ASN1ObjectIdentifier ansiCurve12 = curves.branch("12");
    ASN1ObjectIdentifier ansiCurve13 = curves.branch("13");
    ASN1ObjectIdentifier ansiCurve14 = curves.branch("14");
    ASN1ObjectIdentifier ansiCurve15 = curves.branch("15");
    ASN1ObjectIdentifier ansiCurve16 = curves.branch("16");
    ASN1ObjectIdentifier ansiCurve17 = curves.branch("17");
    ASN1ObjectIdentifier ansiCurve18 = curves.branch("18");
    ASN1ObjectIdentifier ansiCurve19 = curves.branch("19");
    ASN1ObjectIdentifier ansiCurve20 = curves.branch("20");
    ASN1ObjectIdentifier ecFieldTypes = ellipticCurveTypes.branch("1");
    ASN1ObjectIdentifier ecFieldType1 = ecFieldTypes.branch("1");
    ASN1ObjectIdentifier ecFieldType2 = ecFieldTypes.branch("2");
    ASN1ObjectIdentifier ecFieldType3 = ecFieldTypes.branch("3");
    ASN1ObjectIdentifier ecFieldType4 = ecFieldTypes.branch("4");
    ASN1ObjectIdentifier ecFieldType5 = ecFieldTypes.branch("5");
    ASN1ObjectIdentifier ecFieldType6 = ecFieldTypes.branch("6");
    ASN1ObjectIdentifier ecFieldType7 = ecFieldTypes.branch("7");
    /**
     * These roots are complete dotted strings rather than children of ansiX962.
     */
    ASN1ObjectIdentifier dsaAlgorithm = new ASN1ObjectIdentifier("1.2.840.10040.4.1");
    ASN1ObjectIdentifier dsaWithSHA1 = new ASN1ObjectIdentifier("1.2.840.10040.4.3");
    ASN1ObjectIdentifier secgCurvesRoot = new ASN1ObjectIdentifier("1.3.133.16.840.63.0");
    ASN1ObjectIdentifier secgCurvesArc2 = secgCurvesRoot.branch("2");
    ASN1ObjectIdentifier secgCurvesArc3 = secgCurvesRoot.branch("3");
    ASN1ObjectIdentifier secgCurvesArc16 = secgCurvesRoot.branch("16");
    ASN1ObjectIdentifier dhAlgorithm = new ASN1ObjectIdentifier("1.2.840.10046");
    ASN1ObjectIdentifier dhPublicKey = dhAlgorithm.branch("2.1");
    ASN1ObjectIdentifier dhParameters = dhAlgorithm.branch("3");
    ASN1ObjectIdentifier dhParameter1 = dhParameters.branch("1");
    ASN1ObjectIdentifier dhParameter2 = dhParameters.branch("2");
    ASN1ObjectIdentifier dhParameter3 = dhParameters.branch("3");
    ASN1ObjectIdentifier dhParameter4 = dhParameters.branch("4");
    ASN1ObjectIdentifier dhParameter5 = dhParameters.branch("5");
    ASN1ObjectIdentifier dhParameter6 = dhParameters.branch("6");
    ASN1ObjectIdentifier dhParameter7 = dhParameters.branch("7");
    ASN1ObjectIdentifier dhParameter8 = dhParameters.branch("8");
    ASN1ObjectIdentifier ecStdCurvesRoot = new ASN1ObjectIdentifier("1.3.133.16.840.9.44");
    ASN1ObjectIdentifier ecStdCurvesArc1 = ecStdCurvesRoot.branch("1");
    ASN1ObjectIdentifier ecStdCurvesArc1One = ecStdCurvesArc1.branch("1");
    ASN1ObjectIdentifier ecStdCurvesArc1Two = ecStdCurvesArc1.branch("2");
}
