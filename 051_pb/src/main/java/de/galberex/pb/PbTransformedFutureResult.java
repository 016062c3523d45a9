/*
 * Wraps a PbFutureResult so that its value and its checked failure both pass through a
 * Transformation. Completion state, waiting and end signals go straight to the wrapped future.
 * Under a private monitor, get caches the transformed result or exception the first time it sees
 * one. Later calls then return or rethrow that same object without touching the delegate or the
 * transformation again.
 */
package de.galberex.pb;

import com.google.gwt.core.shared.GwtIncompatible;

public final class PbTransformedFutureResult<RIN,ROUT,EIN extends Exception,EOUT extends Exception>
		implements PbFutureResult<ROUT,EOUT> {
	
	public static <RIN,ROUT,EIN extends Exception,EOUT extends Exception> PbTransformedFutureResult<RIN,ROUT,EIN,EOUT> newInstance(
			final PbFutureResult<RIN,EIN> delegate,
			final Transformation<RIN,ROUT,EIN,EOUT> transformation) {
		return new PbTransformedFutureResult<RIN,ROUT,EIN,EOUT>(delegate, transformation);
	}
	
	private final PbFutureResult<RIN,EIN> delegate;
	
	private final Transformation<RIN,ROUT,EIN,EOUT> transformation;
	
	private final Object monitor = new Object();
	private EOUT exceptionOut;
	private ROUT resultOut;
	
	private PbTransformedFutureResult(
			final PbFutureResult<RIN,EIN> delegate,
			final Transformation<RIN,ROUT,EIN,EOUT> transformation) {
		PbArguments.checkNotNull(delegate, "delegate");
		PbArguments.checkNotNull(transformation, "transformation");
		
		this.delegate = delegate;
		this.transformation = transformation;
	}
	
	@Override
	public ROUT get() throws EOUT {
		synchronized (this.monitor) {
			// A null transformed result is not cached, so the next call asks the delegate again.
			if (this.resultOut != null) {
				return this.resultOut;
			}
			
			if (this.exceptionOut != null) {
				throw this.exceptionOut;
			}
			
			final RIN resultIn;
			try {
				resultIn = this.delegate.get();
			}
			catch (final RuntimeException e) {
				throw e;
			}
			catch (final Exception e) {
				// Any checked exception from the delegate is treated as EIN; the cast is unchecked
				// and so is not verified at runtime.
				@SuppressWarnings("unchecked")
				final EIN exceptionIn = (EIN)e;
				this.exceptionOut = this.transformation.transform(exceptionIn);
				throw this.exceptionOut;
			}
			this.resultOut = this.transformation.transform(resultIn);
			return this.resultOut;
		}
	}
	
	@Override
	public boolean isEnd() {
		return this.delegate.isEnd();
	}
	
	@GwtIncompatible
	@Override
	public void endWait() throws InterruptedException {
		this.delegate.endWait();
	}
	
	@GwtIncompatible
	@Override
	public void endWait(final PbSignal abortSignal) throws InterruptedException {
		this.delegate.endWait(abortSignal);
	}
	
	@Override
	public void addEndSignalable(final PbSignalable signalable) {
		this.delegate.addEndSignalable(signalable);
	}
	
	@Override
	public void removeEndSignalable(final PbSignalable signalable) {
		this.delegate.removeEndSignalable(signalable);
	}
	
	@Override
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore("delegate", this.delegate.store());
		// Only the transformation's class name is stored, not any state it holds.
		storeBuilder.setValue("transformation", this.transformation.getClass().getName());
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Supplies both mappings: one for a successful result, which may itself throw EOUT, and one
	 * turning an input exception into the output exception that get throws.
	 */
	public static interface Transformation<RIN,ROUT,EIN extends Exception,EOUT extends Exception> {
		
		public ROUT transform(final RIN resultIn) throws EOUT;
		
		public EOUT transform(final EIN exceptionIn);
		
	}
	
}
