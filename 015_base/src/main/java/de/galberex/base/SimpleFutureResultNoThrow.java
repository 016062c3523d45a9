/*
 * Holds one result that a producer sets once and other threads read, wait for, or are told about.
 * set stores the value under the monitor and asserts endSignal, which wakes waiters and runs the
 * registered Signalables; get is only valid after that. Waiting and listener registration go
 * straight to endSignal, so they need no lock here.
 */
package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

public final class SimpleFutureResultNoThrow<R>
		implements FutureResultNoThrow<R>
{
	// -------------------------------------------------------------------------
	
	public static <R> SimpleFutureResultNoThrow<R> newInstance()
	{
		return new SimpleFutureResultNoThrow<R>();
	}
	
	// -------------------------------------------------------------------------
	
	private final Signal endSignal = Signal.newInstance();
	
	private final Object monitor = new Object();
	
	/**
	 * Stays null until set; a null value therefore means no result yet, which is why set rejects
	 * null.
	 */
	private R result;
	
	// -------------------------------------------------------------------------
	
	private SimpleFutureResultNoThrow()
	{
		// Empty.
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public R get()
	{
		synchronized(monitor)
		{
			// Calling get before set throws instead of blocking; callers use isEnd or endWait
			// first.
			if(result == null)
			{
				throw new IllegalStateException();
			}
			
			return result;
		}
	}
	
	@Override
	public boolean isEnd()
	{
		synchronized(monitor)
		{
			return endSignal.isAsserted();
		}
	}
	
	@GwtIncompatible
	@Override
	public void endWait() throws InterruptedException
	{
		endSignal.waitAsserted();
	}
	
	@GwtIncompatible
	@Override
	public void endWait(final Signal abortSignal) throws InterruptedException
	{
		Arguments.checkNotNull(abortSignal, "abortSignal");
		
		// A private signal fed by both endSignal and abortSignal, so it asserts when either does;
		// if one is already asserted, addSignal asserts it at once.
		final Signal signal = Signal.newInstance();
		
		endSignal.addSignal(signal);
		abortSignal.addSignal(signal);
		
		signal.waitAsserted();
		
		// Unregisters the temporary signal so the two longer-lived signals stop holding it.
		endSignal.removeSignal(signal);
		abortSignal.removeSignal(signal);
		
		// Waits for the result only when abortSignal was not asserted.
		if(!abortSignal.isAsserted())
		{
			endSignal.waitAsserted();
		}
	}
	
	@Override
	public void addEndSignalable(final Signalable signalable)
	{
		endSignal.addSignalable(signalable);
	}
	
	@Override
	public void removeEndSignalable(final Signalable signalable)
	{
		endSignal.removeSignalable(signalable);
	}
	
	// -------------------------------------------------------------------------
	
	public void set(final R result)
	{
		Arguments.checkNotNull(result, "result");
		
		synchronized(monitor)
		{
			Asserts.assertNull(this.result, "result");
			
			this.result = result;
			// Asserted inside the lock so isEnd never reports the end while get would still throw.
			endSignal.setAsserted();
		}
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public Store store()
	{
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		synchronized(monitor)
		{
			storeBuilder.setStore("endSignal", endSignal.store());
			
			if(result != null)
			{
				storeBuilder.setValue("result", result);
			}
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
}
