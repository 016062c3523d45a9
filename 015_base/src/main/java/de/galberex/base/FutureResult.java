package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

/**
 * Simple callback like result mechanism that provides a waitable data container.
 * 
 * To read the data call {@link #get()}.
 * 
 * 
 * @param <R> The result instance type.
 * @param <E> The exception type to throw.
 */
public interface FutureResult<R, E extends Exception> {

	/**
	 * Returns the result or throws E.
	 */
	public abstract R get() throws E;

	public abstract boolean isEnd();

	/**
	 * Blocks until the result has ended.
	 */
	@GwtIncompatible
	public abstract void endWait() throws InterruptedException;

	@GwtIncompatible
	public abstract void endWait(final Signal signal) throws InterruptedException;
	
	/**
	 * The registered signalable is notified when the result ends.
	 */
	public abstract void addEndSignalable(final Signalable signalable);
	
	public abstract void removeEndSignalable(final Signalable signalable);

	public abstract Store store();

}
