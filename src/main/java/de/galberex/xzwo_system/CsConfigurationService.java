/*
 * Exposes the content of a configuration store service as a restored, updated configuration value,
 * and forwards set, save and set-and-save requests back to that store. The public shell and its
 * value facade lock a shared monitor, check for release and delegate each call to a private Imp
 * that runs as an async task. On each run the task advances pending write operations and its state
 * machine: it waits for the store service's startup, then rereads the store's value, publishes it
 * and asserts the startup-completed signal. Write requests need the exclusive-access token, become
 * pending operations that call the store at once, and finish later when the store's futures end. A
 * successful save offers an event describing the last requested set to every registered queue.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.base.MissingContextDataException;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.base.UnavailableException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Public handle whose methods all lock the monitor shared with its Imp and call checkReleased
 * before delegating, so calls on a released service fail instead of reaching the Imp.
 */
public final class CsConfigurationService extends AsyncHaltTaskTemplate {

    // -----------------------------------------------------------------------------------------------------------------
    // SORT
    // -----------------------------------------------------------------------------------------------------------------

    /** The SORT of {@link CsConfigurationService}. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                         CsConfigurationService.class);

    /**
     * Built once in the constructor around the Imp's value facade; value() returns it without
     * locking, and each facade method does its own release check.
     */
    private ValueFacade fixValue;

    // -----------------------------------------------------------------------------------------------------------------
    // METHODS
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Creates and returns a new {@link CsConfigurationService}.
     *
     * @param product the product
     * @param csConfigurationStoreService the csConfigurationStoreService
     * @param options the options
     * @param anchorFactory the anchorFactory
     * @return a new {@link CsConfigurationService}
     */
    public static CsConfigurationService newInstance(final XzwoProduct product,
                                                     final CsConfigurationStoreService csConfigurationStoreService,
                                                     final CsConfigurationServiceOptions options,
                                                     final TraceAnchorFactory anchorFactory) {
        // The Imp is created first because the superclass constructor and the value facade both
        // need it.
        final Imp imp = new Imp(product, csConfigurationStoreService, options, anchorFactory);
        try {
            return new CsConfigurationService(imp);
        }
        finally {
            // Runs whether the constructor returns or throws, so this method gives up the
            // reference it created with new Imp on both paths; the service keeps whatever the
            // superclass constructor took.
            References.cleanup(imp);
        }
    }

    /**
     * Constructor.
     *
     * @param imp the imp
     */
    private CsConfigurationService(final Imp imp) {
        super(SORT, imp);
        // Passing the same monitor makes value-facade calls serialize with the service's own
        // getters and with the Imp's task-side code.
        this.fixValue = new ValueFacade(this, this.isMonitor, imp.value());
    }

    /**
     * The accessors below follow one pattern: lock, checkReleased, then forward to the Imp, which
     * locks the same monitor again and repeats the check.
     */
    public XzwoProduct getProduct() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().getProduct();
        }
    }

    public CsConfigurationVariant getVariant() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().getVariant();
        }
    }

    public CsConfigurationServiceOptions getOptions() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().getOptions();
        }
    }

    /**
     * Returns true only if the options were replaced; the Imp compares with equals and leaves the
     * stored options alone when they are equal.
     */
    public boolean setOptions(final CsConfigurationServiceOptions options) {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().setOptions(options);
        }
    }

    /**
     * Becomes true after the update state has read the store at least once, even if that read
     * found no value.
     */
    public boolean isStartupCompleted() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp().addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(final Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.imp().removeStartupCompletedSignalable(signalable);
        }
    }

    /**
     * The session comes straight from the wrapped store service; this class adds only the lock and
     * release check.
     */
    public PbOptional<XzwoSystemSession> getSession() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.imp().getSession();
        }
    }

    public ValueFacade value() {
        return this.fixValue;
    }

    /**
     * The superclass holds the Imp under its own type; the cast through Object narrows it back to
     * this class's Imp.
     */
    private Imp imp() {
        return (Imp) (Object) this.imp;
    }

    /**
     * Value.
     */
    public static final class ValueFacade extends DeferredExclusiveAccessFacadeImpl<CsConfigurationService, Imp.ValueFacadeImp> {

        /**
         * Shares the service's monitor so that facade calls and service calls cannot interleave.
         */
        protected ValueFacade(final CsConfigurationService delegate, final Object delegateMonitor, final CsConfigurationService.Imp.ValueFacadeImp imp) {
            super(delegate, delegateMonitor, imp);
        }

        /**
         * Each facade method checks that the owning service is not released before calling the
         * matching ValueFacadeImp method under the same monitor.
         */
        public PbOptional<Boolean> isCompatible() {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                return this.fixImp.isCompatible();
            }
        }

        public void checkCompatibility() throws XzwoSystemIncompatibleException {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                this.fixImp.checkCompatibility();
            }
        }

        public PbOptional<CsConfigurationSystemData> get() {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                return this.fixImp.get();
            }
        }

        /**
         * All failures after the token null check, including a missing exclusive-access grant,
         * come back inside the returned future rather than as thrown exceptions.
         */
        public PbFutureResult<CsConfigurationSystemData, PbException> set(final ExclusiveAccessToken token,
                                                                          final PbIdentifier systemIdentifier,
                                                                          final CsConfiguration value,
                                                                          final boolean preserveCsSystemIdentifier,
                                                                          final String causeId) {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                return this.fixImp.set(token, systemIdentifier, value, preserveCsSystemIdentifier, causeId);
            }
        }

        /**
         * Save forwards to the store only when the token owns exclusive access; it does not check
         * for a present or compatible value.
         */
        public PbFutureResult<PbOptional<Void>, PbException> save(final ExclusiveAccessToken token,
                                                                  final PbIdentifier systemIdentifier) {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                return this.fixImp.save(token, systemIdentifier);
            }
        }

        /**
         * Same preconditions as set; the returned future ends only after both the set and the save
         * have ended.
         */
        public PbFutureResult<CsConfigurationSystemData, PbException> setAndSave(final ExclusiveAccessToken token,
                                                                                 final PbIdentifier systemIdentifier,
                                                                                 final CsConfiguration value,
                                                                                 final boolean preserveCsSystemIdentifier,
                                                                                 final String causeId) {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                return this.fixImp.setAndSave(token, systemIdentifier, value, preserveCsSystemIdentifier, causeId);
            }
        }

        /**
         * The registration goes onto the Imp's current updated signal, which is replaced after
         * each change, so it fires at most once.
         */
        public void addUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                this.fixImp.addUpdatedSignalable(signalable);
            }
        }

        public void removeUpdatedSignalable(final Signalable signalable) {
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                this.fixImp.removeUpdatedSignalable(signalable);
            }
        }

        public void addSavedEventQueue(final PbConcurrentQueue<ValueSavedEvent> queue) {
            // The null check runs before locking, so a null queue fails at once without touching
            // the monitor.
            PbArguments.checkNotNull(queue, "queue");
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                this.fixImp.addSavedEventQueue(queue);
            }
        }

        public void removeSavedEventQueue(final PbConcurrentQueue<ValueSavedEvent> queue) {
            PbArguments.checkNotNull(queue, "queue");
            synchronized (this.isDelegateMonitor) {
                this.isDelegate.checkReleased();
                this.fixImp.removeSavedEventQueue(queue);
            }
        }

    }

    /**
     * Imp.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /** The SORT of {@link Imp}. */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                             CsConfigurationService.Imp.class);

        /**
         * Fields prefixed fix are assigned once during construction, int fields are task-side
         * bookkeeping, and ext fields hold state read through the facades; all are used under
         * isMonitor.
         */
        private final XzwoProduct fixProduct;
        /**
         * Starts in the waiting state from startImpl and is advanced once per run by runImpl.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();
        private final CsConfigurationStoreService fixCsConfigurationStoreService;
        private final CsConfigurationVariant fixVariant;
        /**
         * Decides which caller token owns exclusive access; set, save and setAndSave reject any
         * other token.
         */
        private final DeferredExclusiveAccessController fixExclusiveAccessController =
                DeferredExclusiveAccessController.newInstance(this.isTrs, "");
        /**
         * Links this task to the store service's value facade and the controller; its low-level
         * token, not the caller's, is what the operations pass to the store.
         */
        private final DeferredExclusiveAccessDelegator fixDeferredExclusiveAccessDelegator;
        /**
         * Asserted once, by the first pass of the update state, and never reset.
         */
        private final Signal fixStartupCompleted = Signal.newInstance();
        private ValueFacadeImp fixValue;

        /**
         * Holds set, save and set-and-save operations until their process method reports
         * completion; processAll runs on every task run.
         */
        private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
        /**
         * Overwritten by each SetValueOperation constructor and read by each SaveValueOperation
         * constructor; it is never cleared, so a save with no newer set offers the same event
         * again.
         */
        private PbOptional<ValueSavedEvent> intNextValueSaveEvent = PbOptional.empty();
        /**
         * Null means no incompatible modules to report; kept so the trace property is only
         * rewritten when the list really changes.
         */
        private PbStringList intIncompatibleModules;

        private CsConfigurationServiceOptions extOptions;
        /**
         * Empty until the store first reports a value, and again whenever a read or set yields
         * none.
         */
        private PbOptional<CsConfigurationSystemData> extValue = PbOptional.empty();
        /**
         * Replaced by a fresh signal each time it is asserted, so listeners registered before a
         * change are notified once and must register again for later changes.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();
        /**
         * A set, so adding the same queue twice still delivers one event per save, and a single
         * remove drops it.
         */
        private final HashSet<PbConcurrentQueue<ValueSavedEvent>> extValueSavedEventQueues = new HashSet<>();

        private Imp(final XzwoProduct product,
                    final CsConfigurationStoreService csConfigurationStoreService,
                    final CsConfigurationServiceOptions options,
                    final TraceAnchorFactory anchorFactory) {
            // The product is null-checked inline because its string form must be computed before
            // super can be called.
            super(SORT, PbArguments.checkNotNull(product, "product").toString(), CsConfigurationService.class, anchorFactory);
            PbArguments.checkNotNull(csConfigurationStoreService, "csConfigurationStoreService");
            PbArguments.checkNotNull(options, "options");
            this.fixProduct = product;
            this.extOptions = options;
            // The retained reference is given up in onReleaseImpl.
            this.fixCsConfigurationStoreService = References.retain(csConfigurationStoreService);
            this.fixCsConfigurationStoreService.completeAnchor(this.isTrs.parentAnchorFactory());
            // The variant depends only on the product and is later passed to every store
            // conversion.
            this.fixVariant = CsConfigurationVariant.fromProduct(this.fixProduct);
            // The delegator signals this task when it has work, which makes runImpl process it.
            this.fixDeferredExclusiveAccessDelegator = DeferredExclusiveAccessDelegator.newInstance(this.isTrs,
                                                                                                    this.isTask.asSignalable(),
                                                                                                    this.fixCsConfigurationStoreService.value(),
                                                                                                    this.fixExclusiveAccessController);
            // Created last because it needs the exclusive-access controller constructed above.
            this.fixValue = new ValueFacadeImp(this, this.isMonitor, this.fixExclusiveAccessController);
        }

        public XzwoProduct getProduct() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixProduct;
            }
        }

        public CsConfigurationVariant getVariant() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixVariant;
            }
        }

        public CsConfigurationServiceOptions getOptions() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.extOptions;
            }
        }

        /**
         * Example: passing options equal to the current ones returns false and keeps the existing
         * object; any differing options replace it and return true.
         */
        public boolean setOptions(final CsConfigurationServiceOptions options) {
            synchronized (this.isMonitor) {
                checkReleased();
                if (this.extOptions.equals(options)) {
                    return false;
                }
                this.extOptions = options;
                return true;
            }
        }

        public boolean isStartupCompleted() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixStartupCompleted.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.fixStartupCompleted.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(final Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.fixStartupCompleted.removeSignalable(signalable);
            }
        }

        /**
         * Delegates directly to the store service; it does not depend on this service's startup
         * state.
         */
        public PbOptional<XzwoSystemSession> getSession() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.fixCsConfigurationStoreService.getSession();
            }
        }

        public ValueFacadeImp value() {
            return this.fixValue;
        }

        @Override
        protected void startImpl() {
            // Entering the waiting state registers the task with the store service, and scheduling
            // makes the first runImpl happen even if that service never signals.
            this.fixStateMachine.start(new WaitingForCsConfigurationStoreServiceStartupCompletedState());
            this.isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Halting switches the state before proceed, so the same run executes EndState instead
            // of another update pass.
            if (this.extHalt) {
                this.fixStateMachine.assignState(new EndState());
            }
            // The delegator runs before the pending operations and both run before the state
            // machine, so operations finished in this run have already published their value
            // before the update state rereads the store.
            this.fixDeferredExclusiveAccessDelegator.process();
            this.intPendingOperations.processAll();
            this.fixStateMachine.proceed();
        }

        /**
         * Owned references are cleaned up before the superclass release; releasing the pending
         * list lets unfinished operations end their futures with a halt exception.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(this.fixCsConfigurationStoreService);
            References.cleanup(this.fixExclusiveAccessController);
            References.cleanup(this.fixDeferredExclusiveAccessDelegator);
            References.cleanup(this.intPendingOperations);
            super.onReleaseImpl();
        }

        /**
         * Example: a configuration with no Cs module returns false, so the set sends the full
         * configuration instead of skipping unmodified objects.
         */
        private boolean isSetDeltaConfigSupported(final CsConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            final PbOptional<CsModule> cs = configuration.getModules().getCs();
            if (!cs.isPresent()) {
                return false;
            }
            return cs.get().isSetDeltaConfigSupported();
        }

        /**
         * Called from the SetValueOperation constructor before the new operation is added, so only
         * earlier sets, plain or combined, count.
         */
        private boolean isAtLeastOneSetValueOperationPending() {
            for (final ReferenceCountedPendingOperation pendingOperation : this.intPendingOperations) {
                if ((pendingOperation instanceof SetValueOperation) || (pendingOperation instanceof SetValueAndSaveOperation)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Trace-only comparison of what was sent with what came back; nothing is logged when the
         * trace does not accept messages.
         */
        private void compareStores(final PbStore oldStore, final PbStore newStore) {
            PbArguments.checkNotNull(oldStore, "oldStore");
            PbArguments.checkNotNull(newStore, "newStore");
            if (this.isTrs.isAcceptingMessages()) {
                if (oldStore.equals(newStore)) {
                    this.isTrs.append(getClass(), "compareStores", "The stores are identical.");
                }
                else if (this.isTrs.isAcceptingHighVolumeMessages()) {
                    final ArrayList<String> result = new ArrayList<>();
                    PbStore.logComparison(result, "", oldStore, newStore);
                    final PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();
                    for (final String line : result) {
                        bufferBuilder.appendUtf8(line + "\n");
                    }
                    this.isTrs.appendBuffer(getClass(), "compareStores", "The stores are different (Local <-> Remote).",
                                            bufferBuilder.build(), true);
                }
                else {
                    this.isTrs.append(getClass(), "compareStores", "The stores are different.");
                }
            }
        }

        /**
         * Publishes a new value only if it differs from the current one, so rereading an unchanged
         * store neither signals listeners nor writes trace.
         */
        private void externalizeValue(final PbOptional<CsConfigurationSystemData> newValue) {
            if (!this.extValue.equals(newValue)) {
                this.extValue = newValue;
                // The old signal is asserted before the new one replaces it, so listeners
                // registered through addUpdatedSignalable hear about this change exactly once.
                this.extValueUpdatedSignal.setAsserted();
                this.extValueUpdatedSignal = Signal.newInstance();
                // Stays null when the value is empty or compatible; only an incompatible present
                // value yields a module list.
                PbStringList newIncompatibleModules = null;
                if (this.extValue.isPresent()) {
                    this.isTrs.appendBuffer(getClass(), "run",
                                            "Value updated: [present]",
                                            this.extValue.get()
                                                         .store(false,
                                                                false,
                                                                true,
                                                                CsObjectRecordNameSet.getEmptyInstance(),
                                                                this.fixVariant),
                                            false);
                    if (!this.extValue.get().getData().isCompatible()) {
                        newIncompatibleModules = this.extValue.get()
                                                              .getData()
                                                              .getModules()
                                                              .getIncompatibleModulesAsTracePayloadList();
                    }
                }
                else {
                    this.isTrs.append(getClass(), "run", "Value updated: [empty]");
                }

                // Example: going from an incompatible value to an empty one turns a non-null list
                // into null, which deletes the trace property; two values with equal lists leave
                // it untouched.
                if (!PbObjects.equalOfNullables(this.intIncompatibleModules, newIncompatibleModules)) {
                    this.intIncompatibleModules = newIncompatibleModules;
                    if (this.intIncompatibleModules != null) {
                        this.isTrs.setProperty("incompatibleModules", this.intIncompatibleModules.store());
                    }
                    else {
                        this.isTrs.delProperty("incompatibleModules");
                    }
                }
            }
        }

        /**
         * Value.
         */
        public static final class ValueFacadeImp extends DeferredExclusiveAccessFacadeImpl.Imp<Imp> {

            /**
             * Shares the owning Imp's monitor so its reads and the queued operations see
             * consistent state.
             */
            protected ValueFacadeImp(final Imp delegate,
                                     final Object delegateMonitor,
                                     final DeferredExclusiveAccessController controller) {
                super(delegate, delegateMonitor, controller);
            }

            /**
             * Example: with no value the result is empty; with an incompatible value it is false
             * unless the options ignore incompatibility, in which case it is true.
             */
            public PbOptional<Boolean> isCompatible() {
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    if (!this.isDelegate.extValue.isPresent()) {
                        return PbOptional.empty();
                    }
                    return Booleans.optionalOf(this.isDelegate.extOptions.isIgnoreIncompatibility()
                                                 || this.isDelegate.extValue.get().getData().isCompatible());
                }
            }

            /**
             * Passes silently when no value is present; it throws only for a present, incompatible
             * value with incompatibility not ignored.
             */
            public void checkCompatibility() throws XzwoSystemIncompatibleException {
                if (this.isDelegate.extValue.isPresent() && !this.isDelegate.extValue.get().getData().isCompatible()
                    && !this.isDelegate.extOptions.isIgnoreIncompatibility()) {
                    throw XzwoSystemIncompatibleException.newInstance(
                            String.format("Incompatibility with the %s detected.",
                                          this.isDelegate.fixProduct.getFriendlyName()));
                }
            }

            public PbOptional<CsConfigurationSystemData> get() {
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    return this.isDelegate.extValue;
                }
            }

            /**
             * Guards run in order: token ownership, then a present value, then compatibility; the
             * first that fails decides the exception in the completed future and no operation is
             * created.
             */
            public PbFutureResult<CsConfigurationSystemData, PbException> set(final ExclusiveAccessToken token,
                                                                              final PbIdentifier systemIdentifier,
                                                                              CsConfiguration value,
                                                                              final boolean preserveCsSystemIdentifier,
                                                                              final String causeId) {
                PbArguments.checkNotNull(token, "token");
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    if (!this.isDelegate.fixExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    // A current value is required because the operation derives unmodified objects
                    // and, optionally, the Cs system identifier from it.
                    if (!this.isDelegate.extValue.isPresent()) {
                        return ConstFutureResult.newInstance(MissingContextDataException.newInstance(
                                "Unmodified objects cannot be determined because current configuration (value) is not present."));
                    }
                    if (!this.isDelegate.extValue.get().getData().isCompatible()
                        && !this.isDelegate.extOptions.isIgnoreIncompatibility()) {
                        return ConstFutureResult.newInstance(XzwoSystemIncompatibleException.newInstance(
                                "Value cannot be set because the XZWO system is incompatible."));
                    }
                    // Constructing the operation already sends the set to the store; adding it to
                    // the pending list only lets runImpl finish it later.
                    final SetValueOperation operation =
                            new SetValueOperation(this.isDelegate,
                                                  this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
                                                  systemIdentifier,
                                                  this.isDelegate.extValue.get().getData(),
                                                  value,
                                                  preserveCsSystemIdentifier,
                                                  causeId);
                    try {
                        this.isDelegate.intPendingOperations.add(operation);
                        return operation.getResult();
                    }
                    finally {
                        // Drops the reference created by new on every path, after the operation
                        // has been added to the pending list.
                        References.cleanup(operation);
                    }
                }
            }

            public PbFutureResult<PbOptional<Void>, PbException> save(final ExclusiveAccessToken token,
                                                                      final PbIdentifier systemIdentifier) {
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    if (!this.isDelegate.fixExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    // Taking the current next-save event happens inside this constructor, so the
                    // save reports the last set requested before it.
                    final SaveValueOperation operation =
                            new SaveValueOperation(this.isDelegate,
                                                   this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
                                                   systemIdentifier);
                    try {
                        this.isDelegate.intPendingOperations.add(operation);
                        return operation.getResult();
                    }
                    finally {
                        References.cleanup(operation);
                    }
                }
            }

            /**
             * Both inner operations are created at once, so the store receives the set before the
             * save, and the save picks up the event of this set.
             */
            public PbFutureResult<CsConfigurationSystemData, PbException> setAndSave(final ExclusiveAccessToken token,
                                                                                     final PbIdentifier systemIdentifier,
                                                                                     CsConfiguration value,
                                                                                     final boolean preserveCsSystemIdentifier,
                                                                                     final String causeId) {
                PbArguments.checkNotNull(token, "token");
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    if (!this.isDelegate.fixExclusiveAccessController.isOwner(token)) {
                        return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
                    }
                    if (!this.isDelegate.extValue.isPresent()) {
                        return ConstFutureResult.newInstance(MissingContextDataException.newInstance(
                                "Unmodified objects cannot be determined because current configuration (value) is not present."));
                    }
                    if (!this.isDelegate.extValue.get().getData().isCompatible()
                        && !this.isDelegate.extOptions.isIgnoreIncompatibility()) {
                        return ConstFutureResult.newInstance(XzwoSystemIncompatibleException.newInstance(
                                "Value cannot be set because the XZWO system is incompatible."));
                    }
                    final SetValueAndSaveOperation operation =
                            new SetValueAndSaveOperation(this.isDelegate,
                                                         this.isDelegate.fixDeferredExclusiveAccessDelegator.getLowLevelToken(),
                                                         systemIdentifier,
                                                         this.isDelegate.extValue.get().getData(),
                                                         value,
                                                         preserveCsSystemIdentifier,
                                                         causeId);
                    try {
                        this.isDelegate.intPendingOperations.add(operation);
                        return operation.getResult();
                    }
                    finally {
                        References.cleanup(operation);
                    }
                }
            }

            /**
             * Adds to the current updated signal, which is swapped out after it fires.
             */
            public void addUpdatedSignalable(final Signalable signalable) {
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    this.isDelegate.extValueUpdatedSignal.addSignalable(signalable);
                }
            }

            public void removeUpdatedSignalable(final Signalable signalable) {
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    this.isDelegate.extValueUpdatedSignal.removeSignalable(signalable);
                }
            }

            public void addSavedEventQueue(final PbConcurrentQueue<ValueSavedEvent> queue) {
                PbArguments.checkNotNull(queue, "queue");
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    // Queues in this set are offered an event by every successful save processed
                    // while they remain registered.
                    this.isDelegate.extValueSavedEventQueues.add(queue);
                }
            }

            public void removeSavedEventQueue(final PbConcurrentQueue<ValueSavedEvent> queue) {
                PbArguments.checkNotNull(queue, "queue");
                synchronized (this.isDelegateMonitor) {
                    this.isDelegate.checkReleased();
                    this.isDelegate.extValueSavedEventQueues.remove(queue);
                }
            }

        }

        /**
         * WaitingForCsConfigurationStoreServiceStartupCompletedState.
         */
        private class WaitingForCsConfigurationStoreServiceStartupCompletedState extends StateMachine.State {

            /**
             * The task's own signalable is registered, so the store service's startup completion
             * makes runImpl run again.
             */
            @Override
            public void enter() {
                Imp.this.fixCsConfigurationStoreService.addStartupCompletedSignalable(Imp.this.isTask.asSignalable());
            }

            @Override
            public void execute() {
                // Moving to the update state runs leave here, removing the registration made in
                // enter.
                if (Imp.this.fixCsConfigurationStoreService.isStartupCompleted()) {
                    Imp.this.fixStateMachine.assignState(new UpdatingState());
                }
            }

            @Override
            public void leave() {
                Imp.this.fixCsConfigurationStoreService.removeStartupCompletedSignalable(Imp.this.isTask.asSignalable());
            }

        }

        /**
         * UpdatingState.
         */
        private class UpdatingState extends StateMachine.State {

            // -------------------------------------------------------------------------------------------------------------
            // METHODS
            // -------------------------------------------------------------------------------------------------------------

            @Override
            public void execute() {
                // Registration happens on every pass, before the store's value is read; leave
                // removes it when the state machine halts.
                Imp.this.fixCsConfigurationStoreService.value().addUpdatedSignalable(Imp.this.isTask.asSignalable());
                final PbOptional<CsConfigurationStoreSystemData> newCsConfigurationStore =
                        Imp.this.fixCsConfigurationStoreService.value().get();
                PbOptional<CsConfigurationSystemData> newValue = PbOptional.empty();
                // A present store value is restored, brought up to date by the updaters and paired
                // with the store's system identifier; an absent one publishes an empty value.
                if (newCsConfigurationStore.isPresent()) {
                    CsConfiguration newConfiguration = CsConfiguration.restore(newCsConfigurationStore.get().getData());
                    // Update old configurations to now system compatible ones.
                    newConfiguration = CsConfigurationUpdaters.update(Imp.this.isTrs, newConfiguration);
                    newValue = PbOptional.of(CsConfigurationSystemData.newInstance(newCsConfigurationStore.get().getSystemIdentifier(),
                                                                                   newConfiguration));
                }
                Imp.this.externalizeValue(newValue);
                // Asserted after the first publication, so anyone woken by startup completion
                // already finds the value, present or empty, in place.
                if (!Imp.this.fixStartupCompleted.isAsserted()) {
                    Imp.this.fixStartupCompleted.setAsserted();
                }
            }

            @Override
            public void leave() {
                Imp.this.fixCsConfigurationStoreService.value().removeUpdatedSignalable(Imp.this.isTask.asSignalable());
            }

        }

        /**
         * EndState.
         */
        private class EndState extends StateMachine.State {

            // -------------------------------------------------------------------------------------------------------------
            // METHODS
            // -------------------------------------------------------------------------------------------------------------

            @Override
            public void execute() {
                // Reached only after runImpl has seen the halt flag.
                Imp.this.haltTask();
            }

        }

        /**
         * SetValueOperation.
         */
        private static final class SetValueOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
            // -------------------------------------------------------------------------------------------------------------
            // CONSTANTS
            // -------------------------------------------------------------------------------------------------------------

            /** The SORT of {@link SetValueOperation}. */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                                 SetValueOperation.class);

            // -------------------------------------------------------------------------------------------------------------
            // FIELDS
            // -------------------------------------------------------------------------------------------------------------

            private final Imp isDelegate;
            /**
             * The configuration actually sent, after any preservation of the Cs system identifier;
             * it is kept for the saved event and for the trace comparison.
             */
            private final CsConfiguration fixNewValue;
            private final SimpleFutureResult<CsConfigurationSystemData, PbException> fixResult = SimpleFutureResult.newInstance();
            /**
             * The store's own future; its end wakes the task, and process converts its result into
             * fixResult.
             */
            private final PbFutureResult<CsConfigurationStoreSystemData, PbException> fixInnerResult;

            // -------------------------------------------------------------------------------------------------------------
            // METHODS
            // -------------------------------------------------------------------------------------------------------------

            /**
             * Constructor.
             *
             * @param closure the closure
             * @param token the controller token
             * @param systemIdentifier the systemIdentifier
             * @param currentValue the currentValue
             * @param newValue the newValue
             * @param preserveCsSystemIdentifier preserveCsSystemIdentifier
             * @param causeId the causeId
             */
            public SetValueOperation(final Imp closure,
                                     final ExclusiveAccessToken token,
                                     final PbIdentifier systemIdentifier,
                                     final CsConfiguration currentValue,
                                     CsConfiguration newValue,
                                     final boolean preserveCsSystemIdentifier,
                                     final String causeId) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(token, "token");
                PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
                PbArguments.checkNotNull(currentValue, "currentValue");
                PbArguments.checkNotNull(newValue, "newValue");
                PbArguments.checkNotNull(causeId, "causeId");
                this.isDelegate = closure;
                CsObjectRecordNameSet unmodifiedObjects = CsObjectRecordNameSet.getEmptyInstance();
                // Delta sending needs both a Cs module with support and no earlier set still
                // pending, since a pending set would make the current value an unreliable base;
                // otherwise unmodifiedObjects stays empty and the full configuration is stored.
                if (this.isDelegate.isSetDeltaConfigSupported(currentValue) && !this.isDelegate.isAtLeastOneSetValueOperationPending()) {
                    unmodifiedObjects = newValue.findUnmodifiedObjects(currentValue);
                }
                // When requested, the new configuration is rebuilt to carry the Cs system
                // identifier from the current one before it is stored or recorded in the event.
                if (preserveCsSystemIdentifier) {
                    newValue = newValue.newBuilder().preserveCsSystemIdentifierFrom(currentValue).build();
                }
                this.fixNewValue = newValue;
                final PbStore newValueStore = this.fixNewValue.store(false, true, false, unmodifiedObjects, this.isDelegate.fixVariant);
                this.isDelegate.isTrs.append(getClass(), "", "Setting value...");
                // The store request starts here in the constructor, not in process, so it is
                // issued even before the operation joins the pending list.
                this.fixInnerResult = this.isDelegate.fixCsConfigurationStoreService.value().set(token, systemIdentifier, newValueStore,
                                                                                                 causeId);
                // Wakes the task when the store finishes, so runImpl calls process without
                // polling.
                this.fixInnerResult.addEndSignalable(this.isDelegate.isTask.asSignalable());
                // Recorded at request time, so a later save reports this configuration even though
                // the set has not finished yet.
                this.isDelegate.intNextValueSaveEvent = PbOptional.of(new ValueSavedEvent(systemIdentifier, this.fixNewValue, causeId));
            }

            public PbFutureResult<CsConfigurationSystemData, PbException> getResult() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            /**
             * Returns false while the store is still working and true once fixResult has ended,
             * after which repeated calls return true immediately.
             */
            @Override
            public boolean process() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    if (this.fixResult.isEnd()) {
                        return true;
                    }
                    if (!this.fixInnerResult.isEnd()) {
                        return false;
                    }
                    CsConfigurationStoreSystemData newCsConfigurationStore;
                    try {
                        newCsConfigurationStore = this.fixInnerResult.get();
                    }
                    catch (final UnavailableException e) {
                        // An unavailable result is treated as no returned value, which later
                        // clears the published value and fails the result with a fresh
                        // UnavailableException.
                        newCsConfigurationStore = null;
                    }
                    catch (final PbException e) {
                        // Any other store failure is passed through to the caller unchanged, and
                        // the published value is left as it was.
                        this.isDelegate.isTrs.setNotable();
                        this.isDelegate.isTrs.appendBuffer(getClass(), "process", "Setting value failed.", e, false);
                        this.fixResult.setException(e);
                        return true;
                    }
                    PbOptional<CsConfigurationSystemData> newValue = PbOptional.empty();
                    if (newCsConfigurationStore != null) {
                        CsConfiguration newConfiguration = CsConfiguration.restore(newCsConfigurationStore.getData());
                        // Update old configurations to now system compatible ones.
                        newConfiguration = CsConfigurationUpdaters.update(this.isDelegate.isTrs, newConfiguration);
                        newValue = PbOptional.of(CsConfigurationSystemData.newInstance(newCsConfigurationStore.getSystemIdentifier(),
                                                                                       newConfiguration));
                    }
                    // The value returned by the store is published before the result is set, so a
                    // caller woken by the result already sees it through get.
                    this.isDelegate.externalizeValue(newValue);
                    if (newValue.isPresent()) {
                        this.isDelegate.isTrs.append(getClass(), "process", "Setting value successful.");
                        this.fixResult.set(newValue.get());
                        // Compares the configuration that was sent with what the store returned
                        // after restore and update; differences show only in the trace.
                        this.isDelegate.compareStores(this.fixNewValue.store(false, true, true,
                                                                             CsObjectRecordNameSet.getEmptyInstance(),
                                                                             this.isDelegate.fixVariant),
                                                      newValue.get().getData().store(false, true, true,
                                                                                     CsObjectRecordNameSet.getEmptyInstance(),
                                                                                     this.isDelegate.fixVariant));
                    }
                    else {
                        this.isDelegate.isTrs.setNotable();
                        this.isDelegate.isTrs.append(getClass(), "process", "Setting value failed. New value unavailable.");
                        this.fixResult.setException(UnavailableException.newInstance());
                    }
                    return true;
                }
            }

            /**
             * A release before completion fails the result with a halt exception, so waiters never
             * hang; the end signalable is removed first so the task is no longer woken for it.
             */
            @Override
            protected void onRelease() {
                this.fixInnerResult.removeEndSignalable(this.isDelegate.isTask.asSignalable());
                if (!this.fixResult.isEnd()) {
                    this.fixResult.setException(PbHaltException.newInstance());
                }
            }

        }

        /**
         * SaveValueOperation.
         */
        private static final class SaveValueOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
            // -------------------------------------------------------------------------------------------------------------
            // CONSTANTS
            // -------------------------------------------------------------------------------------------------------------

            /** The SORT of {@link SaveValueOperation}. */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                                 SaveValueOperation.class);

            // -------------------------------------------------------------------------------------------------------------
            // FIELDS
            // -------------------------------------------------------------------------------------------------------------

            private final Imp isDelegate;
            private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();
            private final PbFutureResult<PbOptional<Void>, PbException> fixInnerResult;
            /**
             * The set event that this save will announce, taken from the Imp at construction;
             * empty if no set was ever requested.
             */
            private final PbOptional<ValueSavedEvent> fixNextValueSaveEvent;

            // -------------------------------------------------------------------------------------------------------------
            // METHODS
            // -------------------------------------------------------------------------------------------------------------

            /**
             * Constructor.
             *
             * @param closure the closure
             * @param token the controller token
             * @param systemIdentifier the systemIdentifier
             */
            public SaveValueOperation(final Imp closure,
                                      final ExclusiveAccessToken token,
                                      final PbIdentifier systemIdentifier) {
                super(SORT);
                PbArguments.checkNotNull(closure, "closure");
                PbArguments.checkNotNull(token, "token");
                PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
                this.isDelegate = closure;
                this.isDelegate.isTrs.append(getClass(), "", "Saving value...");
                // The save is sent to the store immediately, with the delegator's low-level token
                // passed in by the facade.
                this.fixInnerResult = this.isDelegate.fixCsConfigurationStoreService.value().save(token, systemIdentifier);
                this.fixInnerResult.addEndSignalable(this.isDelegate.isTask.asSignalable());
                this.fixNextValueSaveEvent = this.isDelegate.intNextValueSaveEvent;
            }

            public PbFutureResult<PbOptional<Void>, PbException> getResult() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            /**
             * Finishes once the store's save has ended; on failure the store's exception is passed
             * on and no queue is offered an event.
             */
            @Override
            public boolean process() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    if (this.fixResult.isEnd()) {
                        return true;
                    }
                    if (!this.fixInnerResult.isEnd()) {
                        return false;
                    }
                    try {
                        this.fixInnerResult.get();
                    }
                    catch (final PbException e) {
                        this.isDelegate.isTrs.setNotable();
                        this.isDelegate.isTrs.appendBuffer(getClass(), "process", "Saving value failed.", e, false);
                        this.fixResult.setException(e);
                        return true;
                    }
                    this.isDelegate.isTrs.append(getClass(), "process", "Saving value successful.");
                    // Example: after a set of configuration A and a successful save, each
                    // registered queue receives one event holding A's identifier, configuration
                    // and causeId; with no prior set, none is offered.
                    if (this.fixNextValueSaveEvent.isPresent()) {
                        for (final PbConcurrentQueue<ValueSavedEvent> queue : this.isDelegate.extValueSavedEventQueues) {
                            queue.offer(this.fixNextValueSaveEvent.get());
                        }
                    }
                    // Success carries no data, so an empty optional completes the result.
                    this.fixResult.set(PbOptional.empty());
                    return true;
                }
            }

            /**
             * Same rule as the set operation: unregister from the store future, then fail any
             * unfinished result with a halt exception.
             */
            @Override
            protected void onRelease() {
                this.fixInnerResult.removeEndSignalable(this.isDelegate.isTask.asSignalable());
                if (!this.fixResult.isEnd()) {
                    this.fixResult.setException(PbHaltException.newInstance());
                }
            }

        }

        /**
         * SetValueAndSaveOperation.
         */
        private static final class SetValueAndSaveOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {
            // -------------------------------------------------------------------------------------------------------------
            // CONSTANTS
            // -------------------------------------------------------------------------------------------------------------

            /** The SORT of {@link SetValueAndSaveOperation}. */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                                 SetValueOperation.class);

            // -------------------------------------------------------------------------------------------------------------
            // FIELDS
            // -------------------------------------------------------------------------------------------------------------

            private final SetValueOperation setValueOperation;
            /**
             * The inner operations are not in the pending list; only this operation's process
             * drives them.
             */
            private final SaveValueOperation saveValueOperation;
            private final SimpleFutureResult<CsConfigurationSystemData, PbException> fixResult = SimpleFutureResult.newInstance();

            // -------------------------------------------------------------------------------------------------------------
            // METHODS
            // -------------------------------------------------------------------------------------------------------------

            /**
             * Constructor.
             *
             * @param closure the closure
             * @param token the controller token
             * @param systemIdentifier the systemIdentifier
             * @param currentValue the currentValue
             * @param value the value
             * @param preserveCsSystemIdentifier the preserveCsSystemIdentifier
             * @param causeId the causeId
             */
            public SetValueAndSaveOperation(final Imp closure,
                                            final ExclusiveAccessToken token,
                                            final PbIdentifier systemIdentifier,
                                            final CsConfiguration currentValue,
                                            final CsConfiguration value,
                                            final boolean preserveCsSystemIdentifier,
                                            final String causeId) {
                super(SORT);
                // The set must be built first: its constructor records the next-save event that
                // the save constructor then captures, and it sends the set ahead of the save.
                this.setValueOperation = new SetValueOperation(closure, token, systemIdentifier, currentValue, value,
                                                               preserveCsSystemIdentifier, causeId);
                this.saveValueOperation = new SaveValueOperation(closure, token, systemIdentifier);
            }

            public PbFutureResult<CsConfigurationSystemData, PbException> getResult() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            @Override
            public boolean process() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    if (this.fixResult.isEnd()) {
                        return true;
                    }
                    // Both inner operations are processed on every call, whether or not they have
                    // already ended.
                    this.setValueOperation.process();
                    this.saveValueOperation.process();
                    // Waits until both inner results have ended, so a failed set still waits for
                    // the save to end.
                    if (!this.setValueOperation.getResult().isEnd() || !this.saveValueOperation.getResult().isEnd()) {
                        return false;
                    }
                    final CsConfigurationSystemData newValue;
                    // A set failure takes precedence: if the set fails and the save succeeds, the
                    // combined result carries the set's exception.
                    try {
                        newValue = this.setValueOperation.getResult().get();
                    }
                    catch (final PbException e) {
                        this.fixResult.setException(e);
                        return true;
                    }
                    // Reached only after a successful set; a failed save then fails the combined
                    // result even though the store already holds the new configuration.
                    try {
                        this.saveValueOperation.getResult().get();
                    }
                    catch (final PbException e) {
                        this.fixResult.setException(e);
                        return true;
                    }
                    // On success the caller gets the configuration published by the set, not an
                    // empty save result.
                    this.fixResult.set(newValue);
                    return true;
                }
            }

            @Override
            protected void onRelease() {
                // The combined result is failed before the inner operations are cleaned up, so its
                // waiters see a halt exception even if the inner cleanup throws.
                if (!this.fixResult.isEnd()) {
                    this.fixResult.setException(PbHaltException.newInstance());
                }
                References.cleanup(this.setValueOperation);
                References.cleanup(this.saveValueOperation);
            }

        }

    }

    // -----------------------------------------------------------------------------------------------------------------
    // TYPES
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * {@link CsConfiguration} saved event.
     */
    public static final class ValueSavedEvent {

        // -------------------------------------------------------------------------------------------------------------
        // FIELDS
        // -------------------------------------------------------------------------------------------------------------

        private final PbIdentifier systemIdentifier;
        /**
         * Immutable snapshot offered to saved-event queues; it holds the configuration as sent,
         * after any identifier preservation.
         */
        private final CsConfiguration value;
        private final String causeId;

        // -------------------------------------------------------------------------------------------------------------
        // METHODS
        // -------------------------------------------------------------------------------------------------------------

        /**
         * Constructor.
         *
         * @param systemIdentifier the systemIdentifier
         * @param value the value
         * @param causeId the causeId
         */
        ValueSavedEvent(final PbIdentifier systemIdentifier, final CsConfiguration value, final String causeId) {
            // Package-private, so only this service creates events; all three arguments must be
            // non-null.
            super();
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            PbArguments.checkNotNull(value, "value");
            PbArguments.checkNotNull(causeId, "causeId");
            this.systemIdentifier = systemIdentifier;
            this.value = value;
            this.causeId = causeId;
        }

        // -------------------------------------------------------------------------------------------------------------
        // METHODS
        // -------------------------------------------------------------------------------------------------------------

        /**
         * Returns the systemIdentifier.
         *
         * @return the systemIdentifier
         */
        public PbIdentifier getSystemIdentifier() {
            return this.systemIdentifier;
        }

        /**
         * Returns the value.
         *
         * @return the value
         */
        public CsConfiguration getValue() {
            return this.value;
        }

        /**
         * Returns the causeId.
         *
         * @return the causeId
         */
        public String getCauseId() {
            return this.causeId;
        }

    }

}
