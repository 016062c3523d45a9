/*
 * Keeps one ACME account in step with the options supplied by an options provider. If no account
 * URL is configured, it creates the account on the server. Once a URL and a private key exist, it
 * periodically refreshes the account's remote state. It also keeps one order service for each
 * configured order. The public class is a thin wrapper: every method locks the monitor, checks for
 * release and forwards to Imp, which owns all state. Each task run is woken by option updates,
 * timers or finished server futures, and drives the creation coroutine, then the refresh
 * coroutine, then order reconciliation; internal builders hold the working state, while published
 * snapshots and one-shot signals tell outside observers about changes.
 */
package de.galberex.acme.account;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.order.AcmeOrderLogGuard;
import de.galberex.acme.order.AcmeOrderService;
import de.galberex.acme.order.AcmeOrderServiceMap;
import de.galberex.acme.protocol.AcmeAccount;
import de.galberex.acme.protocol.AcmeExternalAccountBinding;
import de.galberex.acme.session.AcmeSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Comparables;
import de.galberex.base.Coroutine;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.email.imf.ImfAddressSpecList;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriInvalidException;
import de.galberex.xzwo.iri.IriList;
import de.galberex.pb.PbIdentifier;

import java.util.concurrent.TimeUnit;

/**
 * Handles one account.
 *
 * <p>
 * The user of this service must guarantee that there is only one
 * <code>AcmeAccountService</code> per account.
 * </p>
 */
public final class AcmeAccountService extends AsyncHaltTaskTemplate {
    /**
     * Sort tag for the wrapper, registered under the module instance for this class and handed to
     * the base template constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeAccountService.class);

    /**
     * Creates a new instance.
     * 
     * @param session the session
     * @param preparationFactory the challenge preparation factory
     * @param optionsProvider the options provider
     * @param logGuard the log guard
     * @param anchorFactory the trace anchor factory
     * @return the new instance
     */
    public static AcmeAccountService newInstance(AcmeSession session,
            AcmeChallengePreparationFactory preparationFactory,
            AcmeAccountServiceOptionsProvider optionsProvider,
            AcmeAccountLogGuard logGuard, TraceAnchorFactory anchorFactory) {
        // Imp is built first so that all argument checks and option reads happen before the
        // wrapper exists. The finally block drops the factory's local reference to imp whether the
        // constructor returns or throws. On success, only what the wrapper holds through its base
        // class remains.
        var imp = new Imp(session, preparationFactory, optionsProvider, logGuard, anchorFactory);
        try {
            return new AcmeAccountService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AcmeAccountService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Gets the {@linkplain AcmeAccountServiceOptionsProvider}.
     *
     * <p>
     * The returned object is only valid as long as this object exists.
     * </p>
     *
     * <p>
     * This method is faster than {@linkplain #getOptionsProvider}.
     * This is safe because this object will always hold a reference.
     * </p>
     *
     * @return the {@linkplain AcmeAccountServiceOptionsProvider}
     */
    public AcmeAccountServiceOptionsProvider optionsProvider() {
        // Every public method follows the same pattern: lock the shared monitor, fail on a
        // released object, then delegate to Imp. The returned provider is the one Imp retained in
        // its constructor, so no extra reference is taken here.
        synchronized (isMonitor) {
            checkReleased();
            return imp().optionsProvider();
        }
    }

    /**
     * Gets the {@linkplain AcmeAccountServiceOptionsProvider}.
     *
     * <p>
     * The returned object has to be removed from memory manually.
     * </p>
     *
     * @return the {@linkplain AcmeAccountServiceOptionsProvider}
     */
    public AcmeAccountServiceOptionsProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            // Unlike optionsProvider(), Imp retains the provider once more before returning it, so
            // the caller owns that reference and must clean it up.
            return imp().getOptionsProvider();
        }
    }

    /**
     * Gets the current state.
     *
     * @return the current state
     */
    public AcmeAccountServiceState getState() {
        synchronized (isMonitor) {
            checkReleased();
            // Returns the last snapshot published by externalizeState; nothing is recomputed on
            // this call.
            return imp().getState();
        }
    }

    /**
     * Registers a {@linkplain Signalable} that will be asserted each time
     * the state changes.
     *
     * <p>
     * The {@linkplain Signalable} will be un-registered after it has
     * been asserted. So upon each state change only the registered
     * {@linkplain Signalable} will be asserted. These are the
     * ones that were registered before the state change.
     * </p>
     *
     * <p>
     * As long as some {@linkplain Signalable} was added
     * once and not removed again (either because of assertion or manual
     * removal) it will never be garbage collected.
     * </p>
     *
     * <p>
     * Using this mechanism guarantees that no state change will be lost.
     * </p>
     *
     * <p>
     * The {@linkplain Signalable} to be registered must not be
     * scheduled. Asserting this is not safe.
     * </p>
     *
     * @param signalable the {@linkplain Signalable} to be asserted
     */
    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // The signalable is attached to the current Signal object, and Imp replaces that
            // object after each assertion. A signalable added after a change therefore waits for
            // the next change.
            imp().addStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the {@linkplain Signalable} a {@linkplain Signalable}
     * that was registered via {@linkplain #addStateUpdatedSignalable}.
     *
     * <p>
     * A {@linkplain Signalable} will be removed automatically when
     * it is asserted. Removing a {@linkplain Signalable} that is
     * not registered or has already been asserted is a no-op.
     * </p>
     *
     * <p>
     * Removing the {@linkplain Signalable} is only necessary if for some reason
     * the {@linkplain Signalable} must be made ready for garbage collection because
     * the receiver is not interested anymore in state updates.
     * </p>
     *
     * @param signalable the {@linkplain Signalable} to remove
     */
    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Gets the {@linkplain AcmeOrderService} for the specified identifier.
     *
     * <p>
     * The returned object has to be removed from memory manually.
     * </p>
     *
     * @param id the identifier
     * @return the {@linkplain AcmeOrderService}
     */
    public PbOptional<AcmeOrderService> getOrder(PbIdentifier id) {
        synchronized (isMonitor) {
            checkReleased();
            // Looks the order up in Imp's working builder rather than in the cached snapshot. It
            // therefore sees orders added by the latest task run even before getOrders rebuilds
            // its snapshot.
            return imp().getOrder(id);
        }
    }

    /**
     * Gets the {@linkplain AcmeOrderService}s.
     *
     * <p>
     * The returned object has to be removed from memory manually.
     * </p>
     *
     * @return the {@linkplain AcmeOrderService}s
     */
    public AcmeOrderServiceMap getOrders() {
        synchronized (isMonitor) {
            checkReleased();
            // Imp builds the snapshot lazily and caches it until the next order change.
            return imp().getOrders();
        }
    }

    /**
     * Registers a {@linkplain Signalable} that will be asserted each time
     * the {@linkplain AcmeOrderService}s change.
     *
     * <p>
     * The {@linkplain Signalable} will be un-registered after it has
     * been asserted. So upon each state change only the registered
     * {@linkplain Signalable} will be asserted. These are the
     * ones that were registered before the state change.
     * </p>
     *
     * <p>
     * As long as some {@linkplain Signalable} was added
     * once and not removed again (either because of assertion or manual
     * removal) it will never be garbage collected.
     * </p>
     *
     * <p>
     * Using this mechanism guarantees that no state change will be lost.
     * </p>
     *
     * <p>
     * The {@linkplain Signalable} to be registered must not be
     * scheduled. Asserting this is not safe.
     * </p>
     *
     * @param signalable the {@linkplain Signalable} to be asserted
     */
    public void addOrdersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Same one-shot registration as for state updates, but on the signal that
            // processOrdersUpdate asserts whenever an order is added or removed.
            imp().addOrdersUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the {@linkplain Signalable} a {@linkplain Signalable}
     * that was registered via {@linkplain #addOrdersUpdatedSignalable}.
     *
     * <p>
     * A {@linkplain Signalable} will be removed automatically when
     * it is asserted. Removing a {@linkplain Signalable} that is
     * not registered or has already been asserted is a no-op.
     * </p>
     *
     * <p>
     * Removing the {@linkplain Signalable} is only necessary if for some reason
     * the {@linkplain Signalable} must be made ready for garbage collection because
     * the receiver is not interested anymore in state updates.
     * </p>
     *
     * @param signalable the {@linkplain Signalable} to remove
     */
    public void removeOrdersUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeOrdersUpdatedSignalable(signalable);
        }
    }

    /**
     * The base class stores the implementation under its own type; every Imp passed to the
     * constructor comes from newInstance, so this cast holds.
     */
    private Imp imp() { return (Imp) imp; }


    /**
     * Holds all mutable state of the service and runs on the task. Working state lives in builders
     * and coroutine fields, whose names start with "int"; published snapshots and signals start
     * with "ext"; references fixed at construction start with "fix".
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        /**
         * Delay in seconds before account creation may be tried again after the server request
         * failed; any change to the creation inputs cancels the wait early.
         */
        private static final int NEW_ACCOUNT_RETRY_TIMEOUT = 20;
        /**
         * Default refresh period in seconds. It is used after account creation, after a failed
         * refresh, and when the server gives no retry time.
         */
        private static final int ACCOUNT_REFRESH_TIMEOUT_SECS = 20;
        /**
         * Lower bound in milliseconds for a server-given retry time, measured from now, so a retry
         * time in the past still leaves a short gap.
         */
        private static final int MIN_ACCOUNT_REFRESH_TIMEOUT_MSECS = 500;

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

        private final AcmeSession fixSession;
        private final AcmeChallengePreparationFactory fixPreparationFactory;
        private final AcmeAccountServiceOptionsProvider fixOptionsProvider;
        private final OrderLogGuard fixOrderLogGuard;
        /**
         * Refresh timer shared by three places: scheduleAccountRefresh schedules it, the refresh
         * coroutine unschedules it on URL or key changes, and the refresh coroutine checks it to
         * decide whether a refresh is due.
         */
        private final Timer fixAccountRefreshTimer = isTask.newTimer();
        /**
         * Both coroutines are created once and resumed on every task run. Their fields persist
         * between runs, which lets each one notice which option values changed since its last
         * pass.
         */
        private final AccountCreationProcessCoroutine fixAccountCreationCoroutine = new AccountCreationProcessCoroutine();
        private final AccountRefreshProcessCoroutine fixAccountRefreshCoroutine = new AccountRefreshProcessCoroutine();

        /**
         * Latest account state received from the server, written by successful account creation
         * and by each successful refresh.
         */
        private AcmeAccount intAccount;
        /**
         * Working map of order services keyed by order identifier. Only processOrdersUpdate adds
         * or removes entries.
         */
        private final AcmeOrderServiceMap.Builder intOrders = AcmeOrderServiceMap.Builder.newInstance();
        /**
         * Creation starts in IDLE; the creation coroutine moves it to RUNNING while a request is
         * in flight, or to an error.
         */
        private final AcmeAccountServiceAccountCreationState.Builder intAccountCreationState = AcmeAccountServiceAccountCreationState.Builder.newInstance(
                AcmeAccountServiceAccountCreationStatusOrError.of(AcmeAccountServiceAccountCreationStatus.IDLE));
        /**
         * The remote state starts as an unknown-value error, which stands for "no account data
         * yet". The refresh coroutine returns to this value whenever the URL goes away or a
         * missing key is supplied again.
         */
        private final AcmeAccountServiceAccountRefreshState.Builder intAccountRefreshState = AcmeAccountServiceAccountRefreshState.Builder.newInstance(
                AcmeAccountServiceAccountRefreshStatus.IDLE, AcmeAccountServiceRemoteStateOrError.ofError(ValueUnknownException.newInstance()));
        /**
         * Built from both builders at construction, so getState has a value to return before the
         * first task run.
         */
        private AcmeAccountServiceState extState = AcmeAccountServiceState.Builder.newInstance(
                this.intAccountCreationState.build(), this.intAccountRefreshState.build()).build();
        /**
         * One-shot signal: externalizeState asserts it and then swaps in a fresh Signal, so each
         * registered signalable fires at most once.
         */
        private Signal extStateUpdatedSignal = Signal.newInstance();
        /**
         * Null means there is no current snapshot. getOrders builds one on demand, and
         * processOrdersUpdate discards it whenever the map changes.
         */
        private AcmeOrderServiceMap extOrders;
        private Signal extOrdersUpdatedSignal = Signal.newInstance();

        private Imp(AcmeSession session,
                AcmeChallengePreparationFactory preparationFactory,
                AcmeAccountServiceOptionsProvider optionsProvider,
                AcmeAccountLogGuard logGuard, TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeAccountService.class, anchorFactory);

            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(preparationFactory, "preparationFactory");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(logGuard, "logGuard");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // The session and the options provider are retained here and released in
            // onReleaseImpl; the other arguments are stored as given.
            this.fixSession = References.retain(session);
            this.fixPreparationFactory = preparationFactory;
            this.fixOptionsProvider = References.retain(optionsProvider);
            // Hooks the provider's trace anchor into this object's parent anchor factory, so the
            // provider's traces appear under this service.
            this.fixOptionsProvider.completeAnchor(this.isTrs.parentAnchorFactory());
            // The order log guard starts with the account comment current at construction; runImpl
            // copies any newer comment into it on each run.
            this.fixOrderLogGuard = new OrderLogGuard(logGuard, this.fixOptionsProvider.getValue().getComment());
        }

        public AcmeAccountServiceOptionsProvider optionsProvider() {
            synchronized (this.isMonitor) {
                checkReleased();
                // Returns the reference retained in the constructor without retaining again. It
                // stays valid until onReleaseImpl drops it.
                return this.fixOptionsProvider;
            }
        }

        public AcmeAccountServiceOptionsProvider getOptionsProvider() {
            synchronized (this.isMonitor) {
                checkReleased();
                return References.retain(this.fixOptionsProvider);
            }
        }

        public AcmeAccountServiceState getState() {
            synchronized (this.isMonitor) {
                checkReleased();
                return this.extState;
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<AcmeOrderService> getOrder(PbIdentifier id) {
            synchronized (this.isMonitor) {
                checkReleased();

                return this.intOrders.get(id);
            }
        }

        public AcmeOrderServiceMap getOrders() {
            synchronized (this.isMonitor) {
                checkReleased();

                // The snapshot is built at most once between two order changes. It is returned
                // with an extra retain, so the cached copy stays owned by Imp while the caller
                // releases its own reference.
                if (this.extOrders == null) {
                    this.extOrders = this.intOrders.build();
                }
                return References.retain(this.extOrders);
            }
        }

        public void addOrdersUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extOrdersUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOrdersUpdatedSignalable(Signalable signalable) {
            synchronized (this.isMonitor) {
                checkReleased();
                this.extOrdersUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Starting only schedules a first run of the task; all real work happens in runImpl.
         */
        @Override
        protected void startImpl() {
            // account creation is only started as soon as the private key is available
            this.isTask.schedule();
        }

        /**
         * On halt, each coroutine is flagged and then driven until it ends, creation first and
         * refresh second, before the task itself halts. Otherwise creation runs before refresh, so
         * an account URL written into the options by a successful creation is already there when
         * the refresh coroutine reads them. After that, orders are reconciled and the options
         * registration is renewed so that the next option change triggers another run.
         */
        @Override
        protected void runImpl() {
            if (this.extHalt) {
                this.fixAccountCreationCoroutine.setHalt();
                this.fixAccountCreationCoroutine.processAndAssertEnd();
                this.fixAccountRefreshCoroutine.setHalt();
                this.fixAccountRefreshCoroutine.processAndAssertEnd();
                haltTask();
            } else {
                this.fixAccountCreationCoroutine.processAndAssertRunning();
                this.fixAccountRefreshCoroutine.processAndAssertRunning();
                processOrdersUpdate();

                this.fixOptionsProvider.addValueUpdatedSignalable(this.isTask.asSignalable());
                var options = this.fixOptionsProvider.getValue();
                // Keeps the comment carried by the order log guard equal to the account comment in
                // the current options, so new order log entries use the latest comment.
                this.fixOrderLogGuard.setComment(options.getComment());
            }
        }

        /**
         * Drops every reference this object took or created. The order snapshot may be null
         * because getOrders builds it only when asked.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(this.fixSession);
            References.cleanup(this.fixOptionsProvider);
            References.cleanup(this.fixOrderLogGuard);
            References.cleanup(this.fixAccountRefreshTimer);
            References.cleanup(this.intOrders);
            References.cleanupNullable(this.extOrders);
        }

        /**
         * Reconciles the working order map with the orders in the current options, comparing by
         * identifier only. Orders exist only while both the account URL and the private key are
         * present. For example, with options orders {a, b} and working orders {b, c}: a is created
         * and added, c is removed, and b is kept as it is, because its options are not compared
         * here.
         */
        private void processOrdersUpdate() {
            final var trsMethod = "processOrdersUpdate";

            // Registers the task before reading the options, so a change made after the read still
            // leads to another run.
            this.fixOptionsProvider.addValueUpdatedSignalable(this.isTask.asSignalable());
            var options = this.fixOptionsProvider.getValue();
            var ordersUpdated = false;

            if (options.getUrl().isPresent() && options.getPrivateKey().isPresent()) {
                for (var entryIt = options.getOrders().entrySet().iterator(); entryIt.hasNext();) {
                    var entry = entryIt.next();
                    var id = entry.getKey();
                    if (!this.intOrders.containsKey(id)) {
                        var orderOptions = entry.getValue();
                        // Each new order gets a provider derived from the account's provider for
                        // that order's options. The finally blocks drop the local references to
                        // this provider and to the new service, both on success and when
                        // construction or put throws.
                        var orderServiceOptionsProvider = this.fixOptionsProvider.newOrderProvider(orderOptions);
                        try {
                            // The account URL and private key are passed in when an order service
                            // is created. Because existing identifiers are skipped, entries
                            // already in the map are not rebuilt here when these values change.
                            var orderService = AcmeOrderService.newInstance(this.fixSession, this.fixPreparationFactory,
                                    options.getUrl().get(), options.getPrivateKey().get(), orderServiceOptionsProvider,
                                    this.fixOrderLogGuard, this.isTrs.parentAnchorFactory());
                            try {
                                this.intOrders.put(id, orderService);
                                ordersUpdated = true;
                            } finally {
                                References.cleanup(orderService);
                            }
                        } finally {
                            References.cleanup(orderServiceOptionsProvider);
                        }

                        this.isTrs.appendFmt(getClass(), trsMethod, "Order added: %s", id);
                    }
                }

                // Removal uses the iterator's remove so entries can be deleted while the map is
                // being walked.
                var ordersIt = this.intOrders.entrySet().iterator();
                while (ordersIt.hasNext()) {
                    var entry = ordersIt.next();
                    var id = entry.getKey();
                    if (!options.getOrders().containsKey(id)) {
                        ordersIt.remove();
                        ordersUpdated = true;

                        this.isTrs.appendFmt(getClass(), trsMethod, "Order removed: %s", id);
                    }
                }
            } else if (!this.intOrders.isEmpty())  {
                for (var id: this.intOrders.keySet()) {
                    this.isTrs.appendFmt(getClass(), trsMethod, "Order removed: %s", id);
                }
                this.intOrders.clear();

                ordersUpdated = true;
            }

            // Publishes only when something changed: the cached snapshot is discarded so the next
            // getOrders rebuilds it, and the old signal is asserted before a fresh one replaces
            // it.
            if (ordersUpdated) {
                this.extOrders = References.unsetNullable(this.extOrders);
                this.extOrdersUpdatedSignal.setAsserted();
                this.extOrdersUpdatedSignal = Signal.newInstance();
            }
        }

        /**
         * Builds a snapshot from both state builders and publishes it only if it differs from the
         * current one by equals. Callers can therefore call this after every status change, and
         * calls that change nothing assert no signal and write no trace.
         */
        private void externalizeState() {
            final var newState = AcmeAccountServiceState.Builder.newInstance(
                    this.intAccountCreationState.build(), this.intAccountRefreshState.build()).build();
            if (!newState.equals(this.extState)) {
                this.extState = newState;
                this.extStateUpdatedSignal.setAsserted();
                this.extStateUpdatedSignal = Signal.newInstance();
                this.isTrs.setProperty("state", this.extState);
            }
        }

        /**
         * A server-given retry time is raised to at least now plus 500 ms. For example, a time 2 s
         * in the past fires 500 ms from now, and a time 30 s ahead fires 30 s from now. With no
         * server time, the refresh fires after the default 20 s.
         */
        private void scheduleAccountRefresh(PbOptional<DateTime> retryDateTime) {
            PbArguments.checkNotNull(retryDateTime, "retryDateTime");
            if (retryDateTime.isPresent()) {
                final var retryDateTimeMin = DateTime.newInstanceNow().addMilliseconds(MIN_ACCOUNT_REFRESH_TIMEOUT_MSECS);
                this.fixAccountRefreshTimer.scheduleAt(Comparables.max(retryDateTime.get(), retryDateTimeMin));
            } else {
                this.fixAccountRefreshTimer.schedule(ACCOUNT_REFRESH_TIMEOUT_SECS, TimeUnit.SECONDS);
            }
        }


        /**
         * Creates the account on the server when the options hold a private key but no account
         * URL. Each option it depends on is cached, and a change is detected by comparing the
         * cache with the current options. Any change to the URL, key, contact or external account
         * binding cancels a pending retry wait, so new inputs are tried at once. At most one
         * creation request is in flight; a non-null result field means the coroutine is waiting
         * for it.
         */
        private final class AccountCreationProcessCoroutine extends PbNoExceptCoroutine<PbVoid> {
            /**
             * Scheduled for the retry delay after a failed creation request; while it is
             * scheduled, no new request is sent.
             */
            private final Timer fixRetryTimeoutTimer = isTask.newTimer();

            /**
             * Null when no request is in flight; cleared in both the success and the failure path
             * once the request has ended.
             */
            private PbFutureResult<AcmeSession.NewAccountResult, PbException> intNewAccountResult;
            /**
             * The cached option fields start as null, so the first pass always treats every value
             * as changed and evaluates it.
             */
            private PbOptional<Iri> intUrl;
            private PbOptional<CryPkeyPrivate> intPrivateKey;
            /**
             * Remembers that a missing-key error was published, so the status can be reset to IDLE
             * once a key appears.
             */
            private boolean intPrivateKeyError;
            private ImfAddressSpecList intContactAddresses;
            /**
             * Set when an address could not be turned into an IRI; it blocks creation until the
             * contact addresses change.
             */
            private boolean intContactAddressesError;
            private PbOptional<IriList> intContact;
            private PbOptional<AcmeExternalAccountBinding> intExternalAccountBinding;

            private boolean extHalt;

            public void setHalt() {
                this.extHalt = true;
            }

            /**
             * The labelled loop runs until a break, which ends this run and waits for the next
             * wake-up. After a successful creation, the loop goes round again so it can pick up
             * the URL it just wrote.
             */
            @Override
            protected void processImpl() {
                next: while (true) {
                    if (this.extHalt) {
                        setHaltException();
                        break next;
                    }

                    fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
                    var options = fixOptionsProvider.getValue();

                    // Options are examined only between requests; changes made while a request is
                    // in flight are picked up after it ends.
                    if (this.intNewAccountResult == null) {
                        if (
                                this.intUrl == null
                                        || !this.intUrl.equals(options.getUrl())
                        ) {
                            // A URL changing in either direction cancels the retry wait. A URL
                            // that has become present means the account exists, so any earlier
                            // error status is cleared to IDLE.
                            this.intUrl = options.getUrl();
                            this.fixRetryTimeoutTimer.unschedule();
                            if (this.intUrl.isPresent()) {
                                intAccountCreationState.setStatus(AcmeAccountServiceAccountCreationStatus.IDLE);
                                externalizeState();
                            }
                        }
                        if (this.intUrl.isPresent()) {
                            // no need to create an account
                            break next;
                        }

                        // When the key is removed, an error status is published and the flag is
                        // set. When a key is supplied again, the flag is cleared and the status
                        // returns to IDLE before a new request is considered.
                        if (
                                this.intPrivateKey == null
                                        || !this.intPrivateKey.equals(options.getPrivateKey())
                        ) {
                            this.intPrivateKey = options.getPrivateKey();
                            if (!this.intPrivateKey.isPresent()) {
                                this.intPrivateKeyError = true;
                                intAccountCreationState.setStatus(new AcmeAccountMissingPrivateKeyException(options.getIdentifier()));
                                externalizeState();
                                break next;
                            }
                            if (this.intPrivateKeyError) {
                                this.intPrivateKeyError = false;
                                intAccountCreationState.setStatus(AcmeAccountServiceAccountCreationStatus.IDLE);
                                externalizeState();
                            }
                            this.fixRetryTimeoutTimer.unschedule();
                        }
                        if (!this.intPrivateKey.isPresent()) {
                            // not yet ready for account creation
                            break next;
                        }

                        // The cache is updated before conversion, so a list that fails to convert
                        // is not parsed again until the addresses change. Any earlier contact
                        // error is cleared first, so the new list is judged on its own.
                        if (
                                this.intContactAddresses == null
                                        || !this.intContactAddresses.equals(options.getContactAddresses())
                        ) {
                            this.intContactAddresses = options.getContactAddresses();
                            {
                                if (this.intContactAddressesError) {
                                    this.intContactAddressesError = false;
                                    intAccountCreationState.setStatus(AcmeAccountServiceAccountCreationStatus.IDLE);
                                    externalizeState();
                                }
                            }

                            // An empty address list becomes an empty optional, so no contact is
                            // sent. Otherwise each address spec A becomes the IRI mailto:A, and
                            // the first one that fails to parse publishes its exception as the
                            // status and stops the pass.
                            var newContact = PbOptional.<IriList>empty();
                            if (!this.intContactAddresses.isEmpty()) {
                                var builder = IriList.Builder.newInstance(this.intContactAddresses.size());
                                for (var addressSpec: this.intContactAddresses) {
                                    try {
                                        builder.add(Iri.fromStringOrFail("mailto:" + addressSpec));
                                    } catch (IriInvalidException e) {
                                        this.intContactAddressesError = true;
                                        intAccountCreationState.setStatus(e);
                                        externalizeState();
                                        break next;
                                    }
                                }
                                newContact = PbOptional.of(builder.build());
                            }

                            // Only a contact list that actually differs cancels the retry wait; an
                            // edit that yields the same IRIs does not.
                            if (
                                    this.intContact == null
                                            || !newContact.equals(this.intContact)
                            ) {
                                this.intContact = newContact;
                                this.fixRetryTimeoutTimer.unschedule();
                            }
                        }
                        if (this.intContactAddressesError) {
                            // contact addresses could not be processed
                            break next;
                        }
                        // The contact cannot be null here: the first pass either set it or set the
                        // error flag, and that flag causes the break above until a later change
                        // succeeds.
                        PbAsserts.assertNotNull(this.intContact, "intContact");

                        if (
                                this.intExternalAccountBinding == null
                                        || !this.intExternalAccountBinding.equals(options.getExternalAccountBinding())
                        ) {
                            this.intExternalAccountBinding = options.getExternalAccountBinding();
                            this.fixRetryTimeoutTimer.unschedule();
                        }
                        if (this.fixRetryTimeoutTimer.isScheduled()) {
                            // unable to process account creation request now
                            break next;
                        }

                        // The request is built from the cached key, contact and binding together
                        // with the current terms-of-service flag. The end signalable wakes the
                        // task when the server answers, and the status becomes RUNNING.
                        this.intNewAccountResult = fixSession.newAccount(
                                this.intPrivateKey.get(), this.intContact, options.getTermsOfServiceAgreed(),
                                PbOptional.of(false), this.intExternalAccountBinding);
                        this.intNewAccountResult.addEndSignalable(isTask.asSignalable());
                        intAccountCreationState.setStatus(AcmeAccountServiceAccountCreationStatus.RUNNING);
                        externalizeState();
                    }

                    if (!this.intNewAccountResult.isEnd()) {
                        // no event caught
                        break next;
                    }
                    // get throws the request's failure. On failure, the exception is published as
                    // the status and the retry timer is started; the wait ends early only if an
                    // input changes.
                    final AcmeSession.NewAccountResult newAccountResult;
                    try {
                        newAccountResult = this.intNewAccountResult.get();
                    } catch (PbException e) {
                        intAccountCreationState.setStatus(e);
                        externalizeState();
                        this.fixRetryTimeoutTimer.schedule(NEW_ACCOUNT_RETRY_TIMEOUT, TimeUnit.SECONDS);
                        break next; // cannot retry immediately, because the cause could go on
                    } finally {
                        this.intNewAccountResult = null;
                    }

                    // On success, the account state is stored, creation goes back to IDLE, the
                    // remote state is filled from the account, and the first refresh is scheduled
                    // after the default period. The account URL and the key used are then written
                    // into the options, which is how later passes and the refresh coroutine learn
                    // that the account exists.
                    intAccount = newAccountResult.getState();
                    intAccountCreationState.setStatus(AcmeAccountServiceAccountCreationStatus.IDLE);
                    intAccountRefreshState.setRemoteState(AcmeAccountServiceRemoteState.from(intAccount));
                    externalizeState();
                    scheduleAccountRefresh(PbOptional.empty());

                    fixOptionsProvider.setValue(newOptions -> newOptions.newBuilder()
                            .setUrl(newAccountResult.getAccountUrl())
                            .setPrivateKeyInUse(this.intPrivateKey)
                            .build());
                }
            }

            /**
             * Releases the retry timer and detaches the task from a pending request, so a late
             * answer does not wake it.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(this.fixRetryTimeoutTimer);
                if (this.intNewAccountResult != null) {
                    this.intNewAccountResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }
        }

        /**
         * Refreshes the account from the server while both the URL and the key are present. The
         * shared refresh timer sets the pace: while it is scheduled the coroutine waits, and once
         * it is no longer scheduled one refresh request is sent.
         */
        private final class AccountRefreshProcessCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private PbFutureResult<AcmeSession.RefreshAccountResult, PbException> intRefreshAccountResult;
            private PbOptional<Iri> intUrl;
            private PbOptional<CryPkeyPrivate> intPrivateKey;
            private boolean intPrivateKeyError;

            private boolean extHalt;

            public void setHalt() {
                this.extHalt = true;
            }

            @Override
            protected void processImpl() {
                next: while (true) {
                    if (this.extHalt) {
                        setHaltException();
                        break next;
                    }

                    fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
                    var options = fixOptionsProvider.getValue();

                    if (this.intRefreshAccountResult == null) {
                        if (
                                this.intUrl == null
                                        || !this.intUrl.equals(options.getUrl())
                        ) {
                            // Any URL change cancels the pending refresh wait, so a new URL is
                            // refreshed at once. When the URL disappears, the state goes back to
                            // IDLE with an unknown remote state.
                            this.intUrl = options.getUrl();
                            fixAccountRefreshTimer.unschedule();
                            if (!this.intUrl.isPresent()) {
                                intAccountRefreshState
                                        .setStatus(AcmeAccountServiceAccountRefreshStatus.IDLE)
                                        .setRemoteState(AcmeAccountServiceRemoteStateOrError.ofError(ValueUnknownException.newInstance()));
                                externalizeState();
                            }
                        }
                        if (!this.intUrl.isPresent()) {
                            // ignore, because the url is not ready
                            break next;
                        }

                        if (
                                this.intPrivateKey == null
                                        || !this.intPrivateKey.equals(options.getPrivateKey())
                        ) {
                            // Any key change also cancels the wait. A missing key publishes an
                            // error as the remote state. When a key returns after that error, the
                            // remote state is reset to unknown and published together with the
                            // REFRESHING status set below, since the wait was just cancelled.
                            this.intPrivateKey = options.getPrivateKey();
                            fixAccountRefreshTimer.unschedule();
                            if (!this.intPrivateKey.isPresent()) {
                                this.intPrivateKeyError = true;
                                intAccountRefreshState.setRemoteState(new AcmeAccountMissingPrivateKeyException(options.getIdentifier()));
                                externalizeState();
                                break next;
                            }
                            if (this.intPrivateKeyError) {
                                intAccountRefreshState.setRemoteState(AcmeAccountServiceRemoteStateOrError.ofError(ValueUnknownException.newInstance()));
                                this.intPrivateKeyError = false;
                            }
                        }
                        if (!this.intPrivateKey.isPresent()) {
                            // not yet ready for account refresh
                            break next;
                        }

                        // A scheduled timer means the next refresh is not yet due.
                        if (fixAccountRefreshTimer.isScheduled()) {
                            // unable to process account refresh request now
                            break next;
                        }

                        intAccountRefreshState.setStatus(AcmeAccountServiceAccountRefreshStatus.REFRESHING);
                        externalizeState();

                        this.intRefreshAccountResult = fixSession.refreshAccount(this.intUrl.get(), this.intPrivateKey.get());
                        this.intRefreshAccountResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!this.intRefreshAccountResult.isEnd()) {
                        // no event caught
                        break next;
                    }
                    // On failure, the status goes back to IDLE, the error becomes the remote state
                    // and a refresh is scheduled after the default period. continue then rereads
                    // the options and, with the timer now scheduled, ends the pass at the timer
                    // check.
                    final AcmeSession.RefreshAccountResult refreshAccountResult;
                    try {
                        refreshAccountResult = this.intRefreshAccountResult.get();
                    } catch (PbException e) {
                        intAccountRefreshState.setStatus(AcmeAccountServiceAccountRefreshStatus.IDLE);
                        intAccountRefreshState.setRemoteState(e);
                        externalizeState();
                        scheduleAccountRefresh(PbOptional.empty());
                        continue next;
                    } finally {
                        this.intRefreshAccountResult = null;
                    }

                    // On success, the account state is stored and published, and the next refresh
                    // is scheduled for the server's retry time when one is given, otherwise after
                    // the default period.
                    intAccount = refreshAccountResult.getState();

                    intAccountRefreshState
                            .setStatus(AcmeAccountServiceAccountRefreshStatus.IDLE)
                            .setRemoteState(AcmeAccountServiceRemoteState.from(intAccount));
                    externalizeState();
                    scheduleAccountRefresh(refreshAccountResult.getRetryDateTime());
                }
            }

            /**
             * Detaches the task from a pending refresh request so a late answer does not wake it.
             */
            @Override
            protected boolean releaseImpl() {
                if (this.intRefreshAccountResult != null) {
                    this.intRefreshAccountResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }
        }

        /**
         * Collects order URLs across pages of the order list. It requests one page, appends that
         * page's order URLs, and follows the page's next URL until there is none; for example, a
         * first page with two URLs and a next link, then a second page with one URL and no link,
         * give a list of three. A missing key or a failed request becomes the coroutine's
         * exception.
         */
        private final class GetOrdersCoroutine extends Coroutine<IriList> {
            private final Iri fixAccountUrl;
            private final AcmeAccountServiceOptions fixOptions;

            private IriList.Builder intOrderUrls;
            private Iri intOrdersNextUrl;
            private PbFutureResult<AcmeSession.GetOrdersResult, PbException> intGetOrdersResult;

            private boolean extHalt;

            private GetOrdersCoroutine(Iri ordersUrl, Iri accountUrl, AcmeAccountServiceOptions options) {
                PbArguments.checkNotNull(ordersUrl, "ordersUrl");
                PbArguments.checkNotNull(options, "options");

                this.fixAccountUrl = accountUrl;
                this.fixOptions = options;

                // The orders URL is stored as the first page to fetch; every later page URL comes
                // from the previous response.
                this.intOrdersNextUrl = ordersUrl; // initial
            }

            public void setHalt() {
                this.extHalt = true;
            }

            @Override
            protected void processImpl() {
                try {
                    // The builder is created only on the first call, so URLs gathered before a
                    // wait are kept when processing resumes.
                    if (this.intOrderUrls == null) {
                        this.intOrderUrls = IriList.Builder.newInstance();
                    }

                    while (this.intOrdersNextUrl != null) {
                        if (this.intGetOrdersResult == null) {
                            if (!this.fixOptions.getPrivateKey().isPresent()) {
                                throw new AcmeAccountMissingPrivateKeyException(this.fixOptions.getIdentifier());
                            }
                            this.intGetOrdersResult = fixSession.getOrders(
                                    this.intOrdersNextUrl, this.fixAccountUrl, this.fixOptions.getPrivateKey().get());
                            this.intGetOrdersResult.addEndSignalable(isTask.asSignalable());
                        }

                        // The page is not ready, so processing returns and resumes when the future
                        // signals the task. A halt request is checked only at this point.
                        if (!this.intGetOrdersResult.isEnd()) {
                            if (this.extHalt) {
                                setHaltException();
                            }
                            return;
                        }
                        final AcmeSession.GetOrdersResult getOrdersResult;
                        try {
                            getOrdersResult = this.intGetOrdersResult.get();
                        } finally {
                            // The in-flight field is cleared whether get succeeds or throws, so
                            // releaseImpl never detaches from a request that has already ended.
                            this.intGetOrdersResult = null;
                        }

                        this.intOrderUrls.addAll(getOrdersResult.getOrderUrls());
                        // A response without a next URL sets the field to null, which ends the
                        // loop and produces the result.
                        this.intOrdersNextUrl = getOrdersResult.getOrdersNextUrl().orElse(null);
                    }

                    setResult(this.intOrderUrls.build());
                } catch (PbException e) {
                    setException(e);
                }
            }

            @Override
            protected boolean releaseImpl() {
                if (this.intGetOrdersResult != null) {
                    this.intGetOrdersResult.removeEndSignalable(isTask.asSignalable());
                }
                return true;
            }
        }

        /**
         * Wraps the account log guard for use by order services. Each order log call is forwarded
         * with the account comment added as an extra first argument. The comment can be changed
         * under the monitor, because runImpl updates it whenever the options change.
         */
        private static final class OrderLogGuard extends BaseReferenceCountedObject implements AcmeOrderLogGuard {
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, OrderLogGuard.class);

            private final AcmeAccountLogGuard fixDelegate;
            private String extComment;

            public OrderLogGuard(AcmeAccountLogGuard delegate, String comment) {
                super(SORT);
                PbArguments.checkNotNull(delegate, "delegate");
                PbArguments.checkNotNull(comment, "comment");
                // The delegate is retained here and released in onRelease.
                this.fixDelegate = References.retain(delegate);
                this.extComment = comment;
            }

            public String getComment() {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.extComment;
                }
            }

            public void setComment(String comment) {
                synchronized (this.isMonitor) {
                    checkReleased();
                    this.extComment = comment;
                }
            }

            @Override
            public PbFutureResult<PbVoid, PbException> logOrderingStarted(String orderComment, PbIdentifier orderLocalIdentifier) {
                synchronized (this.isMonitor) {
                    checkReleased();
                    // The comment is read under the same monitor that setComment uses, so each log
                    // call sees one consistent comment.
                    return this.fixDelegate.logOrderingStarted(this.extComment, orderComment, orderLocalIdentifier);
                }
            }

            @Override
            public PbFutureResult<PbVoid, PbException> logOrderingSucceeded(String orderComment, PbIdentifier orderLocalIdentifier) {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.fixDelegate.logOrderingSucceeded(this.extComment, orderComment, orderLocalIdentifier);
                }
            }

            @Override
            public PbFutureResult<PbVoid, PbException> logOrderingFailed(String orderComment, PbIdentifier orderLocalIdentifier, PbException error) {
                synchronized (this.isMonitor) {
                    checkReleased();
                    return this.fixDelegate.logOrderingFailed(this.extComment, orderComment, orderLocalIdentifier, error);
                }
            }

            @Override
            protected void onRelease() {
                References.cleanup(this.fixDelegate);
            }
        }
    }
}
