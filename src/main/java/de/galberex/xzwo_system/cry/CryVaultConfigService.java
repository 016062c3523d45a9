/*
 * Keeps a cached copy of the vault item configuration fetched over the session's cry IPC channel,
 * publishes each change through a one-shot signal, and writes new configurations under a lock held
 * by an embedded lock service. The public class only checks its released state under its monitor
 * and forwards every call to Imp. Imp.runImpl is the task body: it follows session changes
 * reported by the establisher, keeps one SessionPresentCoroutine per present session, and derives
 * extConfig from the session state and that coroutine's results. That coroutine fetches the
 * config, fetches it again 20 seconds after each fetch, and drives queued set requests, each of
 * which sets the config and then saves the vault. The nested types share Imp's fields, such as the
 * update flags, and all run on Imp's task.
 */
package de.galberex.xzwo_system.cry;

import de.galberex.cry.vault.CryVaultItemConfig;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.lock.LockAcquireCoroutine;
import de.galberex.xzwo_system.lock.LockOwner;
import de.galberex.xzwo_system.lock.LockPriority;
import de.galberex.xzwo_system.lock.LockService;
import de.galberex.xzwo_system.lock.LockUsingService;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Internal cry vault configuration service.
 *
 */
public final class CryVaultConfigService extends AsyncHaltTaskTemplate implements LockUsingService {
    /**
     * Smart class object sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CryVaultConfigService.class);

    /**
     * Create instance.
     *
     * @param sessionEstablisher session establisher
     * @param anchorFactory      anchor factory
     * @return new instance
     */
    public static CryVaultConfigService newInstance(XzwoSystemSessionEstablisher sessionEstablisher, TraceAnchorFactory anchorFactory) {
        // The local reference to imp is dropped in finally whether the constructor returns or
        // throws, so this factory keeps no hold of its own on imp.
        CryVaultConfigService.Imp imp =
                new CryVaultConfigService.Imp(sessionEstablisher, anchorFactory);
        try {
            return new CryVaultConfigService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Constructor.
     *
     * @param imp implementation
     */
    private CryVaultConfigService(CryVaultConfigService.Imp imp) {
        // The base class keeps imp, and every public method below reaches it through imp().
        super(SORT, imp);
    }

    @Override
    public boolean isLockOwner(PbIdentifier lockIdentifier) {
        // Each forwarding method checks under the outer monitor that this object is not released
        // before it delegates. Imp repeats the check under its own monitor.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isLockOwner(lockIdentifier);
        }
    }

    @Override
    public PbOptional<LockOwner> getLockOwner() {
        synchronized (isMonitor) {
            checkReleased();
            // Returns whatever the embedded lock service reports, which is empty when no one holds
            // the lock.
            return imp().getLockOwner();
        }
    }

    @Override
    public void addLockOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // The signalable is registered with the embedded lock service itself, so it hears
            // about owner changes from every acquire and release path, including the lock taken by
            // setConfig when no identifier is given.
            imp().addLockOwnerUpdatedSignalable(signalable);
        }
    }

    @Override
    public void removeLockOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeLockOwnerUpdatedSignalable(signalable);
        }
    }

    @Override
    public boolean isLockAcquirable(LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            // Answers from the current lock state only; the state can change before a later
            // acquireLock call.
            return imp().isLockAcquirable(lockPriority, lockEnforce);
        }
    }

    @Override
    public PbFutureResult<PbVoid, PbException> acquireLock(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            // The returned future comes straight from the lock service; this class adds no waiting
            // or retry of its own.
            return imp().acquireLock(lockIdentifier, lockPriority, lockEnforce);
        }
    }

    @Override
    public PbFutureResult<PbVoid, PbException> acquireLockWait(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            // Unlike acquireLock, this goes to the lock service's acquireWait, which takes the
            // lock once it becomes acquirable.
            return imp().acquireLockWait(lockIdentifier, lockPriority, lockEnforce);
        }
    }

    @Override
    public boolean releaseLock(PbIdentifier lockIdentifier) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().releaseLock(lockIdentifier);
        }
    }

    /**
     * Get config.
     *
     * @return config or unavailability reason
     */
    public PbExpected<CryVaultItemConfig> getConfig() {
        synchronized (isMonitor) {
            checkReleased();
            // The returned value can hold an exception instead of a config; see Imp.runImpl for
            // the cases.
            return imp().getConfig();
        }
    }

    /**
     * Set config.
     *
     * @param lockIdentifier write access lock
     * @param config         config
     * @return call result
     */
    public PbFutureResult<PbVoid, PbException> setConfig(PbOptional<PbIdentifier> lockIdentifier, CryVaultItemConfig config) {
        synchronized (isMonitor) {
            checkReleased();
            // An absent lock identifier makes the request take the lock itself before writing; see
            // SessionPresentCoroutine.setConfig.
            return imp().setConfig(lockIdentifier, config);
        }
    }

    /**
     * Add config updated signalable.
     *
     * @param signalable config updated signalable
     */
    public void addConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addConfigUpdatedSignalable(signalable);
        }
    }

    /**
     * Remove config updated signalable.
     *
     * @param signalable config updated signalable
     */
    public void removeConfigUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeConfigUpdatedSignalable(signalable);
        }
    }

    /**
     * Get implementation.
     *
     * @return implementation
     */
    private Imp imp() {
        // The cast holds because the only constructor receives an Imp.
        return (Imp) imp;
    }

    /**
     * Implementation.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Object sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        /**
         * Session establisher.
         */
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;
        /**
         * Lock service.
         */
        private LockService fixLockService;

        /**
         * Update session?
         */
        private boolean intUpdateSession;
        /**
         * Update session present coroutine?
         */
        private boolean intUpdateSessionPresentCoroutine;
        /**
         * Update session error?
         */
        private boolean intUpdateSessionError;
        /**
         * Update config?
         */
        private boolean intUpdateConfig;

        /**
         * Session updated signal.
         */
        private Signal intSessionUpdatedSignal;
        /**
         * Session.
         */
        private PbOptional<XzwoSystemSession> intSession;

        /**
         * Session present coroutine.
         */
        private SessionPresentCoroutine intSessionPresentCoroutine;
        /**
         * Config.
         */
        private PbExpected<CryVaultItemConfig> extConfig;
        /**
         * Config updated signal.
         */
        private Signal extConfigUpdatedSignal = Signal.newInstance();

        /**
         * Constructor.
         *
         * @param sessionEstablisher session establisher
         * @param anchorFactory      anchor factory
         */
        private Imp(XzwoSystemSessionEstablisher sessionEstablisher, TraceAnchorFactory anchorFactory) {
            super(SORT, CryVaultConfigService.class, anchorFactory);

            // The establisher must be non-null. It is retained here and released only in
            // onReleaseImpl, so it stays usable for every run.
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
            fixSessionEstablisher = References.retain(sessionEstablisher);
            // Hands the establisher the parent anchor factory taken from this object's trace.
            fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
            // Each Imp makes its own lock service. All the lock methods below and the set-config
            // coroutines share it, so a write can only proceed under a lock that this service
            // granted.
            fixLockService = LockService.newInstance("", isTrs.parentAnchorFactory());
        }

        /**
         * Is the given lock owner the current lock owner?
         *
         * @param lockIdentifier lock identifier
         * @return true or false
         */
        public boolean isLockOwner(PbIdentifier lockIdentifier) {
            synchronized (isMonitor) {
                checkReleased();
                // Every lock query and change goes straight to the embedded lock service while
                // this monitor is held.
                return fixLockService.isOwner(lockIdentifier);
            }
        }

        /**
         * Get lock owner.
         *
         * @return optional lock owner
         */
        public PbOptional<LockOwner> getLockOwner() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.getOwner();
            }
        }

        /**
         * Add lock owner updated signalable.
         *
         * @param signalable lock owner updated signalable
         */
        public void addLockOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixLockService.addOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * Remove lock owner updated signalable.
         *
         * @param signalable lock owner updated signalable
         */
        public void removeLockOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixLockService.removeOwnerUpdatedSignalable(signalable);
            }
        }

        /**
         * Is lock acquirable?
         *
         * @param lockPriority lock priority
         * @param lockEnforce  enforce lock?
         * @return true or false
         */
        public boolean isLockAcquirable(LockPriority lockPriority, boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.isAcquirable(lockPriority, lockEnforce);
            }
        }

        /**
         * Acquire lock.
         *
         * @param lockIdentifier lock identifier
         * @param lockPriority   lock priority
         * @param lockEnforce    enforce lock?
         * @return call result
         */
        public PbFutureResult<PbVoid, PbException> acquireLock(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.acquire(lockIdentifier, lockPriority, lockEnforce);
            }
        }

        /**
         * Acquire lock, when acquirable.
         *
         * @param lockIdentifier lock identifier
         * @param lockPriority   lock priority
         * @param lockEnforce    enforce lock?
         * @return call result
         */
        public PbFutureResult<PbVoid, PbException> acquireLockWait(PbIdentifier lockIdentifier, LockPriority lockPriority,
                                                                   boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.acquireWait(lockIdentifier, lockPriority, lockEnforce);
            }
        }

        /**
         * Release lock.
         *
         * @param lockIdentifier lock identifier
         * @return release result
         */
        public boolean releaseLock(PbIdentifier lockIdentifier) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.release(lockIdentifier);
            }
        }

        /**
         * Get config.
         *
         * @return config or unavailability reason
         */
        public PbExpected<CryVaultItemConfig> getConfig() {
            synchronized (isMonitor) {
                checkReleased();
                // Null until the first run has derived a value. After that, it holds either a
                // config or an exception saying why no config is available.
                return extConfig;
            }
        }

        /**
         * Set config.
         *
         * @param lockIdentifier write access lock
         * @param config         config
         * @return call result
         */
        public PbFutureResult<PbVoid, PbException> setConfig(PbOptional<PbIdentifier> lockIdentifier, CryVaultItemConfig config) {
            synchronized (isMonitor) {
                checkReleased();
                // With no session coroutine there is nowhere to queue the request. The caller gets
                // a future that is already complete, with the session-not-present exception.
                if (intSessionPresentCoroutine == null) {
                    return ConstFutureResult.newInstance(newSessionNotPresentException());
                }
                // The returned future is completed later by the queued set coroutine, not by this
                // call.
                return intSessionPresentCoroutine.setConfig(lockIdentifier, config);
            }
        }

        /**
         * Add config updated signalable.
         *
         * @param signalable config updated signalable
         */
        public void addConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // Registration goes to the current signal, which runImpl asserts and then replaces
                // on each change. A signalable therefore hears about one change only, and must
                // register again to hear about the next.
                extConfigUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove config updated signalable.
         *
         * @param signalable config updated signalable
         */
        public void removeConfigUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // Removal only reaches the current signal. A signalable added before the last
                // change sat on the asserted signal that was replaced, and is no longer held here.
                extConfigUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // The first start does the same work as any later run: it arms the session signal,
            // reads the session, and derives the first config.
            runImpl();
        }

        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";

            // On halt, the session coroutine is halted first and driven toward its end. While
            // process() returns false, this run ends and waits for a later run. haltTask is called
            // only after the coroutine is gone, or if there never was one.
            if (extHalt) {
                if (intSessionPresentCoroutine != null) {
                    intSessionPresentCoroutine.setHalt2();

                    //noinspection SimplifiableIfStatement
                    if (!intSessionPresentCoroutine.process()) {
                        return;
                    }

                    intSessionPresentCoroutine = null;
                }
                haltTask();
                return;
            }

            // The session-updated signal is one-shot. A null signal marks the first run. Once a
            // signal is asserted, a fresh one is made, hooked to this task, and registered with
            // the establisher, and the session is read again.
            if ((intSessionUpdatedSignal == null) || intSessionUpdatedSignal.isAsserted()) {
                intSessionUpdatedSignal =
                        Signal.newInstance();
                intSessionUpdatedSignal.addSignalable(isTask.asSignalable());
                fixSessionEstablisher.addSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());

                intUpdateSession = true;
            }

            // intSession is null only before the first read, so the first run always reads the
            // session, and every later read is triggered by the signal above.
            if ((intSession == null) || intUpdateSession) {
                PbOptional<XzwoSystemSession> session = fixSessionEstablisher.getSession();
                try {
                    // Only a real change counts; an equal session leaves the running coroutine
                    // alone. On a change, initOrCopy replaces the held session, and the two flags
                    // ask for the coroutine to be rebuilt and the session error to be read again.
                    if ((intSession == null) || !intSession.equals(session)) {
                        intSession = References.initOrCopy(intSession, session);
                        isTrs.appendFmt(
                                getClass(),
                                trsMethod,
                                "Session was updated. Present: %b",
                                intSession.isPresent());
                        intUpdateSessionError = true;
                        intUpdateSessionPresentCoroutine = true;
                    }
                } finally {
                    // The reference returned by getSession is cleaned up in every case, including
                    // when the comparison or the copy throws.
                    References.cleanup(session);
                }

                intUpdateSession = false;
            }

            // Replacing the coroutine takes two steps. The old one is halted and driven; if it has
            // not finished, the flag stays true and the next run tries again. A new coroutine is
            // created only after the old one is gone, so at most one coroutine is held at a time.
            if (intUpdateSessionPresentCoroutine) {
                if (intSessionPresentCoroutine != null) {
                    intSessionPresentCoroutine.setHalt2();

                    if (intSessionPresentCoroutine.process()) {
                        intSessionPresentCoroutine = null;
                    }
                }

                if (intSessionPresentCoroutine == null) {
                    // With no session present, the coroutine stays null and the flag is still
                    // cleared. The next session change sets the flag again.
                    if (intSession.isPresent()) {
                        intSessionPresentCoroutine =
                                new SessionPresentCoroutine(intSession.get());
                    }

                    intUpdateSessionPresentCoroutine = false;
                }
            }

            // A coroutine that is being halted is driven only by the replacement step above, never
            // here.
            if ((intSessionPresentCoroutine != null) && !intSessionPresentCoroutine.isHalt2()) {
                intSessionPresentCoroutine.processAndAssertRunning();
            }

            // extConfig is derived after the coroutine has run, so flags it set during this run
            // take effect at once. The first matching case wins: no session, then a present
            // session error, then the fetched config (which may itself hold an exception), and
            // otherwise a not-yet-completed exception. For example, a present session with no
            // error whose first fetch is still running gives the last case.
            if ((extConfig == null) || intUpdateConfig) {
                PbExpected<CryVaultItemConfig> newConfig;
                // intSession is non-null here, because the block above reads it whenever it is
                // null.
                if (!intSession.isPresent()) {
                    newConfig = PbExpected.ofException(newConfigUnavailableException(newSessionNotPresentException()));
                } else if ((intSessionPresentCoroutine != null) && intSessionPresentCoroutine.isSessionErrorInitialized() &&
                        intSessionPresentCoroutine.getSessionError().isPresent()) {
                    newConfig = PbExpected.ofException(newConfigUnavailableException(intSessionPresentCoroutine.getSessionError().get()));
                } else if ((intSessionPresentCoroutine != null) && intSessionPresentCoroutine.isVaultConfigInitialized()) {
                    newConfig = intSessionPresentCoroutine.getVaultConfig();
                } else {
                    newConfig =
                            PbExpected.ofException(PbException.newInstance("The vault configuration initialization has not yet been completed."));
                }

                // The signal fires only when the derived value differs from the stored one, so
                // runs with the same outcome notify no one. Asserting the signal and then
                // replacing it makes every registration one-shot.
                if ((extConfig == null) || !newConfig.equals(extConfig)) {
                    extConfig = newConfig;
                    extConfigUpdatedSignal.setAsserted();
                    extConfigUpdatedSignal = Signal.newInstance();
                    isTrs.setProperty("value", extConfig);
                }

                // The flag is cleared only after derivation. A later derivation needs a new
                // request, which the session coroutine and its set coroutines make by setting
                // intUpdateConfig.
                intUpdateConfig = false;
            }
        }

        @Override
        protected void onReleaseImpl() {
            // This undoes the registration made in runImpl (skipped if no run has happened), then
            // drops the references this object holds.
            if (null != intSessionUpdatedSignal) {
                fixSessionEstablisher.removeSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());
            }
            References.cleanup(fixSessionEstablisher);
            References.cleanup(fixLockService);
            References.cleanup(intSession);

            // The base class release runs last, after this class has dropped its own references.
            super.onReleaseImpl();
        }

        /**
         * Create new config unavailable exception.
         *
         * @param cause cause
         * @return new config unavailable exception
         */
        private PbException newConfigUnavailableException(PbException cause) {
            // The cause is kept so callers can see why the config is unavailable: the session
            // error, a fetch failure, or a missing session.
            return PbException.newInstance("Vault configuration is currently unavailable.", cause);
        }

        /**
         * Create new session not present exception.
         *
         * @return new session not present exception
         */
        private PbException newSessionNotPresentException() {
            // Used in two ways: as a direct setConfig failure, and as the cause of an unavailable
            // config.
            return PbException.newInstance("IPC system session unavailable.");
        }

        //--------------------------------------------------------------------------------------------------------------

        /**
         * Session present coroutine.
         */
        private final class SessionPresentCoroutine extends PbNoExceptCoroutine<PbVoid> {
            /**
             * Session.
             */
            private final XzwoSystemSession fixSession;

            /**
             * Refresh timer.
             */
            private final Timer fixRefreshTimer = isTask.newTimer();

            /**
             * Update vault config?
             */
            private boolean intUpdateVaultConfig = true;

            /**
             * Session error updated signal.
             */
            private Signal intSessionErrorUpdatedSignal;
            /**
             * Session error.
             */
            private PbOptional<PbException> intSessionError;

            /**
             * Vault config.
             */
            private PbExpected<CryVaultItemConfig> intVaultConfig;

            /**
             * Refresh timer scheduled?
             */
            private boolean intRefreshTimerScheduled;
            /**
             * Refresh scheduled?
             */
            private boolean intRefreshScheduled;
            /**
             * Get vault config coroutine.
             */
            private GetVaultConfigCoroutine intGetVaultConfigCoroutine;
            /**
             * Pending coroutines.
             */
            private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

            /**
             * Constructor.
             *
             * @param session session
             */
            private SessionPresentCoroutine(XzwoSystemSession session) {
                PbArguments.checkNotNull(session, "session");
                // The session is retained for the coroutine's lifetime and dropped in releaseImpl,
                // once no pending request can use it.
                fixSession = References.retain(session);
            }

            /**
             * Is vault config initialized?
             *
             * @return true or false
             */
            public boolean isVaultConfigInitialized() {
                // Null until the first fetch ends with a config or a failure. A halted fetch
                // leaves it null.
                return intVaultConfig != null;
            }

            /**
             * Get vault config.
             *
             * @return vault config
             */
            public PbExpected<CryVaultItemConfig> getVaultConfig() {
                // Throws NoSuchElementException before the first fetch ends, so runImpl checks
                // isVaultConfigInitialized first.
                if (intVaultConfig == null) {
                    throw new NoSuchElementException();
                }
                return intVaultConfig;
            }

            /**
             * Is session error initialized?
             *
             * @return true or false
             */
            public boolean isSessionErrorInitialized() {
                // Null until processImpl has read the session error once.
                return intSessionError != null;
            }

            /**
             * Get session error.
             *
             * @return optional session error
             */
            public PbOptional<PbException> getSessionError() {
                // Throws NoSuchElementException before the first read, so runImpl checks
                // isSessionErrorInitialized first.
                if (intSessionError == null) {
                    throw new NoSuchElementException();
                }
                return intSessionError;
            }

            /**
             * Set config.
             *
             * @param lockIdentifier write access lock
             * @param config         config
             * @return call result
             */
            public PbFutureResult<PbVoid, PbException> setConfig(PbOptional<PbIdentifier> lockIdentifier, CryVaultItemConfig config) {
                // Takes Imp's monitor and checks Imp's released state, as the Imp methods do,
                // before it touches the pending list.
                synchronized (Imp.this.isMonitor) {
                    Imp.this.checkReleased();

                    // The same future is handed to the set coroutine, which completes it with
                    // success, failure, or an abort message.
                    SimpleFutureResult<PbVoid, PbException> result =
                            SimpleFutureResult.newInstance();

                    // A caller that already holds the lock passes its identifier, and the write
                    // runs under it directly. Without one, a LockAcquireCoroutine first takes the
                    // lock with standard priority and enforce set, then builds the set coroutine
                    // from the identifier it obtained.
                    if (lockIdentifier.isPresent()) {
                        intPendingCoroutines.add(new SetVaultConfigCoroutine(result, lockIdentifier.get(), fixSession, config));
                    } else {
                        LockPriority lockPriority = LockPriority.STANDARD;
                        boolean lockEnforce = true;
                        intPendingCoroutines.add(
                                LockAcquireCoroutine.newInstance(
                                        isTrs,
                                        isTask,
                                        fixLockService,
                                        lockPriority,
                                        lockEnforce,
                                        innerLockidentifier -> new SetVaultConfigCoroutine(result, innerLockidentifier, fixSession, config)));
                    }

                    // Wakes the task, so that runImpl drives this coroutine and its pending list
                    // picks up the new request.
                    isTask.schedule();

                    return result;
                }
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                // The session error signal follows the same one-shot pattern as the session signal
                // in runImpl. A fresh signal is armed whenever the last one was asserted, and the
                // error is read again.
                if ((intSessionErrorUpdatedSignal == null) || intSessionErrorUpdatedSignal.isAsserted()) {
                    intSessionErrorUpdatedSignal =
                            Signal.newInstance();
                    intSessionErrorUpdatedSignal.addSignalable(isTask.asSignalable());
                    fixSession.addErrorSignalable(intSessionErrorUpdatedSignal.asSignalable());

                    intUpdateSessionError = true;
                }

                // Every re-read asks runImpl for a new derivation, even when the error is
                // unchanged. Only the trace property waits for a real change.
                if ((intSessionError == null) || intUpdateSessionError) {
                    PbOptional<PbException> newSessionError = fixSession.getError();
                    if ((intSessionError == null) || !intSessionError.equals(newSessionError)) {
                        intSessionError = newSessionError;
                        isTrs.setProperty("sessionError", intSessionError);
                    }

                    intUpdateConfig = true;

                    intUpdateSessionError = false;
                }

                // The timer counts as expired when this coroutine scheduled it and it is no longer
                // scheduled. Expiry is turned into a pending refresh here rather than starting a
                // fetch directly.
                if (intRefreshTimerScheduled && !fixRefreshTimer.isScheduled()) {
                    isTrs.append(getClass(), trsMethod, "Refresh timer expired.");

                    intRefreshScheduled = true;
                    intRefreshTimerScheduled = false;
                }

                // A refresh waits until no set request is queued, and while a fetch is in progress
                // the method returns before processOneByOne. Fetches and writes therefore do not
                // overlap. For example, if the timer expires during a set, intRefreshScheduled
                // stays true until the list empties, and the check at the end of this method then
                // schedules the task so that the fetch starts.
                if (intRefreshScheduled && intPendingCoroutines.isEmpty()) {
                    intUpdateVaultConfig = true;
                    intRefreshScheduled = false;
                }

                // A fetch runs at start and on each refresh. Starting one unschedules the refresh
                // timer so that it cannot expire mid-fetch. The timer is scheduled again for 20
                // seconds once a config or a failure is stored.
                if ((intVaultConfig == null) || intUpdateVaultConfig) {
                    if (intGetVaultConfigCoroutine == null) {
                        intGetVaultConfigCoroutine = new GetVaultConfigCoroutine(fixSession);
                        fixRefreshTimer.unschedule();
                        intRefreshTimerScheduled = false;
                    }
                    // On halt, the fetch is told to abort and is then driven to its end.
                    if (extHalt2) {
                        intGetVaultConfigCoroutine.setHalt2();
                    }

                    // While the fetch is in progress, this returns early. Queued set requests are
                    // not driven, and the halt check below is not reached.
                    if (!intGetVaultConfigCoroutine.process()) {
                        return;
                    }

                    // A failed fetch is stored as an unavailable-config exception and the timer
                    // still starts, so a failure is retried after 20 seconds. A halted fetch
                    // stores nothing. In every case, finally clears the coroutine so the next
                    // fetch starts fresh.
                    try {
                        intVaultConfig = PbExpected.of(intGetVaultConfigCoroutine.getResult());
                    } catch (PbHaltException e) {
                        setHaltException();
                        return;
                    } catch (PbException e) {
                        intVaultConfig = PbExpected.ofException(newConfigUnavailableException(e));
                    } finally {
                        intGetVaultConfigCoroutine = null;
                    }

                    fixRefreshTimer.schedule(20, TimeUnit.SECONDS);
                    intRefreshTimerScheduled = true;
                    isTrs.append(getClass(), trsMethod, "Refresh timer scheduled.");

                    // Asks runImpl to derive extConfig again from the new value.
                    intUpdateConfig = true;

                    intUpdateVaultConfig = false;
                }

                // The pending list is driven only after the fetch step has ended, so set requests
                // never start before the first fetch has a result or a failure.
                intPendingCoroutines.processOneByOne();

                // On halt, the coroutine ends with a halt exception after the pending list was
                // driven once. releaseImpl then halts and drains that list.
                if (extHalt2) {
                    setHaltException();
                    return;
                }

                // When a refresh is waiting and the last set request has just finished, the task
                // is scheduled again so the next run reaches the refresh check above.
                if (intRefreshScheduled && intPendingCoroutines.isEmpty()) {
                    isTask.schedule();
                }
            }

            @Override
            protected boolean releaseImpl() {
                // Pending requests are told to halt and are driven. While any of them is
                // unfinished, this returns false before anything is unregistered or dropped, so
                // the session and the timer stay in use.
                intPendingCoroutines.setHalt2();

                if (!intPendingCoroutines.processAll()) {
                    return false;
                }

                // Undoes both halves of the registration made in processImpl: the task on the
                // signal, and the signal on the session.
                if (intSessionErrorUpdatedSignal != null) {
                    intSessionErrorUpdatedSignal.removeSignalable(isTask.asSignalable());
                    fixSession.removeErrorSignalable(intSessionErrorUpdatedSignal.asSignalable());
                }

                // The session and the refresh timer are dropped only after the pending list has
                // finished.
                References.cleanup(fixSession);
                References.cleanup(fixRefreshTimer);

                return true;
            }

            //----------------------------------------------------------------------------------------------------------

            /**
             * Get vault config coroutine.
             */
            private final class GetVaultConfigCoroutine extends Coroutine<CryVaultItemConfig> {
                /**
                 * Session.
                 */
                private final XzwoSystemSession fixSession;

                /**
                 * Vault config result.
                 */
                private PbFutureResult<CryVaultItemTable, PbException> intVaultConfigResult;

                /**
                 * Constructor.
                 *
                 * @param session session
                 */
                private GetVaultConfigCoroutine(XzwoSystemSession session) {
                    PbArguments.checkNotNull(session, "session");
                    // Holds its own retained reference to the session, dropped in releaseImpl.
                    fixSession = References.retain(session);
                }

                @Override
                protected void processImpl() {
                    String trsMethod = "processImpl";

                    try {
                        // The IPC call is made only on the first pass; later passes only check the
                        // stored future. Registering the task on its end makes the reply wake the
                        // task.
                        if (intVaultConfigResult == null) {
                            isTrs.append(getClass(), trsMethod, "Getting vault config...");

                            intVaultConfigResult = fixSession.cryipc().vaultConfig();
                            intVaultConfigResult.addEndSignalable(isTask.asSignalable());
                        }
                        // A halt aborts only while the reply is outstanding. A reply that has
                        // already arrived is still turned into a result.
                        if (!intVaultConfigResult.isEnd()) {
                            if (extHalt2) {
                                isTrs.append(getClass(), trsMethod, "Getting vault config aborted.");
                                throw PbHaltException.newInstance();
                            }

                            return;
                        }

                        CryVaultItemConfig config;
                        try {
                            // A PbException from get() or from building the config is wrapped with
                            // a fixed message and marked as notable in the trace.
                            config = CryVaultItemConfig.Builder.newInstance().setItems(intVaultConfigResult.get()).build();
                        } catch (PbException e) {
                            var errorMsg = "Getting vault config failed.";
                            isTrs.appendNotable(getClass(), trsMethod, errorMsg);
                            throw PbException.newInstance(errorMsg, e);
                        }

                        isTrs.append(getClass(), trsMethod, "Getting vault config successful.");
                        setResult(config);
                    } catch (PbHaltException e) {
                        // A halt ends this coroutine as halted and any other failure as an
                        // exception. The caller maps these to setHaltException and to an
                        // unavailable config.
                        setHaltException();
                    } catch (PbException e) {
                        setException(e);
                    }
                }

                @Override
                protected boolean releaseImpl() {
                    if (intVaultConfigResult != null) {
                        // Removing the end signalable stops the future from waking the task after
                        // this coroutine is gone.
                        intVaultConfigResult.removeEndSignalable(isTask.asSignalable());
                    }
                    References.cleanup(fixSession);
                    return true;
                }
            }

            /**
             * Set vault config coroutine.
             */
            private final class SetVaultConfigCoroutine extends PbNoExceptCoroutine<PbVoid> {
                /**
                 * Result.
                 */
                private final SimpleFutureResult<PbVoid, PbException> fixResult;
                /**
                 * Lock identifier.
                 */
                private final PbIdentifier fixLockIdentifier;
                /**
                 * Session.
                 */
                private final XzwoSystemSession fixSession;
                /**
                 * Config.
                 */
                private final CryVaultItemConfig fixConfig;

                /**
                 * Vault set config done?
                 */
                private boolean intVaultSetConfigDone;
                /**
                 * Vault set config result.
                 */
                private PbFutureResult<PbVoid, PbException> intVaultSetConfigResult;
                /**
                 * Write access?
                 */
                private boolean intWriteAccess;
                /**
                 * Save vault item coroutine.
                 */
                private SaveVaultCoroutine intSaveVaultItemCoroutine;

                /**
                 * Constructor.
                 *
                 * @param result         result
                 * @param lockIdentifier lock identifier
                 * @param session        session
                 * @param config         config
                 */
                private SetVaultConfigCoroutine(SimpleFutureResult<PbVoid, PbException> result, PbIdentifier lockIdentifier,
                                                XzwoSystemSession session, CryVaultItemConfig config) {
                    // All four arguments must be non-null. The session is retained, while result
                    // and config are held as given.
                    PbArguments.checkNotNull(result, "result");
                    PbArguments.checkNotNull(lockIdentifier, "lockIdentifier");
                    PbArguments.checkNotNull(session, "session");
                    PbArguments.checkNotNull(config, "config");

                    fixResult = result;
                    fixLockIdentifier = lockIdentifier;
                    fixSession = References.retain(session);
                    fixConfig = config;
                }

                @Override
                protected void processImpl() {
                    String trsMethod = "processImpl";

                    try {
                        // The set step is skipped once it is done, so later passes only drive the
                        // save. One request never sends its config twice.
                        if (!intVaultSetConfigDone) {
                            if (intVaultSetConfigResult == null) {
                                // Write access begins on the first pass, before the IPC call.
                                // intWriteAccess records this so that releaseImpl ends write
                                // access only if it was begun.
                                fixLockService.beginWriteAccess(fixLockIdentifier);
                                intWriteAccess = true;

                                // The config is stored in tracing form and attached to the trace
                                // before it is sent.
                                isTrs.appendBuffer(
                                        getClass(),
                                        trsMethod,
                                        "Setting vault config...",
                                        fixConfig.store(PbStoreOptions.TRACING_INSTANCE),
                                        false);

                                intVaultSetConfigResult = fixSession.cryipc().vaultSetConfig(fixConfig.getItems());
                                intVaultSetConfigResult.addEndSignalable(isTask.asSignalable());
                            }
                            // While the reply is pending, a halt aborts the request. Otherwise the
                            // pass returns, and the end signalable wakes the task later.
                            if (!intVaultSetConfigResult.isEnd()) {
                                if (extHalt2) {
                                    isTrs.append(getClass(), trsMethod, "Setting vault config aborted.");
                                    throw PbHaltException.newInstance();
                                }

                                return;
                            }
                            try {
                                // get() surfaces the set failure, which is wrapped with a fixed
                                // message and marked as notable.
                                intVaultSetConfigResult.get();
                            } catch (PbException e) {
                                var errorMsg = "Setting vault config failed.";
                                isTrs.appendNotable(getClass(), trsMethod, errorMsg);
                                throw PbException.newInstance(errorMsg, e);
                            }

                            isTrs.append(getClass(), trsMethod, "Setting vault config successful.");
                            intVaultSetConfigDone = true;
                        }

                        // Saving starts only after the set has succeeded; a set failure jumps to
                        // the catch below without saving.
                        if (intSaveVaultItemCoroutine == null) {
                            intSaveVaultItemCoroutine = new SaveVaultCoroutine(fixSession);
                        }
                        // On halt, the save is told to abort and is still driven until it ends.
                        if (extHalt2) {
                            intSaveVaultItemCoroutine.setHalt2();
                        }

                        // Returns until the save coroutine has finished. getResult then surfaces
                        // its failure or halt as the exceptions caught below.
                        if (!intSaveVaultItemCoroutine.process()) {
                            return;
                        }

                        intSaveVaultItemCoroutine.getResult();

                        // After a successful save, the new config becomes the cached one directly,
                        // without waiting for the next refresh, and runImpl is asked to publish
                        // it.
                        intVaultConfig = PbExpected.of(fixConfig);
                        intUpdateConfig = true;

                        fixResult.set(PbVoid.getInstance());
                        setResult(PbVoid.getInstance());
                    } catch (PbHaltException e) {
                        // On halt, the caller's future fails with an abort message, while this
                        // coroutine itself ends halted.
                        fixResult.setException(PbException.newInstance("Setting and saving vault config aborted."));
                        setHaltException();
                    } catch (PbException e) {
                        // On failure, only the caller's future carries the error. This coroutine
                        // ends with a normal result, so the pending list treats it as finished,
                        // and the next request still runs.
                        fixResult.setException(PbException.newInstance("Setting and saving vault config failed.", e));
                        setResult(PbVoid.getInstance());
                    }
                }

                @Override
                protected boolean releaseImpl() {
                    // Write access is ended on release, not on success. It therefore covers the
                    // save as well as the set, and it is also ended after a failure or a halt.
                    if (intWriteAccess) {
                        fixLockService.endWriteAccess(fixLockIdentifier);
                    }
                    if (intVaultSetConfigResult != null) {
                        // Removing the end signalable stops a late reply from waking the task for
                        // a coroutine that is gone.
                        intVaultSetConfigResult.removeEndSignalable(isTask.asSignalable());
                    }
                    References.cleanup(fixSession);
                    return true;
                }
            }

            /**
             * Save vault coroutine.
             */
            private final class SaveVaultCoroutine extends Coroutine<PbVoid> {
                /**
                 * Session.
                 */
                private final XzwoSystemSession fixSession;

                /**
                 * Vault save result.
                 */
                private PbFutureResult<PbVoid, PbException> intVaultSaveResult;

                /**
                 * Constructor.
                 *
                 * @param session session
                 */
                private SaveVaultCoroutine(XzwoSystemSession session) {
                    PbArguments.checkNotNull(session, "session");
                    // Holds its own retained reference to the session, dropped in releaseImpl.
                    fixSession = References.retain(session);
                }

                @Override
                protected void processImpl() {
                    String trsMethod = "processImpl";

                    try {
                        // Follows the same single-call pattern as the fetch: the save request is
                        // sent on the first pass, and later passes check the stored future.
                        if (intVaultSaveResult == null) {
                            isTrs.append(getClass(), trsMethod, "Saving vault...");

                            intVaultSaveResult = fixSession.cryipc().vaultSave();
                            intVaultSaveResult.addEndSignalable(isTask.asSignalable());
                        }
                        // A halt aborts only while the save reply is outstanding. A reply that has
                        // already arrived is still evaluated.
                        if (!intVaultSaveResult.isEnd()) {
                            if (extHalt2) {
                                isTrs.append(getClass(), trsMethod, "Saving vault aborted.");
                                throw PbHaltException.newInstance();
                            }

                            return;
                        }

                        try {
                            // get() surfaces the save failure, which is wrapped with a fixed
                            // message and marked as notable.
                            intVaultSaveResult.get();
                        } catch (PbException e) {
                            var errorMsg = "Saving vault failed.";
                            isTrs.appendNotable(getClass(), trsMethod, errorMsg);
                            throw PbException.newInstance(errorMsg, e);
                        }

                        isTrs.append(getClass(), trsMethod, "Saving vault successful.");
                        setResult(PbVoid.getInstance());
                    } catch (PbHaltException e) {
                        // A halt ends this coroutine as halted and any other failure as an
                        // exception. The set coroutine reads these through getResult.
                        setHaltException();
                    } catch (PbException e) {
                        setException(e);
                    }
                }

                @Override
                protected boolean releaseImpl() {
                    if (intVaultSaveResult != null) {
                        // Removing the end signalable stops the future from waking the task after
                        // this coroutine is gone.
                        intVaultSaveResult.removeEndSignalable(isTask.asSignalable());
                    }
                    References.cleanup(fixSession);
                    return true;
                }
            }
        }
    }
}
