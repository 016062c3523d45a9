/*
 * Unchecked exception raised through newInstance when a record name is already taken; its message
 * quotes that name.
 */
package de.galberex.xzwo.cs.object;

public final class CsObjectNamingCollisionException
	extends
	RuntimeException
{
	public static CsObjectNamingCollisionException newInstance(
		final CsObjectRecordName name) {
		return new CsObjectNamingCollisionException(name);
	}


	private CsObjectNamingCollisionException(
		final CsObjectRecordName name) {
		super("Object \"" + name + "\" already exists.");
	}
}
