/*
 * Declares a reference-counted result that later yields an R or throws an E. It can report whether
 * it has ended, wait for the end, and tell registered signalables when the end comes.
 */
package de.galberex.pb.rc;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.PbStore;

public interface PbRcFutureResult<R extends PbRcObject,E extends Exception>
	extends PbRcObject {

	R get() throws E;

	boolean isEnd();

	@GwtIncompatible
	void endWait() throws InterruptedException;

	@GwtIncompatible
	void endWait(PbSignal abortSignal) throws InterruptedException;

	void addEndSignalable(PbSignalable signalable);

	void removeEndSignalable(PbSignalable signalable);

	PbStore store();
}
