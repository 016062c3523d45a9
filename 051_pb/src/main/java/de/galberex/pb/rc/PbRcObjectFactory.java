package de.galberex.pb.rc;

/**
 * Factory for objects.
 */
public interface PbRcObjectFactory<O extends PbRcObject> {
	/**
	 * Returns a new object that the caller owns.
	 */
	O newInstance();
}
