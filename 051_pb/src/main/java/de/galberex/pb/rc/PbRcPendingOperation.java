package de.galberex.pb.rc;

/**
 * Operation kept in a pending list and retried until it succeeds.
 */
public interface PbRcPendingOperation extends PbRcObject {

	/**
	 * 
	 * @return true, if process was successful and no subsequent try must be
	 *         initiated.
	 */
	boolean process();

}
