/*
 * Gathers ASN.1 object identifier constants, each built once from its dotted string, so code that
 * implements or imports this interface can refer to them by name.
 */
package oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
	public static final ASN1ObjectIdentifier kisaOid1_4 = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
	public static final ASN1ObjectIdentifier kisaOid1_7 = new ASN1ObjectIdentifier("1.2.410.200004.1.7");
	public static final ASN1ObjectIdentifier kisaOid1_15 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
	public static final ASN1ObjectIdentifier kisaOid7_1_1_1 = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");
	public static final ASN1ObjectIdentifier smimeModuleOid24 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
}
