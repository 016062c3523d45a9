package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * Simple callback like result mechanism without throwing a checked exception when reading.
 * 
 * To read the data call {@link #get()}.
 * 
 * @param <R> The result instance type.
 */
public interface FutureResultNoThrow<R> {

	/**
	 * Unlike FutureResult.get, this reading throws no checked exception.
	 */
	public abstract R get();

	public abstract boolean isEnd();

	/**
	 * Blocks until the result has ended.
	 */
	@GwtIncompatible
	public abstract void endWait() throws InterruptedException;

	@GwtIncompatible
	public abstract void endWait(final Signal signal) throws InterruptedException;

	public abstract void addEndSignalable(final Signalable signalable);
	
	public abstract void removeEndSignalable(final Signalable signalable);

	public abstract Store store();

}
