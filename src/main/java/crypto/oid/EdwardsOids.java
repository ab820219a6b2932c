package crypto.oid;

import asn1.ObjectIdentifier;

/**
 * Interface fields are implicitly public static final, so each identifier is built once when the
 * interface initialises.
 */
public interface EdwardsOids
	{
	/**
	 * All four identifiers below branch from this arc, so changing it changes every one of them.
	 */
	ObjectIdentifier base = new ObjectIdentifier("1.3.101");

	// Curve25519 and Curve448 algorithm identifiers, branched from 1.3.101
	ObjectIdentifier x25519 = base.branch("110").intern();
	ObjectIdentifier x448 = base.branch("111").intern();
	ObjectIdentifier ed25519 = base.branch("112").intern();
	ObjectIdentifier ed448 = base.branch("113").intern();

	}
