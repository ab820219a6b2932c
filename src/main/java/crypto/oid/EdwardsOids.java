package crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface fields are implicitly public static final, so each identifier is built once when the
 * interface initialises.
 */
public interface EdwardsOids
	{
	/**
	 * All four identifiers below branch from this arc, so changing it changes every one of them.
	 */
	ASN1ObjectIdentifier base = new ASN1ObjectIdentifier("1.3.101");

	// Curve25519 and Curve448 algorithm identifiers, branched from 1.3.101
	ASN1ObjectIdentifier x25519 = base.branch("110").intern();
	ASN1ObjectIdentifier x448 = base.branch("111").intern();
	ASN1ObjectIdentifier ed25519 = base.branch("112").intern();
	ASN1ObjectIdentifier ed448 = base.branch("113").intern();

	}
