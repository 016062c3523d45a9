package de.galberex.usr;

import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.trace.Trace;

/*
 * A user looked up in a directory is a live user object. This interface 
 * is a runtime interface, so querying the data may fail with a checked 
 * exception. 
 */
public interface UsrUser extends ReferenceCountedObject {
		 /**
		  * Querying a live user can fail with a checked exception carried in the future; the trace
		  * is optional.
		  */
		 FutureResult<Store, UsrUserException> query(String key, Store context, Optional<Trace> trace);
}
