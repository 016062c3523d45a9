/*
 * A reference-counted future wraps another one and maps its outcome through a Transformation,
 * turning results RIN into ROUT and exceptions EIN into EOUT. Waiting, end checks and signalables
 * pass straight to the delegate. Only get transforms, lazily, and once a mapped result or
 * exception exists it is cached so later calls reuse it. The wrapper retains the delegate at
 * construction and gives it back, along with any cached result, in onRelease.
 */
package de.galberex.base.refcount;

import de.galberex.pb.PbArguments;
import de.galberex.base.BaseModule;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;

public final class TransformedReferenceCountedFutureResult<RIN extends PbRcObject, ROUT extends PbRcObject, EIN extends Exception, EOUT extends Exception> extends BaseReferenceCountedObject implements ReferenceCountedFutureResult<ROUT, EOUT> {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        BaseModule.INSTANCE,
        TransformedReferenceCountedFutureResult.class
    );

    /**
     * transform(RIN) reports failure by throwing EOUT, while transform(EIN) returns the mapped
     * exception for get to throw.
     */
    public interface Transformation<RIN extends PbRcObject, ROUT extends PbRcObject, EIN extends Exception, EOUT extends Exception> {
        ROUT transform(RIN result) throws EOUT;
        EOUT transform(EIN exception);
    }

    public static <RIN extends PbRcObject, ROUT extends PbRcObject, EIN extends Exception, EOUT extends Exception> TransformedReferenceCountedFutureResult<RIN, ROUT, EIN, EOUT> newInstance(ReferenceCountedFutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation)
    {
        return new TransformedReferenceCountedFutureResult<>(delegate, transformation);
    }

    private final ReferenceCountedFutureResult<RIN, EIN> delegate;
    private final Transformation<RIN, ROUT, EIN, EOUT> transformation;

    private final Object monitor;
    private EOUT exceptionOut;
    private ROUT resultOut;

    private TransformedReferenceCountedFutureResult(ReferenceCountedFutureResult<RIN, EIN> delegate, Transformation<RIN, ROUT, EIN, EOUT> transformation)
    {
        super(SORT);
        PbArguments.checkNotNull(delegate, "delegate");
        PbArguments.checkNotNull(transformation, "transformation");
        // The wrapper takes its own reference to the delegate, given back in onRelease, and leaves
        // the caller's reference untouched.
        this.delegate = References.retain(delegate);
        this.transformation = transformation;
        monitor = new Object();
    }

    @Override
    public ROUT get() throws EOUT
    {
        synchronized (isMonitor) {
            checkReleased();
            synchronized (monitor) {
                // Cached outcome first: an earlier result is retained anew for this caller, and an
                // earlier exception is rethrown without asking the delegate again.
                if (resultOut != null) {
                    return References.retain(resultOut);
                }
                if (exceptionOut != null) {
                    throw exceptionOut;
                }
                final RIN resultIn;
                try {
                    resultIn = delegate.get();
                } catch (Exception e) {
                    // Runtime exceptions pass through untransformed and uncached, so a later get
                    // asks the delegate again.
                    if (e instanceof RuntimeException) {
                        throw (RuntimeException)e;
                    } else {
                        // Any other exception is treated as EIN, the only checked type that
                        // delegate.get declares.
                        final EIN exceptionIn;

                        //noinspection unchecked
                        exceptionIn = (EIN)e;
                        // Caching the mapped exception makes every later call throw this same EOUT
                        // instance.
                        exceptionOut = transformation.transform(exceptionIn);
                        throw exceptionOut;
                    }
                }
                try {
                    // If transform throws, resultOut stays null, nothing is cached and the next
                    // get fetches and transforms again. In both cases finally cleans up resultIn,
                    // because this call treats that reference as its own.
                    resultOut = transformation.transform(resultIn);
                } finally {
                    References.cleanup(resultIn);
                }
                return References.retain(resultOut);
            }
        }
    }

    @Override
    public boolean isEnd()
    {
        synchronized (isMonitor) {
            checkReleased();
            // Reports the end as soon as the delegate ends, even if get has not transformed
            // anything yet.
            return delegate.isEnd();
        }
    }

    @Override
    public void endWait() throws InterruptedException
    {
        synchronized (isMonitor) {
            checkReleased();
            // The delegate's wait runs while isMonitor is held, here and in endWait(abortSignal),
            // so every other method of this wrapper blocks until the wait returns.
            delegate.endWait();
        }
    }

    @Override
    public void endWait(Signal abortSignal) throws InterruptedException
    {
        synchronized (isMonitor) {
            checkReleased();
            delegate.endWait(abortSignal);
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor) {
            checkReleased();
            delegate.addEndSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor) {
            checkReleased();
            delegate.removeEndSignalable(signalable);
        }
    }

    @Override
    public PbStore store()
    {
        synchronized (isMonitor) {
            checkReleased();

            final PbStore.Builder storeBuilder;

            storeBuilder = PbStore.Builder.newInstance();
            // Records the delegate's store and the transformation's class name, but not the cached
            // resultOut or exceptionOut.
            storeBuilder.setStore("delegate", delegate.store());
            storeBuilder.setValue("transformation", transformation.getClass().getName());
            return storeBuilder.build();
        }
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    @Override
    protected void onRelease()
    {
        // Gives back the delegate reference taken in the constructor and the cached result;
        // exceptionOut is not reference-counted and needs no cleanup.
        synchronized (monitor) {
            References.cleanup(delegate);
            if (resultOut != null) {
                References.cleanup(resultOut);
            }
        }
    }
}
