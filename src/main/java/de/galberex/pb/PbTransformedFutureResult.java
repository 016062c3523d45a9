/*
 * Adapts one future result into another by applying a Transformation to either its value or its
 * exception. Completion checks, waiting and end-signal registration are forwarded unchanged to the
 * delegate, so this wrapper ends exactly when the delegate does. The transformed outcome is
 * computed at most once, on the first get() or asExpected() call, under a private monitor. It is
 * then cached for all later calls.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;

public final class PbTransformedFutureResult<RIN, ROUT, EIN extends PbException, EOUT extends PbException>
        implements PbFutureResult<ROUT, EOUT>
{
    public static <RIN, ROUT, EIN extends PbException, EOUT extends PbException> PbTransformedFutureResult<RIN, ROUT, EIN, EOUT> newInstance(PbFutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation)
    {
        return new PbTransformedFutureResult<RIN, ROUT, EIN, EOUT>(delegate, transformation);
    }

    private final PbFutureResult<RIN, EIN> delegate;
    private final Transformation<RIN, ROUT, EIN, EOUT> transformation;

    private final Object monitor = new Object();

    /**
     * Null until the first successful computation and never changed after that, so the
     * transformation runs once per instance. Guarded by monitor.
     */
    private PbExpected<ROUT> resultOut;

    private PbTransformedFutureResult(PbFutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation)
    {
        super();
        PbArguments.checkNotNull(delegate, "delegate");
        PbArguments.checkNotNull(transformation, "transformation");
        this.delegate = delegate;
        this.transformation = transformation;
        return;
    }

    @Override
    public ROUT get() throws EOUT
    {
        synchronized (this.monitor)
        {
            if (this.resultOut == null)
            {
                // If toExpected() throws an unchecked exception, nothing is cached and the next
                // call tries again.
                this.resultOut = this.toExpected();
            }
            if (!this.resultOut.isPresent())
            {
                EOUT exception = this.resultOut.castException();
                // The cached exception object is thrown again on every later call rather than
                // being recomputed.
                throw exception;
            }
            return this.resultOut.get();
        }
    }

    @Override
    public PbExpected<ROUT> asExpected()
    {
        synchronized (this.monitor)
        {
            if (this.resultOut == null)
            {
                this.resultOut = this.toExpected();
            }
            return this.resultOut;
        }
    }

    @Override
    public boolean isEnd()
    {
        return this.delegate.isEnd();
    }

    @GwtIncompatible
    @Override
    public void endWait() throws InterruptedException
    {
        this.delegate.endWait();
        return;
    }

    @GwtIncompatible
    @Override
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        this.delegate.endWait(abortSignal);
        return;
    }

    @Override
    public void addEndSignalable(Signalable signalable)
    {
        this.delegate.addEndSignalable(signalable);
        return;
    }

    @Override
    public void removeEndSignalable(Signalable signalable)
    {
        this.delegate.removeEndSignalable(signalable);
        return;
    }

    @Override
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("delegate", this.delegate.store());
        // Records only the delegate's own store and the transformation's class name, not the
        // transformed outcome.
        storeBuilder.setValue("transformation", this.transformation.getClass().getName());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return this.store().toString();
    }

    private PbExpected<ROUT> toExpected()
    {
        PbExpected<RIN> resultIn = this.delegate.asExpected();
        if (resultIn.isPresent())
        {
            try
            {
                // If the value mapping fails, its exception is captured as the result's failure
                // instead of escaping; catching PbException covers it because EOUT is bounded by
                // PbException here.
                return PbExpected.of(this.transformation.transform(resultIn.get()));
            }
            catch (PbException e)
            {
                return PbExpected.ofException(e);
            }
        }
        // The exception mapping returns its replacement rather than throwing it, and that
        // replacement becomes the cached failure.
        return PbExpected.ofException(this.transformation.transform(resultIn.castException()));
    }

    /**
     * Implementers must supply both overloads. One maps a successful value and may fail; the other
     * converts a failed input into the output exception type.
     */
    public static interface Transformation<RIN, ROUT, EIN extends Exception, EOUT extends Exception>
    {
        ROUT transform(RIN value) throws EOUT;

        EOUT transform(EIN exception);
    }
}
