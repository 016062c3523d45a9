package de.galberex.xzwo_system.cry;

import de.galberex.cry.vault.CryVaultItem;
import de.galberex.cry.vault.CryVaultItemConfig;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFutureResult;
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
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.lock.LockAcquireCoroutine;
import de.galberex.xzwo_system.lock.LockLowLevelLock;
import de.galberex.xzwo_system.lock.LockOwner;
import de.galberex.xzwo_system.lock.LockPriority;
import de.galberex.xzwo_system.lock.LockService;
import de.galberex.xzwo_system.lock.LockUsingService;

/**
 * A cry vault item service provides access to the state of a single cry vault item in a cry vault
 * config service.
 */
public final class CryVaultItemService extends AsyncHaltTaskTemplate implements LockUsingService {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CryVaultItemService.class);

    /**
     * The service owns a lock service built on lowLevelLock, while config writes go through
     * lowLevelLockIdentifier, so callers hold this item's lock and the shared config lock is used
     * only inside a write.
     */
    public static CryVaultItemService newInstance(CryVaultConfigService vaultConfigService, PbIdentifier identifier, LockLowLevelLock lowLevelLock, PbIdentifier lowLevelLockIdentifier, TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(vaultConfigService, identifier, lowLevelLock, lowLevelLockIdentifier, anchorFactory);
        try {
            return new CryVaultItemService(imp);
        } finally {
            // The constructor has taken its own reference to imp, so the reference created here is
            // dropped in every case, including when the constructor throws.
            References.cleanup(imp);
        }
    }

    private CryVaultItemService(Imp imp) {
        super(SORT, imp);
    }

    @Override
    public boolean isLockOwner(PbIdentifier lockIdentifier) {
        // Every public call checks for release under the monitor before delegating, so calls after
        // release fail instead of reaching released internals.
        synchronized (isMonitor) {
            checkReleased();
            return imp().isLockOwner(lockIdentifier);
        }
    }

    /**
     * @return The lock service owner if available.
     */
    @Override
    public PbOptional<LockOwner> getLockOwner() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getLockOwner();
        }
    }

    /**
     * Adds a signalable that is notified when the lock owner is updated.
     *
     * @param signalable The signalable.
     */
    @Override
    public void addLockOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addLockOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a signalable that is notified when the lock owner is updated.
     *
     * @param signalable The signalable.
     */
    @Override
    public void removeLockOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeLockOwnerUpdatedSignalable(signalable);
        }
    }

    /**
     * Checks if the lock with the specified lock priority and lock enforce flag can potentially be acquired at the time
     * the method is called. Since other parties could potentially acquire the lock, acquiring the lock is not guaranteed
     * to be successful.
     *
     * @param lockPriority The lock priority of the lock.
     * @param lockEnforce  The lock enforce flag of the lock.
     * @return True if the lock with the specified lock priority and lock enforce flag can potentially be acquired at the
     * time the method is called, false otherwise.
     */
    @Override
    public boolean isLockAcquirable(LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isLockAcquirable(lockPriority, lockEnforce);
        }
    }

    /**
     * Tries to acquire the lock with the specified lock priority and lock enforce flag and with the specified lock identifier.
     *
     * @param lockIdentifier The lock identifier.
     * @param lockPriority   The lock priority of the lock.
     * @param lockEnforce    The lock enforce flag of the lock.
     * @return The future result.
     */
    @Override
    public PbFutureResult<PbVoid, PbException> acquireLock(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().acquireLock(lockIdentifier, lockPriority, lockEnforce);
        }
    }

    /**
     * Tries to acquire the lock with the specified lock priority and lock enforce flag and with the specified lock identifier,
     * waiting for access to the lock.
     *
     * @param lockIdentifier The lock identifier.
     * @param lockPriority   The lock priority of the lock.
     * @param lockEnforce    The lock enforce flag of the lock.
     * @return The future result.
     */
    @Override
    public PbFutureResult<PbVoid, PbException> acquireLockWait(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().acquireLockWait(lockIdentifier, lockPriority, lockEnforce);
        }
    }

    /**
     * Releases the lock with the specified lock identifier.
     *
     * @param lockIdentifier The lock identifier.
     * @return The result reported by the lock service.
     */
    @Override
    public boolean releaseLock(PbIdentifier lockIdentifier) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().releaseLock(lockIdentifier);
        }
    }

    /**
     * @return The vault item if available.
     */
    public PbExpected<PbOptional<? extends CryVaultItem>> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * Sets or removes the vault item. If no lock identifier is given, a standard, enforced lock is acquired
     * before the value is set.
     *
     * @param lockIdentifier An existing lock identifier, or an empty optional to acquire the lock on its own.
     * @param value          The value to set, or an empty optional to remove the item.
     * @return The future result.
     */
    public PbFutureResult<PbVoid, PbException> setValue(PbOptional<PbIdentifier> lockIdentifier, PbOptional<? extends CryVaultItem> value) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().setValue(lockIdentifier, value);
        }
    }

    /**
     * Adds a signalable that is notified when the value is updated.
     *
     * @param signalable The signalable.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a signalable that is notified when the value is updated.
     *
     * @param signalable The signalable.
     */
    public void removeValueUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        private final CryVaultConfigService fixVaultConfigService;
        private final PbIdentifier fixIdentifier;
        private LockService fixLockService;
        private final PbIdentifier fixLowLevelLockIdentifier;

        private Signal intConfigUpdatedSignal;
        private boolean intUpdateConfig;
        private PbExpected<CryVaultItemConfig> intConfig;
        private boolean intUpdateValue;
        private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

        private PbExpected<PbOptional<? extends CryVaultItem>> extValue;
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(CryVaultConfigService vaultConfigService, PbIdentifier identifier, LockLowLevelLock lowLevelLock, PbIdentifier lowLevelLockIdentifier, TraceAnchorFactory anchorFactory) {
            super(SORT, CryVaultItemService.class, anchorFactory);

            PbArguments.checkNotNull(vaultConfigService, "vaultConfigService");
            PbArguments.checkNotNull(identifier, "identifier");

            fixVaultConfigService = References.retain(vaultConfigService);
            fixVaultConfigService.completeAnchor(isTrs.parentAnchorFactory());
            fixIdentifier = identifier;
            fixLockService = LockService.newInstance("", lowLevelLock, isTrs.parentAnchorFactory());
            fixLowLevelLockIdentifier = lowLevelLockIdentifier;
            isTrs.setProperty("identifier", fixIdentifier);
        }

        public boolean isLockOwner(PbIdentifier lockIdentifier) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.isOwner(lockIdentifier);
            }
        }

        public PbOptional<LockOwner> getLockOwner() {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.getOwner();
            }
        }

        public void addLockOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixLockService.addOwnerUpdatedSignalable(signalable);
            }
        }

        public void removeLockOwnerUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixLockService.removeOwnerUpdatedSignalable(signalable);
            }
        }

        public boolean isLockAcquirable(LockPriority lockPriority, boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.isAcquirable(lockPriority, lockEnforce);
            }
        }

        public PbFutureResult<PbVoid, PbException> acquireLock(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.acquire(lockIdentifier, lockPriority, lockEnforce);
            }
        }

        public PbFutureResult<PbVoid, PbException> acquireLockWait(PbIdentifier lockIdentifier, LockPriority lockPriority, boolean lockEnforce) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.acquireWait(lockIdentifier, lockPriority, lockEnforce);
            }
        }

        public boolean releaseLock(PbIdentifier lockIdentifier) {
            synchronized (isMonitor) {
                checkReleased();
                return fixLockService.release(lockIdentifier);
            }
        }

        public PbExpected<PbOptional<? extends CryVaultItem>> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        /**
         * The returned result ends only when the queued coroutine finishes, fails or is aborted.
         * Nothing is written on the calling thread; the task is scheduled to do the work.
         */
        public PbFutureResult<PbVoid, PbException> setValue(PbOptional<PbIdentifier> lockIdentifier, PbOptional<? extends CryVaultItem> value) {
            synchronized (isMonitor) {
                checkReleased();

                SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();

                // A caller-supplied lock identifier is used as is, so the caller must already hold
                // that lock. Otherwise a standard, enforced lock is acquired first and then handed
                // to the write.
                if (lockIdentifier.isPresent()) {
                    intPendingCoroutines.add(new SetValueCoroutine(result, lockIdentifier.get(), value));
                } else {
                    LockPriority lockPriority = LockPriority.STANDARD;
                    boolean lockEnforce = true;
                    intPendingCoroutines.add(LockAcquireCoroutine.newInstance(isTrs, isTask, fixLockService, lockPriority, lockEnforce,
                            innerLockidentifier -> new SetValueCoroutine(result, innerLockidentifier, value))); // acquire lock on our own
                }

                // Scheduling is needed even when the task is idle, because queued coroutines only
                // run from runImpl.
                isTask.schedule();

                return result;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Starting runs the same pass as a signal, so the config subscription and the first
            // value are set up immediately.
            runImpl();
        }

        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";

            // While halting, no config or value refresh happens. Pending writes are told to halt
            // and drained first, and the task halts only once the list reports it is done. If
            // writes are still running, the method returns and waits to be signalled again.
            if (extHalt) {
                // process pending coroutines until halt
                if (!intPendingCoroutines.isEmpty()) {
                    intPendingCoroutines.setHalt2();
                    if (!intPendingCoroutines.processOneByOne()) {
                        return;
                    }
                }
                haltTask();
                return;
            } else {
                // allow processing pending coroutines
                intPendingCoroutines.processOneByOne();
            }

            // An asserted signal fires only once, so a fresh one is created and registered after
            // each update to keep receiving later config changes. A null signal means this is the
            // first pass.
            if (intConfigUpdatedSignal == null || intConfigUpdatedSignal.isAsserted()) {
                intConfigUpdatedSignal = Signal.newInstance();
                intConfigUpdatedSignal.addSignalable(isTask.asSignalable());
                fixVaultConfigService.addConfigUpdatedSignalable(intConfigUpdatedSignal.asSignalable());

                intUpdateConfig = true;
            }

            // The value is recomputed after every config signal even when the config compares
            // equal, since intUpdateValue is set unconditionally here.
            if (intConfig == null || intUpdateConfig) {
                PbExpected<CryVaultItemConfig> newConfig = fixVaultConfigService.getConfig();

                if (intConfig == null || !intConfig.equals(newConfig)) {
                    intConfig = newConfig;
                    isTrs.append(getClass(), trsMethod, "Config updated.");
                }

                intUpdateValue = true;
                intUpdateConfig = false;
            }

            // An unavailable config turns into an unavailable value that wraps its cause. A
            // missing item in an available config gives an empty optional rather than an error.
            if (extValue == null || intUpdateValue) {
                PbExpected<PbOptional<? extends CryVaultItem>> newValue;
                if (intConfig.isPresent()) {
                    final CryVaultItemTable items = intConfig.get().getItems();
                    newValue = PbExpected.of(items.get(fixIdentifier));
                } else {
                    newValue = PbExpected.ofException(newValueUnavailableException(intConfig.getException()));
                }

                // Listeners are notified only on a real change. The asserted signal is swapped for
                // a new one, so each registration receives one notification and must add itself
                // again to hear about later changes.
                if (extValue == null || !newValue.equals(extValue)) {
                    extValue = newValue;
                    extValueUpdatedSignal.setAsserted();
                    extValueUpdatedSignal = Signal.newInstance();
                    isTrs.setProperty("value", extValue);
                }

                intUpdateValue = false;
            }
        }

        @Override
        protected void onReleaseImpl() {
            // The config service and lock service references taken at construction are dropped
            // before the base release.
            References.cleanup(fixVaultConfigService);
            References.cleanup(fixLockService);
            super.onReleaseImpl();
        }

        private PbException newValueUnavailableException(PbException cause) {
            return PbException.newInstance("Vault item is currently unavailable.", cause);
        }

        /**
         * Writes the whole config with this item added, replaced or removed, and resumes on each
         * task pass until the asynchronous config write ends.
         */
        private final class SetValueCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final SimpleFutureResult<PbVoid, PbException> fixResult;
            private final PbIdentifier fixLockIdentifier;
            private final PbOptional<? extends CryVaultItem> fixValue;

            private CryVaultItemConfig intNewConfig;
            private PbFutureResult<PbVoid, PbException> intSetConfigResult;
            private boolean intWriteAccess;

            private SetValueCoroutine(SimpleFutureResult<PbVoid, PbException> result, PbIdentifier lockIdentifier, PbOptional<? extends CryVaultItem> value) {
                PbArguments.checkNotNull(result, "result");
                PbArguments.checkNotNull(lockIdentifier, "lockIdentifier");
                PbArguments.checkNotNull(value, "value");
                fixResult = result;
                fixLockIdentifier = lockIdentifier;
                fixValue = value;
            }

            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                try {
                    // The new config is built once from the config current at the first pass.
                    // Later passes reuse it even if the config has changed since then.
                    if (intNewConfig == null) {
                        // intConfig.get() throws when the config is unavailable, which the catch
                        // below reports as a failed write.
                        if (intConfig == null) {
                            intConfig = fixVaultConfigService.getConfig();
                        }
                        CryVaultItemTable.Builder newItems = intConfig.get().getItems().newBuilder();

                        if (fixValue.isPresent()) {
                            newItems.add(fixValue.get());
                        } else {
                            newItems.remove(fixIdentifier);
                        }

                        intNewConfig = intConfig.get().newBuilder().setItems(newItems.build()).build();
                    }

                    if (intSetConfigResult == null) {
                        // Write access begins at most once per coroutine and is ended in
                        // releaseImpl, whatever the outcome.
                        fixLockService.beginWriteAccess(fixLockIdentifier);
                        intWriteAccess = true;

                        if (fixValue.isPresent()) {
                            isTrs.appendBuffer(getClass(), trsMethod, "Setting value... Present: true", fixValue.get().store(PbStoreOptions.TRACING_INSTANCE), false);
                        } else {
                            isTrs.append(getClass(), trsMethod, "Setting value... Present: false");
                        }

                        // set the config asynchronously using the low level lock identifier
                        intSetConfigResult = fixVaultConfigService.setConfig(PbOptional.of(fixLowLevelLockIdentifier), intNewConfig);

                        intSetConfigResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intSetConfigResult.isEnd()) {
                        // If halting starts while the write is still in flight, the coroutine is
                        // marked halted instead of waiting for the result.
                        if (extHalt2) {
                            setHaltException();
                        }
                        return;
                    }

                    // Rethrows the config write's failure, so local state is updated only after a
                    // successful write.
                    intSetConfigResult.get();

                    // The written config is taken locally right away and the value is marked for
                    // recomputation in the next pass, without waiting for the config update
                    // signal.
                    intConfig = PbExpected.of(intNewConfig);
                    intUpdateValue = true;

                    isTrs.append(getClass(), trsMethod, "Setting value successful.");
                    fixResult.set(PbVoid.getInstance());
                } catch (PbException e) {
                    fixResult.setException(PbException.newInstance("Setting value failed.", e));
                }

                // The coroutine itself always completes normally. Failures are reported only
                // through fixResult.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                String trsMethod = "releaseImpl";

                if (intWriteAccess) {
                    fixLockService.endWriteAccess(fixLockIdentifier);
                }

                // An unfinished write is unsubscribed so it cannot signal the task after this
                // coroutine is gone.
                if (intSetConfigResult != null && !intSetConfigResult.isEnd()) {
                    isTrs.append(getClass(), trsMethod, "Setting value aborted.");
                    intSetConfigResult.removeEndSignalable(isTask.asSignalable());
                }

                // Guarantees the caller's result always ends, even when the coroutine is released
                // before finishing.
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbException.newInstance("Setting value aborted."));
                }

                return true;
            }
        }
    }
}
