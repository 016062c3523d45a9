/*
 * Declares a reference-counted result that finishes later: get yields the result or throws E,
 * isEnd and both endWait methods observe completion, end signalables are told about it, and store
 * exposes the state.
 */
package de.galberex.pb.rc;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStore;

/**
 * Result which can be delivered a later point in time.
 */
public interface PbRcFutureResult<R extends PbRcObject, E extends Exception>
		extends PbRcObject {
	R get()
			throws E;

	boolean isEnd();

	@GwtIncompatible
	void endWait()
			throws InterruptedException;

	@GwtIncompatible
	void endWait(PbSignal abortSignal)
			throws InterruptedException;

	void addEndSignalable(PbSignalable signalable);

	void removeEndSignalable(PbSignalable signalable);

	PbStore store();
}
