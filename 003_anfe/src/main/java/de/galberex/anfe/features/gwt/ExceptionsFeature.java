package de.galberex.anfe.features.gwt;

import de.galberex.base.FutureResultNoThrow;
import de.galberex.base.Optional;
import de.galberex.base.refcount.ReferenceCountedObject;

/**
 * Feature that receives exceptions; the result completes without throwing and carries no value.
 */
public interface ExceptionsFeature extends ReferenceCountedObject {

	/**
	 * 
	 * @param exception the exception to be handled
	 */
	public FutureResultNoThrow<Optional<Void>> handleException(Exception exception);
}
