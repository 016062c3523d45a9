/*
 * Merges the low level access needs of a fixed list of controllers into one need and keeps a
 * single low level facade in step with it, owning that access through one random token created per
 * instance. Each call of process runs under the object's monitor. It first waits out or evaluates
 * a pending acquisition, then reads the facade's owner and hands the resulting access to
 * controllers. It then starts an acquisition, releases the access, or confirms the current access
 * to all controllers. The task signalable is registered on the facade's owner changes, on each
 * controller's need changes and on each acquisition result, so each of these signals the task
 * given at construction. Releasing the object gives up the access and sets every controller back
 * to READ.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceStream;

// Composes the low level access needed by several {@link DeferredExclusiveAccessController} instances
// and acquires or releases it on the low level facade with a token of its own.
public final class DeferredExclusiveAccessDelegator extends BaseReferenceCountedObject {
    /**
     * Sort passed to the base class constructor, tying instances of this class to
     * XzwoSystemModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, DeferredExclusiveAccessDelegator.class);

    /**
     * Trace stream retained in the constructor and cleaned up in onRelease; process writes its
     * messages to it, plus the current and composed access as properties.
     */
    private final TraceStream isTrs;
    /**
     * Signalable handed to the facade, to every controller and to each acquisition result; unlike
     * the trace stream and the facade it is stored without retaining a reference.
     */
    private final Signalable isTaskSignalable;
    /**
     * Facade whose exclusive access this object acquires and releases; retained in the constructor
     * and cleaned up in onRelease.
     */
    private final DeferredExclusiveAccessFacadeImpl<?, ?> fixLowLevelFacade;
    /**
     * Controllers in construction order, controller0 first; never empty because controller0 is
     * required.
     */
    private final DeferredExclusiveAccessControllerList fixControllers;
    /**
     * Need of each controller as read in the previous process call, indexed like fixControllers
     * and starting at READ. A controller whose current need differs from its entry has a change
     * not yet reflected in the low level access, so it is not given the current access.
     */
    private final DeferredExclusiveAccessController.LowLevelAccess[] intNeededLowLevelAccess;

    /**
     * Requires at least controller0; an empty controllers array gives a delegator with a single
     * controller.
     */
    public static DeferredExclusiveAccessDelegator newInstance(TraceStream trs, Signalable taskSignalable, DeferredExclusiveAccessFacadeImpl<?, ?> lowLevelFacade, DeferredExclusiveAccessController controller0,
            DeferredExclusiveAccessController... controllers) {
        return new DeferredExclusiveAccessDelegator(trs, taskSignalable, lowLevelFacade, controller0, controllers);
    }

    /**
     * Random token identifying this object's own ownership on the facade; an owner holding any
     * other token is treated as no owner.
     */
    private final ExclusiveAccessToken fixLowLevelToken = ExclusiveAccessToken.newRandomInstance();
    /**
     * Result of the acquisition started by an earlier process call, or null when none is pending;
     * process leaves it set until the result has ended and clears it after reading it.
     */
    private PbFutureResult<PbOptional<Void>, PbException> intLowLevelAcquireResult;

    private DeferredExclusiveAccessDelegator(TraceStream trs, Signalable taskSignalable, DeferredExclusiveAccessFacadeImpl<?, ?> lowLevelFacade, DeferredExclusiveAccessController controller0,
            DeferredExclusiveAccessController... controllers) {
        super(SORT);

        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(taskSignalable, "taskSignalable");
        PbArguments.checkNotNull(lowLevelFacade, "lowLevelFacade");
        PbArguments.checkNotNull(controller0, "controller0");
        PbArguments.checkNotNull(controllers, "controllers");

        this.isTrs = References.retain(trs);
        this.isTaskSignalable = taskSignalable;
        this.fixLowLevelFacade = References.retain(lowLevelFacade);

        // The list keeps the order controller0, then controllers, which the index-based loops in
        // process and the intNeededLowLevelAccess array rely on.
        DeferredExclusiveAccessControllerList.Builder builder = DeferredExclusiveAccessControllerList.Builder.newInstance();
        builder.add(controller0);
        for (DeferredExclusiveAccessController controller : controllers) {
            builder.add(controller);
        }
        this.fixControllers = builder.buildAndReleaseReference();

        intNeededLowLevelAccess = new DeferredExclusiveAccessController.LowLevelAccess[fixControllers.size()];
        // Starting at READ means that on the first process call only controllers that currently
        // need READ get the current access directly; the others wait until the composed need has
        // been applied.
        for (int i = 0; i < this.intNeededLowLevelAccess.length; i++) {
            intNeededLowLevelAccess[i] = DeferredExclusiveAccessController.LowLevelAccess.READ;
        }
    }

    // Get the low level access token.
    public ExclusiveAccessToken getLowLevelToken() {
        synchronized (isMonitor) {
            checkReleased();

            return fixLowLevelToken;
        }
    }

    // Evaluates a finished low level acquisition, passes the current low level access to the controllers
    // whose needed access is unchanged and acquires or releases the low level access to match the composed
    // need of all controllers.
    public void process() {
        final String trsMethod = "process";
        synchronized (isMonitor) {
            checkReleased();

            // A pending acquisition blocks all other work: while it has not ended the call returns
            // at once, relying on the end signalable registered when it was started.
            if (null != intLowLevelAcquireResult) {
                if (!intLowLevelAcquireResult.isEnd()) {
                    return;
                }

                PbException exception = null;
                try {
                    // get throws the PbException the acquisition ended with; the finally clears
                    // the field in both cases so that a new acquisition may be started below.
                    intLowLevelAcquireResult.get();
                } catch (PbException e) {
                    exception = e;
                } finally {
                    intLowLevelAcquireResult = null;
                }

                if (null == exception) {
                    isTrs.append(getClass(), trsMethod, "Aquiring low level exclusive access successful.");
                } else {
                    // A NoExclusiveAccessException is traced as an ordinary outcome; any other
                    // failure also marks the trace as notable.
                    if (!(exception instanceof NoExclusiveAccessException)) {
                        isTrs.setNotable();
                    }
                    isTrs.appendBuffer(getClass(), trsMethod, "Aquiring low level exclusive access failed.", exception, false);
                }
            }

            // Registering before the owner is read means an owner change after the read still
            // signals the task.
            fixLowLevelFacade.addExclusiveAccessOwnerUpdatedSignalable(isTaskSignalable);
            PbOptional<ExclusiveAccessOwner> lowLevelOwner = fixLowLevelFacade.getExclusiveAccessOwner();

            // Only use the token known inside in order to ignore outside access on the used resource.
            if (lowLevelOwner.isPresent() && !lowLevelOwner.get().getToken().equals(fixLowLevelToken)) {
                isTrs.appendFmt(getClass(), trsMethod, "Low level exclusive access removed. Token: %s", fixLowLevelToken);
                lowLevelOwner = PbOptional.empty();
            }

            DeferredExclusiveAccessController.LowLevelAccess lowLevelAccess;
            if (lowLevelOwner.isPresent()) {
                // The owner's priority is translated back into a LowLevelAccess; no owner, or one
                // holding a foreign token, counts as READ.
                lowLevelAccess = DeferredExclusiveAccessController.LowLevelAccess.fromPriority(lowLevelOwner.get().getPriority());
            } else {
                lowLevelAccess = DeferredExclusiveAccessController.LowLevelAccess.READ;
            }
            isTrs.setProperty("lowLevelAccess", lowLevelAccess);

            // Pass the current low level access to the controllers whose needed access is unchanged.
            for (int i = 0; i < fixControllers.size(); i++) {
                DeferredExclusiveAccessController.LowLevelAccess neededLowLevelAccess = fixControllers.entry(i).getNeededLowLevelAccess();
                // Example: a controller that needed READ last time and now needs WRITE is skipped,
                // so it is not told READ while its change to WRITE is still outstanding; it gets
                // an access once the composed need is matched.
                if (!neededLowLevelAccess.equals(intNeededLowLevelAccess[i])) {
                    continue;
                }

                fixControllers.entry(i).setLowLevelAccess(lowLevelAccess);
            }

            // Calculate the composed low level acquisition priority for all controllers.
            boolean enforce = false;
            DeferredExclusiveAccessController.LowLevelAccess composedNeededLowLevelAccess = DeferredExclusiveAccessController.LowLevelAccess.READ;
            for (int i = 0; i < fixControllers.size(); i++) {
                DeferredExclusiveAccessController controller = fixControllers.entry(i);

                // Registered before the need is read so that a later change of the need is not
                // missed.
                controller.addNeededLowLevelAccessSignalable(isTaskSignalable);
                DeferredExclusiveAccessController.LowLevelAccess neededLowLevelAccess = controller.getNeededLowLevelAccess();
                boolean neededLowLevelAccessEnforce = controller.isNeededLowLevelAccessEnforce();

                // Ranking follows the enum's compareTo, which is its declaration order. Example: A
                // needs WRITE with enforce true and B needs a higher-ranking access with enforce
                // false; B replaces the composed need and enforce becomes false, so A's flag is
                // dropped. A need ranked below the composed one changes nothing.
                int compare = neededLowLevelAccess.compareTo(composedNeededLowLevelAccess);
                if (0 == compare) {
                    // Equal priority: enforce if one is enforced.
                    enforce = (enforce || neededLowLevelAccessEnforce);
                } else if (compare > 0) {
                    composedNeededLowLevelAccess = neededLowLevelAccess;
                    enforce = neededLowLevelAccessEnforce;
                }

                // Recorded so that the next process call can tell which controllers' needs changed
                // in between.
                intNeededLowLevelAccess[i] = neededLowLevelAccess;
            }
            isTrs.setProperty("composedLowLevelAccess", composedNeededLowLevelAccess);

            // Release or acquire the low level access if it differs from the composed need.
            if (!composedNeededLowLevelAccess.equals(lowLevelAccess)) {
                // Holds because the method returned early while a result was pending and cleared
                // the field once it had ended.
                PbAsserts.assertNull(intLowLevelAcquireResult, "intLowLevelAcquireResult");

                ExclusiveAccessPriority priority;
                // Each write need maps to the acquisition priority of the same rank; a constant
                // not handled here throws UnimplementedEnumError.
                switch (composedNeededLowLevelAccess) {
                    // A composed need of READ gives up the access held with this object's token
                    // and tells every controller READ at once, without waiting for any result.
                    case READ:
                        isTrs.append(getClass(), trsMethod, "Releasing low level exclusive access done.");
                        fixLowLevelFacade.releaseExclusiveAccess(fixLowLevelToken);
                        setLowLevelAccess(DeferredExclusiveAccessController.LowLevelAccess.READ);
                        return;
                    case WRITE:
                        priority = ExclusiveAccessPriority.STANDARD;
                        break;
                    case WRITE_PREFERRED:
                        priority = ExclusiveAccessPriority.PREFERRED;
                        break;
                    case WRITE_OVERRIDE:
                        priority = ExclusiveAccessPriority.OVERRIDE;
                        break;
                    default:
                        throw new UnimplementedEnumError(composedNeededLowLevelAccess);
                }

                isTrs.append(getClass(), trsMethod, "Acquiring low level exclusive access...");
                // The controllers are told nothing yet; once the result ends, the next process
                // call reads the new owner and passes the resulting access to the controllers
                // whose need is unchanged.
                intLowLevelAcquireResult = fixLowLevelFacade.acquireExclusiveAccess(fixLowLevelToken, enforce, priority);
                intLowLevelAcquireResult.addEndSignalable(isTaskSignalable);

                return;
            }

            // The current access already matches the composed need, so every controller gets it,
            // including controllers whose need just changed.
            setLowLevelAccess(lowLevelAccess);
        }
    }

    @Override
    protected void onRelease() {
        final String trsMethod = "onRelease";

        // Gives up the access held with this object's token and resets every controller to READ
        // before the retained trace stream, facade and controller list are cleaned up.
        fixLowLevelFacade.releaseExclusiveAccess(fixLowLevelToken);
        setLowLevelAccess(DeferredExclusiveAccessController.LowLevelAccess.READ);

        References.cleanup(isTrs);
        References.cleanup(fixLowLevelFacade);
        References.cleanup(fixControllers);
    }

    /**
     * Sent to all controllers in list order, regardless of each controller's own need.
     */
    private void setLowLevelAccess(DeferredExclusiveAccessController.LowLevelAccess lowLevelAccess) {
        for (DeferredExclusiveAccessController controller : fixControllers) {
            controller.setLowLevelAccess(lowLevelAccess);
        }
    }
}
