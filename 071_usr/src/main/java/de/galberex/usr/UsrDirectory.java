package de.galberex.usr;

import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.originator.Originator;
import de.galberex.trace.TraceAnchorFactory;

/*
 * TODO: should this throw a checked exception if the user name is not syntactically valid?
 */
public interface UsrDirectory extends ReferenceCountedObject {
	/**
	 * The result is reference counted and lookup failures surface through it as
	 * UsrUserDirectoryException rather than being thrown from this call; the trace anchor factory
	 * may be absent.
	 */
	ReferenceCountedFutureResult<UsrUser, UsrUserDirectoryException> lookup(String userName, Store context, Originator originator, Optional<TraceAnchorFactory> traceAnchorFactory);
}
