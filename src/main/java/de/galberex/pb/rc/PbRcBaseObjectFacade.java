package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;

/**
 * Base class of all reference counted objects that owns the PIMPL in order to hide the reference counting mechanism.<br>
 * <br>
 * This is useful if the subclass should provide some sort of monitor for synchronization without exposing the reference
 * count increment and decrement methods.<br>
 * <br>
 * <b>PIMPL (Pointer to Implementation)</b> Use a stable pointer to an implementation object so that its location is
 * always stable for the lifetime of the container object.<br>
 * <br>
 * This class is reference counted, therefore it and the delegate exposes the {@link #retainReference()} and
 * {@link #releaseReference()} methods for reference counting.<br>
 * The pb uses the explicit reference counting technique for memory management.<br>
 * The objects of type {@link PbRcBaseObjectFacade} and its subclasses are reference counted and become reevaluated by
 * the garbage collector on demand like usual java objects.<br>
 * <br>
 * In order to access an instance of this class, the {@link #retainReference()} method has to be called.<br>
 * If the reference to the object isn't needed anymore, the {@link #releaseReference()} method has to be called to
 * release the reference.<br>
 * <br>
 * The initial reference count of the object is 1. The reference count has to be handled correctly,
 * <i>i.e. no unneeded references may be held and the number of calls to {@link #retainReference()} and
 * {@link #releaseReference()} have to match</i>.<br>
 * If the reference count reaches zero, no reference to the object has to be held anymore.<br>
 * <br>
 * <b>Warning: </b>This facade can be used for delegates that provide some sort of monitor for synchronization.<br>
 * 
 */
public abstract class PbRcBaseObjectFacade<DELEGATE extends BaseReferenceCountedObject, IMP extends PbRcBaseObjectFacade.Imp<?>>
    implements PbRcObject {

    /**
     * Every reference-counting call is forwarded here. The facade and the Imp share this single
     * counter instead of having their own.
     */
    protected final DELEGATE isDelegate;

    /**
     * Kept separately from the delegate. The constructor does not check that it is the delegate's
     * own monitor.
     */
    protected final Object isDelegateMonitor;

    protected final IMP fixImp;

    /**
     * The constructor does not retain the delegate. The facade takes over the reference the caller
     * already holds.
     */
    protected PbRcBaseObjectFacade(DELEGATE delegate, Object delegateMonitor, IMP imp) {
        PbArguments.checkNotNull(delegate, "delegate");
        PbArguments.checkNotNull(delegateMonitor, "delegateMonitor");
        PbArguments.checkNotNull(imp, "imp");

        this.isDelegate = delegate;
        this.isDelegateMonitor = delegateMonitor;
        this.fixImp = imp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final PbRcObject retainReference() {
        // Returns the facade rather than the delegate, so callers never get the delegate itself
        // back.
        this.isDelegate.retainReference();
        
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void releaseReference() {
        // A release through the facade counts against the same total as one through an Imp that
        // wraps the same delegate. Either path can bring the shared count to 0.
        this.isDelegate.releaseReference();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final int getReferenceCount() {
        return PbRcBaseObjectFacade.this.isDelegate.getReferenceCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void checkReleased() {
        PbRcBaseObjectFacade.this.isDelegate.checkReleased();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isReleased() {
        return PbRcBaseObjectFacade.this.isDelegate.isReleased();
    }

    /**
     * The PIMPL in order to design facades or functions that return some sort of iterator on the data of the
     * encapsulated object. The function shouldn't directly return the delegate.<br>
     * 
     * This class is reference counted and becomes reevaluated by the garbage collector on demand like usual java
     * objects.<br>
     * 
     * @param <DELEGATE>
     *            The type of the delegate to wrap.
     */
    public static abstract class Imp<DELEGATE extends BaseReferenceCountedObject> implements PbRcObject {

        /**
         * The same shared-counter rule applies as for the facade. Retains and releases made
         * through this Imp change the delegate's count directly.
         */
        protected final DELEGATE isDelegate;

        protected final Object isDelegateMonitor;

        /**
         * The delegate is not retained here either. The facade and the Imp only balance references
         * if the callers balance them.
         */
        protected Imp(DELEGATE delegate, Object delegateMonitor) {
            PbArguments.checkNotNull(delegate, "delegate");
            PbArguments.checkNotNull(delegateMonitor, "delegateMonitor");

            this.isDelegate = delegate;
            this.isDelegateMonitor = delegateMonitor;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final PbRcObject retainReference() {
            // Returns the Imp, so code that holds an Imp never reaches the delegate.
            this.isDelegate.retainReference();
            
            return this;            
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void releaseReference() {
            this.isDelegate.releaseReference();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final int getReferenceCount() {
            return this.isDelegate.getReferenceCount();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public final void checkReleased() {
            this.isDelegate.checkReleased();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final boolean isReleased() {
            return this.isDelegate.isReleased();
        }
    }
}
