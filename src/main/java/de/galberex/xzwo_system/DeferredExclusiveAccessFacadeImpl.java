/*
 * Implements the facade by forwarding each call through two layers. The outer object takes the
 * delegate monitor, checks its delegate and calls the matching method of its Imp. The Imp repeats
 * the lock and the check on its own delegate and calls the corresponding method of a
 * DeferredExclusiveAccessController. Subclasses choose the delegate and Imp types and supply the
 * instances through the constructor. Results, including the acquisition future, come straight from
 * the controller.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectFacade;
import de.galberex.trace.TraceAnchorFactory;

/**
 * DELEGATE is the reference-counted object whose monitor and release state guard each call; IMP
 * fixes the Imp subtype that the calls are forwarded to.
 */
public abstract class DeferredExclusiveAccessFacadeImpl<DELEGATE extends BaseReferenceCountedObject, IMP extends DeferredExclusiveAccessFacadeImpl.Imp<?>>
        extends PbRcBaseObjectFacade<DELEGATE, IMP>
        implements DeferredExclusiveAccessFacade {
    /**
     * Delegate, monitor and implementation are passed unchanged to the base facade.
     */
    protected DeferredExclusiveAccessFacadeImpl(DELEGATE delegate, Object delegateMonitor, IMP implementation) {
        super(delegate, delegateMonitor, implementation);
    }

    @Override
    public void completeAnchor(TraceAnchorFactory factory) {
        // Each method follows this pattern: it holds the delegate monitor for the whole call and
        // runs checkReleased on the delegate before forwarding, so no call reaches the
        // implementation without that check.
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            fixImp.completeAnchor(factory);
        }
    }

    @Override
    public boolean isExclusiveAccessOwner(ExclusiveAccessToken token) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            return fixImp.isExclusiveAccessOwner(token);
        }
    }

    @Override
    public PbOptional<ExclusiveAccessOwner> getExclusiveAccessOwner() {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            return fixImp.getExclusiveAccessOwner();
        }
    }

    @Override
    public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            fixImp.addExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            fixImp.removeExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    @Override
    public boolean isExclusiveAccessAcquirable(boolean enforce, ExclusiveAccessPriority priority) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            return fixImp.isExclusiveAccessAcquirable(enforce, priority);
        }
    }

    @Override
    public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            // The future is returned exactly as the implementation produced it.
            return fixImp.acquireExclusiveAccess(token, enforce, priority);
        }
    }

    @Override
    public void releaseExclusiveAccess(ExclusiveAccessToken token) {
        synchronized (isDelegateMonitor) {
            isDelegate.checkReleased();

            fixImp.releaseExclusiveAccess(token);
        }
    }

    /**
     * Base for implementations bound to one controller; each method takes the delegate monitor,
     * checks the delegate and maps the facade call onto the controller's shorter-named method.
     */
    public static abstract class Imp<DELEGATE extends BaseReferenceCountedObject> extends PbRcBaseObjectFacade.Imp<DELEGATE> {
        /**
         * Controller receiving every forwarded call; stored without retaining a reference.
         */
        protected final DeferredExclusiveAccessController fixController;

        protected Imp(DELEGATE delegate, Object delegateMonitor, DeferredExclusiveAccessController controller) {
            super(delegate, delegateMonitor);

            // Null is rejected here because every method below dereferences the controller.
            PbArguments.checkNotNull(controller, "controller");

            this.fixController = controller;
        }

        public void completeAnchor(TraceAnchorFactory factory) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                fixController.completeAnchor(factory);
            }
        }

        public boolean isExclusiveAccessOwner(ExclusiveAccessToken token) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                // Ownership by token is answered by the controller's isOwner.
                return fixController.isOwner(token);
            }
        }

        public PbOptional<ExclusiveAccessOwner> getExclusiveAccessOwner() {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                return fixController.getOwner();
            }
        }

        public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                fixController.addOwnerUpdatedSignalable(signalable);
            }
        }

        public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                fixController.removeOwnerUpdatedSignalable(signalable);
            }
        }

        public boolean isExclusiveAccessAcquirable(boolean enforce, ExclusiveAccessPriority priority) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                // enforce and priority are passed unchanged, so the controller alone decides
                // whether access is acquirable.
                return fixController.isAcquirable(enforce, priority);
            }
        }

        public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                // The controller's future is handed back directly;
                // DeferredExclusiveAccessDelegator waits for its end through addEndSignalable.
                return fixController.acquire(token, enforce, priority);
            }
        }

        public void releaseExclusiveAccess(ExclusiveAccessToken token) {
            synchronized (isDelegateMonitor) {
                isDelegate.checkReleased();

                // Release is forwarded with the caller's token; how a token that does not own the
                // access is handled is left to the controller.
                fixController.release(token);
            }
        }
    }
}
