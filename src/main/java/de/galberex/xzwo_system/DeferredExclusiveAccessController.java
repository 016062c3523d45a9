/*
 * Arbitrates exclusive access to one field among callers identified by tokens. Access is granted
 * either at once or after a lower layer supplies the matching write level. acquire weighs the
 * current owner, the single pending request and the new caller by priority and enforce flag. When
 * the granted low-level level differs from what the priority needs, acquire records the request,
 * raises the needed level and returns an unresolved future. The lower layer watches
 * getNeededLowLevelAccess and its signal, then answers through setLowLevelAccess or
 * setLowLevelAccessUnavailable, which settle that future, keep or drop the owner and recompute the
 * needed level. The public methods work under isMonitor, and listeners learn of owner and
 * needed-level changes through one-shot signals.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Holds at most one owner and at most one pending request; the acquire and release paths and the
 * low-level setters keep the two apart, asserting so wherever both are checked.
 */
public final class DeferredExclusiveAccessController extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, DeferredExclusiveAccessController.class);

    public static final DeferredExclusiveAccessController newInstance(TraceStream trs, String fieldName) {
        return new DeferredExclusiveAccessController(trs, fieldName);
    }

    private final TraceStream isTrs;

    private final String fixFieldName;

    /**
     * Level the lower layer currently grants. It starts at READ, and null means unavailable, which
     * makes every acquire fail at once until setLowLevelAccess stores a level again.
     */
    private LowLevelAccess intLowLevelAccess = LowLevelAccess.READ;

    /**
     * The one request waiting for the lower layer, or null. It is cleared whenever its future is
     * settled by release, a low-level update or onRelease, and it is replaced when a new request
     * displaces it.
     */
    private AcquireData intAcquireData;

    /**
     * Level this controller asks the lower layer for: the pending request's level while one waits,
     * the owner's level after setLowLevelAccess, and READ once neither is left.
     */
    private LowLevelAccess extNeededLowLevelAccess = LowLevelAccess.READ;

    /**
     * Only rewritten when the needed level itself changes, so a repeat request for the same level
     * with a different enforce flag keeps the old flag.
     */
    private boolean extNeededLowLevelAccessEnforce;

    /**
     * Asserted and then replaced on every change of the needed level; signalables registered so
     * far belong to the asserted instance, and later registrations attach to the replacement.
     */
    private Signal extNeededLowLevelAccessUpdatedSignal = Signal.newInstance();

    private PbOptional<ExclusiveAccessOwner> extOwner = PbOptional.empty();

    /**
     * Handled like extNeededLowLevelAccessUpdatedSignal, but asserted on owner changes.
     */
    private Signal extOwnerUpdatedSignal = Signal.newInstance();

    private DeferredExclusiveAccessController(TraceStream trs, String fieldName) {
        super(SORT);
        PbArguments.checkNotNull(trs, "trs");
        PbArguments.checkNotNull(fieldName, "fieldName");
        // Retained here and handed to References.cleanup in onRelease.
        isTrs = References.retain(trs);
        fixFieldName = fieldName;
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        synchronized (isMonitor) {
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
        }
    }

    /**
     * Only the current owner counts; a token whose request is still pending gives false.
     */
    public boolean isOwner(ExclusiveAccessToken token) {
        PbArguments.checkNotNull(token, "token");
        synchronized (isMonitor) {
            checkReleased();
            return extOwner.isPresent() && extOwner.get().getToken().equals(token);
        }
    }

    public PbOptional<ExclusiveAccessOwner> getOwner() {
        synchronized (isMonitor) {
            checkReleased();
            return extOwner;
        }
    }

    public void addOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extOwnerUpdatedSignal.addSignalable(signalable);
        }
    }

    public void removeOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            extOwnerUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Looks only at the pending request, so with nothing pending this returns true even while an
     * owner holds access that acquire might refuse to take over.
     */
    public boolean isAcquirable(boolean enforce, ExclusiveAccessPriority priority) {
        synchronized (isMonitor) {
            checkReleased();
            return intAcquireData == null || intAcquireData.isOtherPriorityHigher(enforce, priority);
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> acquire(ExclusiveAccessToken token,
                                                                 boolean enforce,
                                                                 ExclusiveAccessPriority priority) {
        String trsMethod = "acquire";
        PbArguments.checkNotNull(token, "token");

        synchronized (isMonitor) {
            checkReleased();

            var neededLowLevelAccess = LowLevelAccess.fromPriority(priority);

            var priorityTooLow = false;
            var acceptAcquire = false;
            // With nothing pending, the caller competes with the owner: an identical token and
            // priority is a no-op, the same token at another priority replaces its own ownership,
            // and any other token must outrank the owner.
            if (intAcquireData == null) {
                if (extOwner.isPresent()) {
                    if (extOwner.get().getToken().equals(token) && extOwner.get().getPriority().equals(priority)) {
                        isTrs.appendFmt(getClass(), trsMethod,
                                        "Acquiring exclusive %saccess is not necessary because the owner already has this priority. Token: %s",
                                        appendSpaceIfNotEmpty(fixFieldName),
                                        token);
                        return ConstFutureResult.newInstance(PbOptional.empty());
                    }
                    if (extOwner.get().isOtherPriorityHigher(enforce, priority) || extOwner.get().getToken().equals(token)) {
                        removeOwner();
                        acceptAcquire = true;
                    } else {
                        priorityTooLow = true;
                    }
                } else {
                    acceptAcquire = true;
                }
            } else {
                // With a request pending, the same token with identical enforce and priority gets
                // the existing future back, while other parameters halt the old future and take
                // its place. Another token must outrank the pending one, whose future then fails
                // with NoExclusiveAccessException.
                if (intAcquireData.getToken().equals(token)) {
                    if (intAcquireData.isEnforce() == enforce && intAcquireData.getPriority().equals(priority)) {
                        return intAcquireData.getResult();
                    }
                    intAcquireData.getResult().setException(PbHaltException.newInstance());
                    acceptAcquire = true;
                } else {
                    if (intAcquireData.isOtherPriorityHigher(enforce, priority)) {
                        intAcquireData.getResult().setException(NoExclusiveAccessException.newInstance(intAcquireData.getToken()));
                        acceptAcquire = true;
                    } else {
                        priorityTooLow = true;
                    }
                }
            }

            isTrs.appendFmt(getClass(), trsMethod,
                            "Acquiring exclusive %saccess... Token: %s, Enforce: %b, Priority: %s",
                            appendSpaceIfNotEmpty(fixFieldName),
                            token,
                            enforce,
                            priority);
            // Checked before acceptAcquire is looked at, so even an accepted request fails while
            // the lower layer reports unavailable.
            if (intLowLevelAccess == null) {
                isTrs.appendFmt(getClass(), trsMethod,
                                "Acquiring exclusive %saccess failed. Low level access unavailable. Token: %s",
                                appendSpaceIfNotEmpty(fixFieldName),
                                token);
                return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
            }

            if (acceptAcquire) {
                // This needs an exact match: WRITE_OVERRIDE held does not immediately grant a
                // STANDARD request. That request defers instead and resolves through the >= check
                // in setLowLevelAccess. So does one while a lower level is needed (after a release,
                // until the low level access has been lowered and raised again).
                if (intLowLevelAccess.equals(neededLowLevelAccess) && extNeededLowLevelAccess.equals(neededLowLevelAccess)) {
                    isTrs.appendFmt(getClass(), trsMethod,
                                    "Acquiring exclusive %saccess successful. Token: %s",
                                    appendSpaceIfNotEmpty(fixFieldName),
                                    token);
                    setOwner(token, priority);
                    return ConstFutureResult.newInstance(PbOptional.empty());
                } else {
                    // The future returned here is settled later by setLowLevelAccess,
                    // setLowLevelAccessUnavailable, release or onRelease; raising the needed level
                    // signals the lower layer to act.
                    intAcquireData = new AcquireData(token, enforce, priority);
                    setNeededLowLevelAccess(neededLowLevelAccess, enforce);
                    return intAcquireData.getResult();
                }
            } else if (priorityTooLow) {
                isTrs.appendFmt(getClass(), trsMethod,
                                "Acquiring exclusive %saccess failed. Priority too low. Token: %s",
                                appendSpaceIfNotEmpty(fixFieldName),
                                token);
                return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
            } else {
                // Every branch above either returns or sets acceptAcquire or priorityTooLow, so
                // this is never reached.
                throw new PbUnreachableCodeError();
            }
        }
    }

    /**
     * Tokens that neither wait nor own are ignored; otherwise the caller's pending request or
     * ownership ends and the needed level drops to READ.
     */
    public void release(ExclusiveAccessToken token) {
        String trsMethod = "release";
        PbArguments.checkNotNull(token, "token");

        synchronized (isMonitor) {
            checkReleased();

            if (intAcquireData != null && intAcquireData.getToken().equals(token)) {
                // A pending request and an owner never coexist, because acquire removes the owner
                // before it defers and setLowLevelAccess clears the request when it sets the
                // owner.
                PbAsserts.assertNotPresent(extOwner, "extOwner");

                isTrs.appendFmt(getClass(), trsMethod,
                                "Acquiring exclusive %saccess failed. Aborted. Token: %s",
                                appendSpaceIfNotEmpty(fixFieldName),
                                token);

                intAcquireData.getResult().setException(PbHaltException.newInstance());
                intAcquireData = null;

                setNeededLowLevelAccessRead();
            } else if (extOwner.isPresent() && extOwner.get().getToken().equals(token)) {
                PbAsserts.assertNull(intAcquireData, "intAcquireData");

                removeOwner();

                setNeededLowLevelAccessRead();
            }
        }
    }

    public LowLevelAccess getNeededLowLevelAccess() {
        synchronized (isMonitor) {
            checkReleased();

            return extNeededLowLevelAccess;
        }
    }

    public boolean isNeededLowLevelAccessEnforce() {
        synchronized (isMonitor) {
            checkReleased();

            return extNeededLowLevelAccessEnforce;
        }
    }

    public void addNeededLowLevelAccessSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extNeededLowLevelAccessUpdatedSignal.addSignalable(signalable);
        }
    }

    public void removeNeededLowLevelAccessSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            extNeededLowLevelAccessUpdatedSignal.removeSignalable(signalable);
        }
    }

    /**
     * Unlike the public getters, this method and setLowLevelAccess do not call checkReleased.
     */
    public void setLowLevelAccessUnavailable() {
        String trsMethod = "setLowLevelAccessUnavailable";
        synchronized (isMonitor) {
        // Null blocks acquire until setLowLevelAccess runs again; the pending request fails with
        // LowLevelExclusiveAccessUnavailableException, or else the owner is dropped.
        intLowLevelAccess = null;
        if (intAcquireData != null) {
            PbAsserts.assertNotPresent(extOwner, "extOwner");

            isTrs.appendFmt(getClass(), trsMethod,
                            "Acquiring exclusive %saccess failed. Exclusive low level access unavailable. Token: %s",
                            appendSpaceIfNotEmpty(fixFieldName),
                            intAcquireData.getToken());

            intAcquireData.getResult().setException(LowLevelExclusiveAccessUnavailableException.newInstance(intAcquireData.getToken()));
            intAcquireData = null;
        } else if (extOwner.isPresent()) {
            PbAsserts.assertNull(intAcquireData, "intAcquireData");

            removeOwner();
        }

        setNeededLowLevelAccessRead();
        }
    }

    public void setLowLevelAccess(LowLevelAccess lowLevelAccess) {
        String trsMethod = "setLowLevelAccess";
        PbArguments.checkNotNull(lowLevelAccess, "lowLevelAccess");
        synchronized (isMonitor) {
        // Stored first so the pending request and the owner are judged against the new level.
        intLowLevelAccess = lowLevelAccess;
        if (intAcquireData != null) {
            PbAsserts.assertNotPresent(extOwner, "extOwner");

            var neededLowLevelAccess = LowLevelAccess.fromPriority(intAcquireData.getPriority());
            // Uses the enum order, so a higher level also satisfies the request. For example, a
            // pending STANDARD request needs WRITE and succeeds for WRITE, WRITE_PREFERRED or
            // WRITE_OVERRIDE, but fails for READ.
            if (intLowLevelAccess.compareTo(neededLowLevelAccess) >= 0) {
                isTrs.appendFmt(getClass(), trsMethod,
                                "Acquiring exclusive %saccess successful. Token: %s",
                                appendSpaceIfNotEmpty(fixFieldName),
                                intAcquireData.getToken());
                setOwner(intAcquireData.getToken(), intAcquireData.getPriority());
                intAcquireData.getResult().set(PbOptional.empty());
            } else {
                isTrs.appendFmt(getClass(), trsMethod,
                                "Acquiring exclusive %saccess failed. Getting low level exclusive access failed. Token: %s",
                                appendSpaceIfNotEmpty(fixFieldName),
                                intAcquireData.getToken());
                intAcquireData.getResult().setException(NoExclusiveAccessException.newInstance(intAcquireData.getToken()));
            }

            // Cleared on both outcomes, so a failed request is not retried at the next update.
            intAcquireData = null;
        } else if (extOwner.isPresent()) {
            var neededLowLevelAccess = LowLevelAccess.fromPriority(extOwner.get().getPriority());
            // An owner survives only while the granted level still covers its priority; a
            // PREFERRED owner, needing WRITE_PREFERRED, is dropped when the level falls to WRITE.
            if (intLowLevelAccess.compareTo(neededLowLevelAccess) < 0) {
                removeOwner();
            }
        }

        // Keeps asking for the owner's level, without enforce, so the lower layer holds it; with
        // no owner left the level goes back to READ.
        if (extOwner.isPresent()) {
            setNeededLowLevelAccess(LowLevelAccess.fromPriority(extOwner.get().getPriority()),
                                    false);
        } else {
            setNeededLowLevelAccessRead();
        }
        }
    }

    /**
     * Runs without taking isMonitor and leaves the owner as it is; only a pending future is halted
     * before the trace stream retained in the constructor is cleaned up.
     */
    @Override
    protected void onRelease() {
        String trsMethod = "onRelease";
        if (intAcquireData != null) {
            isTrs.appendFmt(getClass(), trsMethod,
                            "Acquiring exclusive %saccess failed. Aborted. Token: %s",
                            appendSpaceIfNotEmpty(fixFieldName),
                            intAcquireData.getToken());

            intAcquireData.getResult().setException(PbHaltException.newInstance());
            intAcquireData = null;
        }

        References.cleanup(isTrs);
    }

    /**
     * Signals owner listeners only when there was an owner, so repeated calls stay silent.
     */
    private void removeOwner() {
        String trsMethod = "removeOwner";

        if (extOwner.isPresent()) {
            isTrs.appendFmt(getClass(), trsMethod,
                            "Exclusive %saccess removed. Token: %s",
                            appendSpaceIfNotEmpty(fixFieldName),
                            extOwner.get().getToken());
            extOwner = PbOptional.empty();
            extOwnerUpdatedSignal.setAsserted();
            extOwnerUpdatedSignal = Signal.newInstance();
        }
    }

    /**
     * Skips signalling and tracing when the same token already owns at the same priority.
     */
    private void setOwner(ExclusiveAccessToken token, ExclusiveAccessPriority priority) {
        String trsMethod = "setOwner";

        if (!extOwner.isPresent()
            || !extOwner.get().getToken().equals(token)
            || !extOwner.get().getPriority().equals(priority)) {
            extOwner = PbOptional.of(ExclusiveAccessOwner.newInstance(token, priority));
            extOwnerUpdatedSignal.setAsserted();
            extOwnerUpdatedSignal = Signal.newInstance();

            isTrs.appendFmt(getClass(), trsMethod,
                            "Exclusive %saccess gained. Token: %s",
                            appendSpaceIfNotEmpty(fixFieldName),
                            extOwner.get().getToken());
        }
    }

    /**
     * Changes nothing, enforce included, when the needed level is already the requested one.
     */
    private void setNeededLowLevelAccess(LowLevelAccess lowLevelAccess, boolean enforce) {
        PbArguments.checkNotNull(lowLevelAccess, "lowLevelAccess");

        if (!extNeededLowLevelAccess.equals(lowLevelAccess)) {
            extNeededLowLevelAccess = lowLevelAccess;
            extNeededLowLevelAccessEnforce = enforce;
            extNeededLowLevelAccessUpdatedSignal.setAsserted();
            extNeededLowLevelAccessUpdatedSignal = Signal.newInstance();
        }
    }

    private void setNeededLowLevelAccessRead() {
        if (!extNeededLowLevelAccess.equals(LowLevelAccess.READ)) {
            extNeededLowLevelAccess = LowLevelAccess.READ;
            extNeededLowLevelAccessEnforce = false;
            extNeededLowLevelAccessUpdatedSignal.setAsserted();
            extNeededLowLevelAccessUpdatedSignal = Signal.newInstance();
        }
    }

    /**
     * Lets messages read "exclusive access" for an empty field name and "exclusive name access"
     * for a field called name.
     */
    private String appendSpaceIfNotEmpty(String str) {
        PbArguments.checkNotNull(str, "str");

        if (str.isEmpty()) {
            return str;
        }
        return str + " ";
    }

    /**
     * Declaration order is the ranking compared in setLowLevelAccess; READ is the baseline with no
     * write claim and is never produced by fromPriority.
     */
    public enum LowLevelAccess {
        READ,
        WRITE,
        WRITE_PREFERRED,
        WRITE_OVERRIDE;

        /**
         * STANDARD, PREFERRED and OVERRIDE map to the write levels of matching rank; any other
         * priority constant raises UnimplementedEnumError.
         */
        public static LowLevelAccess fromPriority(ExclusiveAccessPriority priority) {
            PbArguments.checkNotNull(priority, "priority");

            switch (priority) {
                case STANDARD:
                    return WRITE;
                case PREFERRED:
                    return WRITE_PREFERRED;
                case OVERRIDE:
                    return WRITE_OVERRIDE;
                default:
                    throw new UnimplementedEnumError(priority);
            }
        }
    }

    /**
     * Fixed description of the pending request plus the future handed to its callers; the
     * controller, not this class, completes that future.
     */
    private static final class AcquireData {

        private final ExclusiveAccessToken token;

        private final boolean enforce;

        private final ExclusiveAccessPriority priority;

        private final SimpleFutureResult<PbOptional<Void>, PbException> result = SimpleFutureResult.newInstance();

        public AcquireData(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority) {
            PbArguments.checkNotNull(token, "token");
            PbArguments.checkNotNull(priority, "priority");
            this.token = token;
            this.enforce = enforce;
            this.priority = priority;
        }

        public ExclusiveAccessToken getToken() {
            return token;
        }

        public boolean isEnforce() {
            return enforce;
        }

        public ExclusiveAccessPriority getPriority() {
            return priority;
        }

        public SimpleFutureResult<PbOptional<Void>, PbException> getResult() {
            return result;
        }

        /**
         * Seen from this request's side: it wins when it enforces at equal priority or ranks
         * strictly higher.
         */
        public boolean isOwnPriorityHigher(ExclusiveAccessPriority otherPriority) {
            return enforce && otherPriority == priority || priority.compareTo(otherPriority) > 0;
        }

        /**
         * Because && binds tighter than ||, the other request wins when it ranks strictly higher,
         * or at equal priority when it enforces. For example, a pending PREFERRED request against
         * a new enforced PREFERRED one gives true, and against a non-enforced one gives false.
         */
        public boolean isOtherPriorityHigher(boolean otherEnforce, ExclusiveAccessPriority otherPriority) {
            return otherEnforce && priority == otherPriority || otherPriority.compareTo(priority) > 0;
        }
    }
}
