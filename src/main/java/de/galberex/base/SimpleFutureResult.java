/*
 * A future that ends with either a result or an exception of type E, set once by a producer. Each
 * setter stores its value under the monitor and asserts endSignal, which releases endWait callers
 * and runs Signalables added through addEndSignalable. get rethrows a stored exception or returns
 * the result, and asExpected returns the same outcome as a value. Both throw IllegalStateException
 * before the end.
 */
package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;

public final class SimpleFutureResult<R, E extends Exception>
		implements PbFutureResult<R, E>
{
	// -------------------------------------------------------------------------
	
	public static <R, E extends Exception>
	SimpleFutureResult<R, E> newInstance()
	{
		return new SimpleFutureResult<R, E>();
	}
	
	// -------------------------------------------------------------------------
	
	private final Signal endSignal = Signal.newInstance();
	
	private final Object monitor = new Object();
	
	/**
	 * At most one of exception and result is non-null; each setter asserts that both are still
	 * null before writing.
	 */
	private E exception;
	
	private R result;
	
	// -------------------------------------------------------------------------
	
	private SimpleFutureResult()
	{
		// Empty.
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public R get() throws E
	{
		synchronized(monitor)
		{
			// The exception is checked first, so a failed future never reaches the result check.
			if(exception != null)
			{
				throw exception;
			}
			
			if(result == null)
			{
				throw new IllegalStateException();
			}
			
			return result;
		}
	}
	
	/**
	 * Gives the outcome as a value instead of throwing it. An exception that is no PbException is
	 * handed over as the cause of a PbException.
	 */
	@Override
	public PbExpected<R> asExpected()
	{
		synchronized(monitor)
		{
			if(exception != null)
			{
				return PbExpected.ofException((exception instanceof PbException) ? (PbException) exception : PbException.newInstance(exception));
			}
			
			if(result == null)
			{
				throw new IllegalStateException();
			}
			
			return PbExpected.of(result);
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
		PbArguments.checkNotNull(abortSignal, "abortSignal");
		
		final Signal signal = Signal.newInstance();
		
		endSignal.addSignal(signal);
		abortSignal.addSignal(signal);
		
		// Returns once either the end or the abort is asserted, since both signals feed this one.
		signal.waitAsserted();
		
		endSignal.removeSignal(signal);
		abortSignal.removeSignal(signal);
		
		// After an abort this returns without waiting for the end, so an asserted abortSignal
		// alone returns from this method.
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
		PbArguments.checkNotNull(result, "result");
		
		synchronized(monitor)
		{
			PbAsserts.assertNull(this.result, "result");
			PbAsserts.assertNull(this.exception, "exception");
			
			this.result = result;
			endSignal.setAsserted();
		}
	}
	
	public void setException(final E exception)
	{
		PbArguments.checkNotNull(exception, "exception");
		
		synchronized(monitor)
		{
			PbAsserts.assertNull(this.result, "result");
			PbAsserts.assertNull(this.exception, "exception");
			
			this.exception = exception;
			// Asserted inside the lock so isEnd, get and asExpected agree on whether an outcome
			// exists.
			endSignal.setAsserted();
		}
	}
	
	public void set(final PbFutureResult<R, E> result)
	{
		PbArguments.checkNotNull(result, "result");
		
		synchronized(monitor)
		{
			PbAsserts.assertNull(this.result, "result");
			PbAsserts.assertNull(this.exception, "exception");
			
			try
			{
				// Copies the outcome of another future; its get is called while this monitor is
				// held.
				this.result = result.get();
			}
			catch(final RuntimeException exception)
			{
				// A runtime exception reaches the caller without being stored, so this future
				// stays unended.
				throw exception;
			}
			catch(final Exception exception)
			{
				// Any checked exception from get is stored as E through an unchecked cast.
				@SuppressWarnings("unchecked")
				final E exceptionCasted = (E) exception;
				
				this.exception = exceptionCasted;
			}
			
			endSignal.setAsserted();
		}
	}
	
	// -------------------------------------------------------------------------
	
	@Override
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		synchronized(monitor)
		{
			storeBuilder.setStore("endSignal", endSignal.store());
			
			// Only the parts that are set appear in the snapshot, so an unended future shows just
			// endSignal.
			if(exception != null)
			{
				storeBuilder.setValue("exception", exception);
			}
			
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
