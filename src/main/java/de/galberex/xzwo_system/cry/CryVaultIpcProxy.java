/*
 * Keeps a caller-side copy of the cry module's vault configuration and tells listeners when it
 * changes. The session comes from an XzwoSystemSessionEstablisher. The public proxy forwards
 * getConfig and the signalable calls to a private Imp, which is an asynchronous task. Each run of
 * Imp picks up session changes, drives a SyncVaultOrTimeoutCoroutine that fetches the vault config
 * over cryipc every 20 seconds, and publishes a changed result. Coroutines write the fetched
 * config or error into intConfig, and runImpl moves it to extConfig and asserts the update signal.
 * Coroutines register the task as end signalable on pending IPC results, so each reply runs the
 * task again and the coroutines resume where they returned.
 */
package de.galberex.xzwo_system.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.xzwo.cry.vault.CryVaultItemIdentity;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.xzwo.cry.vault.CryVaultItemTableOrError;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

/**
 * Proxies the vault methods of the cry module reached through the established session.
 */
public final class CryVaultIpcProxy extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort for proxy instances, created for XzwoSystemModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CryVaultIpcProxy.class);

    public static CryVaultIpcProxy newInstance(XzwoSystemSessionEstablisher sessionEstablisher, TraceAnchorFactory anchorFactory) {
        // The Imp starts with a reference owned by this method.
        Imp imp = new Imp(sessionEstablisher, anchorFactory);
        try {
            return new CryVaultIpcProxy(imp);
        } finally {
            // Drops this method's reference to the Imp in every case, also when the proxy
            // constructor throws, so only references taken by the proxy itself remain.
            References.cleanup(imp);
        }
    }

    private CryVaultIpcProxy(Imp imp) {
        super(SORT, imp);
    }

    public CryVaultItemTableOrError getConfig() {
        CryVaultItemTableOrError config;
        // checkReleased inside the lock rejects calls once the proxy has been released.
        synchronized (isMonitor) {
            checkReleased();
            // Before the first sync has published anything, this is the error built from
            // ValueUnknownException in the Imp constructor.
            config = imp().getConfig();
        }
        return config;
    }

    /** The signalable is signalled whenever the config was updated. */
    public void addConfigUpdatedSignalable(Signalable signalable) {
        // The signalable goes on the current update signal, which Imp replaces with a fresh one
        // after asserting it. A registration therefore hears at most one update and must be
        // repeated to hear the next.
        synchronized (isMonitor) {
            checkReleased();
            imp().addConfigUpdatedSignalable(signalable);
        }
    }

    public void removeConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            // Removal only affects the current signal; a signalable added before the last update
            // is already off the replaced signal.
            checkReleased();
            imp().removeConfigUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        // The base class keeps the implementation under its own type, so the cast recovers the Imp
        // given to the constructor.
        return (Imp) imp;
    }

    /**
     * Task side of the proxy: holds the session, the running sync coroutine and the config, and
     * does all IPC work inside runImpl.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Reference-counting sort for Imp instances, distinct from the proxy's sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        /** Establishes the session to the cry module. */
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;

        /**
         * One-shot signal registered with the establisher. Once it is asserted, it wakes the task
         * and runImpl replaces it to wait for the next session change. It is null until the first
         * run.
         */
        private Signal intSessionUpdatedSignal;
        /**
         * Last session read from the establisher, empty when there is none; null before the first
         * run.
         */
        private PbOptional<XzwoSystemSession> intSession;
        /**
         * Config or error written by the coroutines. runImpl publishes it and resets it to null,
         * so null means nothing new to publish.
         */
        private CryVaultItemTableOrError intConfig;
        /**
         * Coroutine that keeps syncing the vault over the current intSession; it is replaced only
         * after a session change.
         */
        private SyncVaultOrTimeoutCoroutine intSyncVaultOrTimeoutCoroutine;
        private SetVaultItemCoroutine intRemoveVaultItemCoroutine;
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        /**
         * Value returned by getConfig; changed only in runImpl when intConfig differs from it.
         */
        private CryVaultItemTableOrError extConfig;
        /**
         * Signal asserted on the next change of extConfig; a new instance takes its place after
         * each assertion.
         */
        private Signal extConfigUpdatedSignal;

        private Imp(XzwoSystemSessionEstablisher sessionEstablisher, TraceAnchorFactory anchorFactory) {
            super(SORT, CryVaultIpcProxy.class, anchorFactory);
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");

            // Callers see an error of ValueUnknownException until the first sync result is
            // published.
            extConfig = CryVaultItemTableOrError.ofError(ValueUnknownException.newInstance());
            extConfigUpdatedSignal = Signal.newInstance();

            // Retained here and released in onReleaseImpl.
            fixSessionEstablisher = References.retain(sessionEstablisher);

            fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
        }

        public CryVaultItemTableOrError getConfig() {
            CryVaultItemTableOrError extConfig;
            synchronized (isMonitor) {
                checkReleased();
                extConfig = this.extConfig;
            }
            return extConfig;
        }

        public void addConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extConfigUpdatedSignal.removeSignalable(signalable);
            }
        }

        /** Schedules the task and returns a result for setting the item. */
        public PbFutureResult<PbVoid, PbException> setItem(CryVaultItem item) {
            SimpleFutureResult<PbVoid, PbException> result;
            synchronized (isMonitor) {
                checkReleased();
                // Each call gets its own result object.
                result = SimpleFutureResult.newInstance();
                // Scheduling makes the task run runImpl again.
                isTask.schedule();
            }
            return result;

        }

        /** Schedules the task and returns a result for removing the item. */
        public PbFutureResult<PbOptional<CryVaultItem>, PbException> removeItem(PbIdentifier itemIdentifier) {
            SimpleFutureResult<PbOptional<CryVaultItem>, PbException> result;
            synchronized (isMonitor) {
                checkReleased();
                result = SimpleFutureResult.newInstance();
                isTask.schedule();
            }
            return result;
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // AsyncTask implementation

        @Override
        protected void startImpl() {
            // The first start does a full run, so the session is read and the first sync begins at
            // once.
            runImpl();
        }

        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";
            // check if session has been upated
            boolean updateSession = false;
            boolean updateSyncVaultOrTimeoutCoroutine = false;
            // On the first run there is no signal yet. After an asserted signal a fresh one is
            // needed, because a signal is only asserted once. Either case registers a new signal
            // with the establisher and forces the session to be read again.
            if (null == intSessionUpdatedSignal || intSessionUpdatedSignal.isAsserted()) {
                intSessionUpdatedSignal = Signal.newInstance();
                // Asserting the session signal then schedules this task, which is how a session
                // change reaches runImpl.
                intSessionUpdatedSignal.addSignalable(isTask.asSignalable());
                fixSessionEstablisher.addSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());
                updateSession = true;
            }
            // The establisher is only asked on the first run or after a session change was
            // signalled.
            if (null == intSession || updateSession) {
                PbOptional<XzwoSystemSession> session = fixSessionEstablisher.getSession();
                try {
                    // An equal session leaves the running sync coroutine in place, so a signal
                    // without a real change does not restart the sync.
                    if (null == intSession || !intSession.equals(session)) {
                        intSession = References.initOrCopy(intSession, session);
                        isTrs.append(getClass(), trsMethod, "Session was updated.");
                        updateSyncVaultOrTimeoutCoroutine = true;
                    }
                } finally {
                    // getSession hands out a reference owned here; it is released whether or not
                    // the session was stored.
                    References.cleanup(session);
                }
            }

            // create or update the SyncVaultOrTimeoutCoroutine
            if (updateSyncVaultOrTimeoutCoroutine) {
                // release existing coroutine
                if (null != intSyncVaultOrTimeoutCoroutine) {
                    // The old coroutine is told to halt before it is replaced, since it still uses
                    // the old session.
                    intSyncVaultOrTimeoutCoroutine.setHalt();
                    // The new coroutine is only created once the old one has finished. Until then
                    // this run returns early, skipping config publishing and the halt check.
                    if (!intSyncVaultOrTimeoutCoroutine.process()) {
                        // processing coroutine; return
                        return;
                    }
                    intSyncVaultOrTimeoutCoroutine = null;
                }
                // create new coroutine
                if (intSession.isPresent()) {
                    // The coroutine retains the session itself and releases it in its releaseImpl.
                    intSyncVaultOrTimeoutCoroutine = new SyncVaultOrTimeoutCoroutine(intSession.get());
                } else {
                    // TODO connection lost; handle it
                    intConfig = CryVaultItemTableOrError.ofError(ValueUnknownException.newInstance());
                }
            }

            // process vault coroutine
            if (null != intSyncVaultOrTimeoutCoroutine) {
                // A halt of the task is forwarded so the coroutine can end with a halt exception.
                if (extHalt) {
                    intSyncVaultOrTimeoutCoroutine.setHalt();
                }
                // The return value is not needed here; results arrive through intConfig, and a
                // pending step returns until its IPC result signals the task.
                intSyncVaultOrTimeoutCoroutine.process();
            }

            // update intConfig in ext domain
            if (null != intConfig && !intConfig.equals(extConfig)) {
                extConfig = intConfig;
                // update change signal
                extConfigUpdatedSignal.setAsserted();
                // The new signal starts empty, so earlier registrations are not signalled twice.
                extConfigUpdatedSignal = Signal.newInstance();
                // log
                isTrs.setProperty("config", this.extConfig);
                // reset in-field
                intConfig = null;
            }

            // check halt
            if (extHalt) {
                // Reached after the coroutine was processed once with its halt flag set, so
                // pending waits have been turned into halt exceptions.
                haltTask();
                return;
            }

        }

        @Override
        protected void onReleaseImpl() {
            // Unregisters before the establisher is released. Skipped if no run has happened,
            // since intSessionUpdatedSignal is created only in runImpl.
            if (null != intSessionUpdatedSignal) {
                // Uses the same signalable that runImpl registered, so the establisher no longer
                // schedules this task.
                fixSessionEstablisher.removeSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());
            }
            References.cleanup(fixSessionEstablisher);
            // intSession may still be null here when no run has happened.
            References.cleanup(intSession);

            // The base class cleanup runs last, after this class has dropped its own references.
            super.onReleaseImpl();
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Coroutines

        /** Syncs the vault and repeats it after a timeout. The caller must observe 'extHalt' and prepare/react accordingly to halt. */
        private final class SyncVaultOrTimeoutCoroutine extends PbNoExceptCoroutine<PbVoid> {

            /**
             * Session retained for the lifetime of this coroutine and passed to each
             * SyncVaultCoroutine.
             */
            private final XzwoSystemSession fixSession;
            /**
             * Timer of the task, used for the pause between two syncs.
             */
            private final Timer fixTimeoutTimer;

            private SyncVaultCoroutine intSyncVaultCoroutine;
            /**
             * True once the current round's sync has ended, successfully or not; reset when the
             * timer expires.
             */
            private boolean intSyncVaultDone;
            /**
             * Keeps the timer from being scheduled again on each process call while waiting.
             */
            private boolean intTimeoutTimerScheduled;

            /**
             * Own halt flag set by setHalt; inside this class it hides the Imp field of the same
             * name.
             */
            private boolean extHalt;

            private SyncVaultOrTimeoutCoroutine(XzwoSystemSession session) {
                // The timer is created from isTask.
                fixTimeoutTimer = isTask.newTimer();

                PbArguments.checkNotNull(session, "session");
                fixSession = References.retain(session);
            }

            public void setHalt() {
                extHalt = true;
            }

            /** Syncs the vault, then waits for the timeout timer and syncs again. */
            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";
                // The loop lets an expired timer start the next sync in the same call instead of
                // waiting for another run.
                do {
                    if (!intSyncVaultDone) {
                        if (null == intSyncVaultCoroutine) {
                            // Each round uses a fresh SyncVaultCoroutine, since the previous one
                            // is dropped after it ends.
                            intSyncVaultCoroutine = new SyncVaultCoroutine(fixSession);
                        }
                        if (extHalt) {
                            // The halt is passed down so a pending config request ends with a halt
                            // exception.
                            intSyncVaultCoroutine.setHalt();
                        }
                        // A pending request returns here, and the task resumes this round on its
                        // next run.
                        if (!intSyncVaultCoroutine.process()) {
                            return;
                        }
                        try {
                            // Only called to rethrow the inner coroutine's exception, if it ended
                            // with one.
                            intSyncVaultCoroutine.getResult();

                            // sync successful
                        } catch (PbHaltException e) {
                            // A halted sync halts this coroutine as well, and the timer is not
                            // started.
                            setHaltException();
                            return;
                        } catch (PbException e) {

                            // A failed sync does not end the loop. The error becomes the config
                            // seen by callers, and the next try comes after the timeout.
                            intConfig = CryVaultItemTableOrError.ofError(e);
                            // store fail; continue with timeout timer
                        } finally {
                            // Clearing the field makes the next round create a new inner
                            // coroutine.
                            intSyncVaultCoroutine = null;
                        }

                        // sync is fully done
                        intSyncVaultDone = true;
                    }

                    if (!intTimeoutTimerScheduled) {
                        // Example: a sync that ends at second 0 schedules the timer. Each run
                        // before second 20 sees isScheduled and returns. The first run after
                        // expiry falls through and begins the next sync in the same call.
                        fixTimeoutTimer.schedule(20, TimeUnit.SECONDS);
                        intTimeoutTimerScheduled = true;
                    }
                    if (fixTimeoutTimer.isScheduled()) {
                        // timer has not expired
                        if (extHalt) {
                            // Halt is only acted on while waiting; the timer itself is left
                            // scheduled.
                            setHaltException();
                        }
                        return;
                    }
                    // reset done states for a retry
                    intSyncVaultDone = false;
                    intTimeoutTimerScheduled = false;
                } while (true);
            }

            @Override
            protected boolean releaseImpl() {
                // Releases the retained session and the timer created in the constructor.
                References.cleanup(fixSession);
                References.cleanup(fixTimeoutTimer);
                return true;
            }
        }

        /** Gets the vault config and stores it in intConfig. The caller must observe 'extHalt' and prepare/react accordingly to halt. */
        private final class SyncVaultCoroutine extends Coroutine<PbVoid> {

            /**
             * Session retained by this coroutine and handed to the GetVaultConfigCoroutine.
             */
            private final XzwoSystemSession fixSession;

            private GetVaultConfigCoroutine intGetVaultConfigCoroutine;
            /**
             * Guards against publishing the config twice if process is called again after the
             * fetch.
             */
            private boolean intGetVaultConfigDone;

            /**
             * Own halt flag, forwarded to the inner fetch.
             */
            private boolean extHalt;

            private SyncVaultCoroutine(XzwoSystemSession session) {
                PbArguments.checkNotNull(session, "session");
                fixSession = References.retain(session);
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                // The fetch coroutine is created on the first call and reused while its request is
                // pending.
                if (null == intGetVaultConfigCoroutine) {
                    intGetVaultConfigCoroutine = new GetVaultConfigCoroutine(fixSession);
                }
                if (!intGetVaultConfigDone) {
                    if (extHalt) {
                        intGetVaultConfigCoroutine.setHalt();
                    }
                    // A pending fetch returns here; the task calls process again after the reply
                    // signals it.
                    if (!intGetVaultConfigCoroutine.process()) {
                        return;
                    }
                    try {
                        // A fetched table is wrapped and written to Imp's intConfig for runImpl to
                        // publish.
                        intConfig = CryVaultItemTableOrError.of(intGetVaultConfigCoroutine.getResult());
                    } catch (PbHaltException e) {
                        // halted; the config is left unchanged
                    } catch (PbException e) {
                        // A failed fetch is published as an error config instead of ending this
                        // coroutine with an exception.
                        intConfig = CryVaultItemTableOrError.ofError(e);
                    }
                    intGetVaultConfigDone = true;
                }
                // The processImpl of this coroutine itself only ever sets a void result; outcomes
                // reach callers through intConfig.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixSession);
                return true;
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Coroutine to get the vault configurtion

        private final class GetVaultConfigCoroutine extends Coroutine<CryVaultItemTable> {

            /**
             * Session retained for the config request.
             */
            private final XzwoSystemSession fixSession;
            /**
             * Pending reply of the vaultConfig IPC call; null until the request is sent.
             */
            private PbFutureResult<CryVaultItemTable, PbException> intVaultConfigResult;
            private boolean extHalt;

            private GetVaultConfigCoroutine(XzwoSystemSession session) {
                PbArguments.checkNotNull(session, "session");
                fixSession = References.retain(session);
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                try {
                    // phase: request config
                    if (null == intVaultConfigResult) {
                        isTrs.append(getClass(), trsMethod, "Getting vault config...");
                        intVaultConfigResult = fixSession.cryipc().vaultConfig();
                        // Registers the task so that the end of the reply triggers another run
                        // that resumes here.
                        intVaultConfigResult.addEndSignalable(isTask.asSignalable());
                    }
                    // phase: wait for config
                    if (!intVaultConfigResult.isEnd()) {
                        // A halt while waiting ends the coroutine with a halt exception, without
                        // the config.
                        if (extHalt) {
                            setHaltException();
                        }
                        return;
                    }
                    CryVaultItemTable config;
                    try {
                        // get rethrows the remote failure as PbException.
                        config = intVaultConfigResult.get();
                    } catch (PbException e) {
                        // Wraps the failure with context. The outer catch logs it and makes it
                        // this coroutine's exception.
                        throw PbException.newInstance("Getting vault config failed.", e);
                    }
                    isTrs.append(getClass(), trsMethod, "Getting vault config successful.");
                    setResult(config);
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    setException(e);
                }
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixSession);

                return true;
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Adds a new vault item

        private final class SetVaultItemCoroutine extends Coroutine<PbVoid> {

            /**
             * Session retained for the set and save calls.
             */
            private final XzwoSystemSession fixSession;
            /**
             * Item to store; held as given, without an extra reference.
             */
            private final CryVaultItem fixItem;

            /**
             * Set once the remote set has succeeded, so a later call goes straight to the save
             * phase.
             */
            private boolean intVaultSetItemDone;
            /**
             * Pending reply of vaultSetItem; null until the request is sent.
             */
            private PbFutureResult<PbVoid, PbException> intVaultSetItemResult;
            /**
             * Nested coroutine that persists the vault after the item has been set.
             */
            private SaveVaultItemCoroutine intSaveVaultItemCoroutine;

            private boolean extHalt;

            private SetVaultItemCoroutine(XzwoSystemSession session, CryVaultItem item) {
                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(item, "item");
                fixSession = References.retain(session);
                fixItem = item;
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                try {
                    // phase: set item
                    if (!intVaultSetItemDone) {

                        if (null == intVaultSetItemResult) {
                            isTrs.appendFmt(getClass(), trsMethod, "Setting vault item... Identifier: %s", fixItem.getIdentifier());
                            // Sends the item over cryipc; the reply is awaited in later process
                            // calls.
                            intVaultSetItemResult = fixSession.cryipc().vaultSetItem(fixItem);
                            // The end of the reply schedules the task, which calls process again.
                            intVaultSetItemResult.addEndSignalable(isTask.asSignalable());
                        }
                        // phase: wait for setting item
                        if (!intVaultSetItemResult.isEnd()) {
                            if (extHalt) {
                                isTrs.append(getClass(), trsMethod, "Setting vault item aborted.");
                                // Halting while the set is pending ends the coroutine with a halt
                                // exception; the request itself is not withdrawn.
                                setHaltException();
                            }
                            return;
                        }
                        try {
                            intVaultSetItemResult.get();
                        } catch (PbException e) {
                            // Wraps the remote failure; the outer catch logs it and stores it as
                            // this coroutine's exception.
                            throw PbException.newInstance("Setting vault item failed.", e);
                        }
                        isTrs.append(getClass(), trsMethod, "Setting vault item successful.");

                        intVaultSetItemDone = true;
                    }

                    // phase: save item
                    {
                        if (null == intSaveVaultItemCoroutine) {
                            // Saving only starts after a successful set, so a failed set never
                            // triggers a save.
                            intSaveVaultItemCoroutine = new SaveVaultItemCoroutine(fixSession);
                        }
                        if (extHalt) {
                            intSaveVaultItemCoroutine.setHalt();
                        }
                        // A pending save returns here and resumes on the next run.
                        if (!intSaveVaultItemCoroutine.process()) {
                            return;
                        }
                        try {
                            intSaveVaultItemCoroutine.getResult();
                        } catch (PbHaltException e) {
                            // A halted save halts this coroutine instead of reporting a failure.
                            setHaltException();
                            return;
                        } catch (PbException e) {
                            // The message marks that the set already succeeded and only the save
                            // failed.
                            throw PbException.newInstance("Saving the item just set failed.", e);
                        }
                    }
                    setResult(PbVoid.getInstance());
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    setException(e);
                }
            }

            @Override
            protected boolean releaseImpl() {
                if (null != intVaultSetItemResult) {
                    // Unregisters the task from the reply so a late reply does not schedule it.
                    intVaultSetItemResult.removeEndSignalable(isTask.asSignalable());
                }
                // Releases the session retained in the constructor.
                References.cleanup(fixSession);

                return true;
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Removes an vault item

        private final class RemoveVaultItemCoroutine extends Coroutine<PbVoid> {

            /**
             * Session retained for the update and save calls.
             */
            private final XzwoSystemSession fixSession;
            /**
             * Identifier of the vault item to update or delete.
             */
            private final PbIdentifier fixVaultIdentifier;
            /**
             * Identity to store under the identifier; when empty, the item is deleted instead.
             */
            private final PbOptional<CryX509Identity> fixIdentity;
            /**
             * True once the set or delete has succeeded, so a later call only continues with the
             * save.
             */
            private boolean intVaultUpdateItemDone;
            private PbFutureResult<PbVoid, PbException> intVaultSetItemResult;
            private PbFutureResult<PbVoid, PbException> intVaultDelItemResult;
            private PbFutureResult<PbVoid, PbException> intVaultSaveResult;

            private boolean extHalt;

            /**
             * All three arguments are checked for null; only the session is retained.
             */
            private RemoveVaultItemCoroutine(XzwoSystemSession session, PbIdentifier vaultIdentifier, PbOptional<CryX509Identity> identity) {
                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(vaultIdentifier, "vaultIdentifier");
                PbArguments.checkNotNull(identity, "identity");

                fixSession = References.retain(session);
                fixVaultIdentifier = vaultIdentifier;
                fixIdentity = identity;
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                try {
                    // phase: update item but do not save
                    if (!intVaultUpdateItemDone) {

                        // phase: start set or delete
                        if (null == intVaultSetItemResult && null == intVaultDelItemResult) {

                            // Present identity means an update of the item; absent means a delete
                            // of it.
                            if (fixIdentity.isPresent()) {
                                // set item
                                CryVaultItemIdentity update = CryVaultItemIdentity.Builder.newInstance(fixVaultIdentifier, fixIdentity.get()).build();
                                // A CryVaultItemIdentity built from the identifier and identity is
                                // sent as the new item.
                                isTrs.appendFmt(getClass(), trsMethod, "Setting vault item... Identifier: %s", fixVaultIdentifier);
                                intVaultSetItemResult = fixSession.cryipc().vaultSetItem(update);
                                intVaultSetItemResult.addEndSignalable(isTask.asSignalable());
                            } else {
                                isTrs.appendFmt(getClass(), trsMethod, "Deleting vault item... Identifier: %s", fixVaultIdentifier);
                                // Only the identifier is sent for a delete.
                                intVaultDelItemResult = fixSession.cryipc().vaultDelItem(fixVaultIdentifier);
                                intVaultDelItemResult.addEndSignalable(isTask.asSignalable());
                            }
                        }

                        // phase: wait for set item
                        if (null != intVaultSetItemResult) {
                            // Only one of the set and delete requests is ever started, as the
                            // branch above picks exactly one.
                            PbAsserts.assertNull(intVaultDelItemResult, "intVaultDelItemResult");
                            if (!intVaultSetItemResult.isEnd()) {
                                if (extHalt) {
                                    isTrs.append(getClass(), trsMethod, "Setting vault item aborted.");
                                    // Halting while the set is pending ends the coroutine with a
                                    // halt exception before any save.
                                    setHaltException();
                                }
                                return;
                            }
                            try {
                                intVaultSetItemResult.get();
                            } catch (PbException e) {
                                // A failed set skips the save and becomes this coroutine's
                                // exception through the outer catch.
                                throw PbException.newInstance("Setting vault item failed.", e);
                            }
                            isTrs.append(getClass(), trsMethod, "Setting vault item successful.");
                        }

                        // phase: wait for delete item
                        if (null != intVaultDelItemResult) {
                            // Mirrors the check in the set phase.
                            PbAsserts.assertNull(intVaultSetItemResult, "intVaultSetItemResult");
                            if (!intVaultDelItemResult.isEnd()) {
                                if (extHalt) {
                                    isTrs.append(getClass(), trsMethod, "Deleting vault item aborted.");
                                    // Halting during a pending delete ends the coroutine before
                                    // any save.
                                    setHaltException();
                                }
                                return;
                            }
                            try {
                                intVaultDelItemResult.get();
                            } catch (PbException e) {
                                // A failed delete skips the save as well.
                                throw PbException.newInstance("Deleting vault item failed.", e);
                            }
                            isTrs.append(getClass(), trsMethod, "Deleting vault item successful.");
                        }

                        // From here on, later calls skip the update phase and go straight to the
                        // save.
                        intVaultUpdateItemDone = true;
                    }


                    // phase: save vault
                    if (null == intVaultSaveResult) {
                        // The save is sent once, after the set or delete has succeeded.
                        isTrs.append(getClass(), trsMethod, "Saving vault...");
                        intVaultSaveResult = fixSession.cryipc().vaultSave();
                        // The end of the save reply schedules the task to resume this coroutine.
                        intVaultSaveResult.addEndSignalable(isTask.asSignalable());
                    }
                    // phase: wait for vault save
                    if (null != intVaultSaveResult) {
                        if (!intVaultSaveResult.isEnd()) {
                            if (extHalt) {
                                isTrs.append(getClass(), trsMethod, "Saving vault aborted.");
                                // Halting during the save leaves the item change made but possibly
                                // unsaved.
                                setHaltException();
                            }
                            return;
                        }
                        try {
                            intVaultSaveResult.get();
                        } catch (PbException e) {
                            // Wraps the save failure; the item change itself already succeeded.
                            throw PbException.newInstance("Saving vault failed.", e);
                        }
                        isTrs.append(getClass(), trsMethod, "Saving vault successful.");
                    }

                    setResult(PbVoid.getInstance());
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    setException(e);
                }
            }

            @Override
            protected boolean releaseImpl() {
                // remove signalables
                if (null != intVaultSetItemResult) {
                    // Each pending reply that was started is unregistered from the task on
                    // release.
                    intVaultSetItemResult.removeEndSignalable(isTask.asSignalable());
                }
                if (null != intVaultDelItemResult) {
                    intVaultDelItemResult.removeEndSignalable(isTask.asSignalable());
                }
                if (null != intVaultSaveResult) {
                    intVaultSaveResult.removeEndSignalable(isTask.asSignalable());
                }
                // Releases the session retained in the constructor.
                References.cleanup(fixSession);

                return true;
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Saves the vault

        private final class SaveVaultItemCoroutine extends Coroutine<PbVoid> {

            /**
             * Session retained for the save call.
             */
            private final XzwoSystemSession fixSession;
            /**
             * Pending reply of vaultSave; null until the request is sent.
             */
            private PbFutureResult<PbVoid, PbException> intVaultSaveResult;

            /**
             * Own halt flag, set by the SetVaultItemCoroutine that owns this one.
             */
            private boolean extHalt;

            private SaveVaultItemCoroutine(XzwoSystemSession session) {
                PbArguments.checkNotNull(session, "session");
                fixSession = References.retain(session);
            }

            public void setHalt() {
                extHalt = true;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                try {
                    // phase: save vault
                    if (null == intVaultSaveResult) {
                        // The save request is sent on the first call only; later calls wait for
                        // the same reply.
                        isTrs.append(getClass(), trsMethod, "Saving vault...");
                        intVaultSaveResult = fixSession.cryipc().vaultSave();
                        // The end of the reply schedules the task, which resumes the outer
                        // coroutine and this one.
                        intVaultSaveResult.addEndSignalable(isTask.asSignalable());
                    }
                    // phase: wait for vault save
                    if (!intVaultSaveResult.isEnd()) {
                        if (extHalt) {
                            isTrs.append(getClass(), trsMethod, "Saving vault aborted.");
                            // Halting during a pending save ends this coroutine with a halt
                            // exception. The caller turns it into its own halt.
                            setHaltException();
                        }
                        return;
                    }
                    try {
                        intVaultSaveResult.get();
                    } catch (PbException e) {
                        // Wraps the failure; the owning SetVaultItemCoroutine adds its own message
                        // on top.
                        throw PbException.newInstance("Saving vault failed.", e);
                    }
                    isTrs.append(getClass(), trsMethod, "Saving vault successful.");
                    setResult(PbVoid.getInstance());
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    setException(e);
                }
            }

            @Override
            protected boolean releaseImpl() {
                if (null != intVaultSaveResult) {
                    // Unregisters the task so a reply arriving after release does not schedule it.
                    intVaultSaveResult.removeEndSignalable(isTask.asSignalable());
                }
                // Releases the session retained in the constructor.
                References.cleanup(fixSession);

                return true;
            }
        }
    }

}
