package de.galberex.anfe.features.gwt;

import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

/**
 * Feature that receives exceptions; the result completes without throwing and carries no value.
 */
public interface ExceptionsFeature extends PbRcObject {

	/**
	 * 
	 * @param exception the exception to be handled
	 */
	public PbFutureResultNoThrow<PbOptional<Void>> handleException(Exception exception);
}
