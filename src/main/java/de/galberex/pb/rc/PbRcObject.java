package de.galberex.pb.rc;

/**
 * Object with a reference count.
 *
 * @see PbRcObject#retainReference()
 * @see PbRcObject#releaseReference()
 * @see PbRcReferences
 */
public interface PbRcObject {
	/**
	 * Adds one reference and returns the same object, so it can be chained.
	 */
	PbRcObject retainReference();

	void releaseReference();

	int getReferenceCount();

	boolean isReleased();

	void checkReleased();
}
