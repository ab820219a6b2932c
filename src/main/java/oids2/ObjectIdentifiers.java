package oids2;

import z6.v_2;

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
    v_2 ansiX962 = new v_2("1.2.840.10045");
    v_2 ansiX962KeyType = ansiX962.u("1");
    v_2 primeField = ansiX962KeyType.u("1");
    v_2 characteristic2Field = ansiX962KeyType.u("2");
    v_2 gnBasis = characteristic2Field.u("3.1");
    v_2 tpBasis = characteristic2Field.u("3.2");
    v_2 ppBasis = characteristic2Field.u("3.3");
    v_2 ansiX962Signatures = ansiX962.u("4");
    v_2 ecdsaWithSHA1 = ansiX962Signatures.u("1");
    v_2 ansiX962Curves = ansiX962.u("2");
    v_2 primeCurves = ansiX962Curves.u("1");
    /**
     * ecdsaSignatures hangs off ansiX962Signatures, as ecdsaWithSHA1 does, so the four SHA-2
     * variants sit one level deeper than SHA-1.
     */
    v_2 ecdsaSignatures = ansiX962Signatures.u("3");
    v_2 ecdsaWithSHA224 = ecdsaSignatures.u("1");
    v_2 ecdsaWithSHA256 = ecdsaSignatures.u("2");
    v_2 ecdsaWithSHA384 = ecdsaSignatures.u("3");
    v_2 ecdsaWithSHA512 = ecdsaSignatures.u("4");
    v_2 ellipticCurveTypes = ansiX962.u("3");
    /**
     * The twenty ansiCurve entries and the seven ecFieldType entries each take a consecutive
     * suffix under their parent. Inserting one means checking that no suffix repeats.
     */
    v_2 curves = ellipticCurveTypes.u("0");
    v_2 ansiCurve1 = curves.u("1");
    v_2 ansiCurve2 = curves.u("2");
    v_2 ansiCurve3 = curves.u("3");
    v_2 ansiCurve4 = curves.u("4");
    v_2 ansiCurve5 = curves.u("5");
    v_2 ansiCurve6 = curves.u("6");
    v_2 ansiCurve7 = curves.u("7");
    v_2 ansiCurve8 = curves.u("8");
    v_2 ansiCurve9 = curves.u("9");
    v_2 ansiCurve10 = curves.u("10");
    v_2 ansiCurve11 = curves.u("11");
    v_2 ansiCurve12 = curves.u("12");
    v_2 ansiCurve13 = curves.u("13");
    v_2 ansiCurve14 = curves.u("14");
    v_2 ansiCurve15 = curves.u("15");
    v_2 ansiCurve16 = curves.u("16");
    v_2 ansiCurve17 = curves.u("17");
    v_2 ansiCurve18 = curves.u("18");
    v_2 ansiCurve19 = curves.u("19");
    v_2 ansiCurve20 = curves.u("20");
    v_2 ecFieldTypes = ellipticCurveTypes.u("1");
    v_2 ecFieldType1 = ecFieldTypes.u("1");
    v_2 ecFieldType2 = ecFieldTypes.u("2");
    v_2 ecFieldType3 = ecFieldTypes.u("3");
    v_2 ecFieldType4 = ecFieldTypes.u("4");
    v_2 ecFieldType5 = ecFieldTypes.u("5");
    v_2 ecFieldType6 = ecFieldTypes.u("6");
    v_2 ecFieldType7 = ecFieldTypes.u("7");
    /**
     * These roots are complete dotted strings rather than children of ansiX962.
     */
    v_2 dsaAlgorithm = new v_2("1.2.840.10040.4.1");
    v_2 dsaWithSHA1 = new v_2("1.2.840.10040.4.3");
    v_2 secgCurvesRoot = new v_2("1.3.133.16.840.63.0");
    v_2 secgCurvesArc2 = secgCurvesRoot.u("2");
    v_2 secgCurvesArc3 = secgCurvesRoot.u("3");
    v_2 secgCurvesArc16 = secgCurvesRoot.u("16");
    v_2 dhAlgorithm = new v_2("1.2.840.10046");
    v_2 dhPublicKey = dhAlgorithm.u("2.1");
    v_2 dhParameters = dhAlgorithm.u("3");
    v_2 dhParameter1 = dhParameters.u("1");
    v_2 dhParameter2 = dhParameters.u("2");
    v_2 dhParameter3 = dhParameters.u("3");
    v_2 dhParameter4 = dhParameters.u("4");
    v_2 dhParameter5 = dhParameters.u("5");
    v_2 dhParameter6 = dhParameters.u("6");
    v_2 dhParameter7 = dhParameters.u("7");
    v_2 dhParameter8 = dhParameters.u("8");
    v_2 ecStdCurvesRoot = new v_2("1.3.133.16.840.9.44");
    v_2 ecStdCurvesArc1 = ecStdCurvesRoot.u("1");
    v_2 ecStdCurvesArc1One = ecStdCurvesArc1.u("1");
    v_2 ecStdCurvesArc1Two = ecStdCurvesArc1.u("2");
}
