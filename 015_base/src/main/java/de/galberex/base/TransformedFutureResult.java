/*
 * Wraps a FutureResult and converts its outcome once through a Transformation: a result becomes
 * ROUT and a checked exception becomes EOUT. get caches whichever was produced under monitor, then
 * returns or rethrows it on later calls. Completion checks, waiting and end signalables pass
 * straight to the delegate.
 */
package de.galberex.base;

import com.google.gwt.core.shared.GwtIncompatible;

public final class TransformedFutureResult<RIN, ROUT, EIN extends Exception, EOUT extends Exception> implements FutureResult<ROUT, EOUT> {

    // Public Types ********************************************************************************

    public static interface Transformation<RIN, ROUT, EIN extends Exception, EOUT extends Exception> {

        public abstract ROUT transform(RIN resultIn) throws EOUT;

        public abstract EOUT transform(EIN exceptionIn);

    }

    // Public Methods ******************************************************************************

    public static <RIN, ROUT, EIN extends Exception, EOUT extends Exception> TransformedFutureResult<RIN, ROUT, EIN, EOUT> newInstance(FutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation) {
        return new TransformedFutureResult<>(delegate, transformation);
    }

    // FutureResult Implementation *****************************************************************

    @Override
    public ROUT get() throws EOUT {
        // The monitor is held while delegate.get runs, so concurrent callers wait for the first
        // one and then see its cached outcome instead of transforming twice.
        synchronized(monitor) {
            if(resultOut != null) {
                return resultOut;
            }

            if(exceptionOut != null) {
                throw exceptionOut;
            }

            RIN resultIn;
            try {
                resultIn = delegate.get();
            } catch(Exception e) {
                // Unchecked exceptions pass through uncached, so a later get asks the delegate
                // again.
                if(e instanceof RuntimeException) {
                    throw (RuntimeException)e;
                }

                // Any other Exception is treated as EIN, which relies on the delegate throwing
                // only its declared checked type.
                @SuppressWarnings("unchecked") EIN exceptionIn = (EIN)e;
                exceptionOut = transformation.transform(exceptionIn);
                throw exceptionOut;
            }

            // The guard above tests resultOut for null, so a null transformed result is recomputed
            // on every call. An EOUT thrown here is not cached either.
            resultOut = transformation.transform(resultIn);
            return resultOut;
        }
    }

    @Override
    public boolean isEnd() {
        return delegate.isEnd();
    }

    @Override
    @GwtIncompatible()
    public void endWait() throws InterruptedException {
        delegate.endWait();
    }

    @Override
    @GwtIncompatible()
    public void endWait(Signal abortSignal) throws InterruptedException {
        delegate.endWait(abortSignal);
    }

    @Override
    public void addEndSignalable(Signalable signalable) {
        delegate.addEndSignalable(signalable);
    }

    @Override
    public void removeEndSignalable(Signalable signalable) {
        delegate.removeEndSignalable(signalable);
    }

    // Storable Interface **************************************************************************

    @Override
    public Store store() {
        // Records the delegate's own store and only the transformation's class name, not its
        // state.
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setStore("delegate", delegate.store());
        storeBuilder.setValue("transformation", transformation.getClass().getName());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // Private Methods *****************************************************************************

    private TransformedFutureResult(FutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation) {
        Arguments.checkNotNull(delegate, "delegate");
        Arguments.checkNotNull(transformation, "transformation");
        this.delegate = delegate;
        this.transformation = transformation;
    }

    // Private Fields ******************************************************************************

    private final FutureResult<RIN, EIN> delegate;

    private final Transformation<RIN, ROUT, EIN, EOUT> transformation;

    // exceptionOut and resultOut are guarded by monitor

    private final Object monitor = new Object();

    /**
     * Set after transforming a delegate exception. resultOut and exceptionOut are never both set,
     * because whichever is set first ends every later get early.
     */
    private EOUT exceptionOut;

    private ROUT resultOut;

}
