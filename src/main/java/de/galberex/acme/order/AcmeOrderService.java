package de.galberex.acme.order;

import de.galberex.acme.AcmeModule;
import de.galberex.acme.authorization.AcmeAuthorizationService;
import de.galberex.acme.authorization.AcmeAuthorizationServiceMap;
import de.galberex.acme.authorization.AcmeAuthorizationServiceState;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.protocol.AcmeErrorException;
import de.galberex.acme.protocol.AcmeIdentifier;
import de.galberex.acme.protocol.AcmeIdentifierList;
import de.galberex.acme.protocol.AcmeOrder;
import de.galberex.acme.session.AcmeSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Comparables;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.crypt.xzwo_additions.cert.CertSigningRequestExt;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.cert.CertCertificateAlternativeNameList;
import de.galberex.xzwo.cert.CertKeyPair;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriList;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Service providing an order.
 */
public final class AcmeOrderService extends AsyncHaltTaskTemplate {

    /** Reference type of this class. */
    public static final ReferenceCountedObjectSort
        SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeOrderService.class);

    // ================================================================================================================
    // Imp Facade
    // ================================================================================================================

    /**
     * Creates a new instance of this class. All arguments must not be {@code null}.
     * @param session Session service handle. Must refer to the same session represented by this service.
     * @param preparationFactory Factory for creating the challenge preparation objects.
     * @param accountUrl URL of a remote account under which the order shall be performed.
     * @param privateKey Private key of the account under which the order shall be performed.
     * @param optionsProvider Provider of the options of the order which must be performed.
     * @param logGuard Guard which will be used for logging.
     * @param anchorFactory Anchor factory for creating the trace log for this object.
     * @return New instance of this class. This object must be released properly.
     */
    public static AcmeOrderService newInstance(AcmeSession session,
                                               AcmeChallengePreparationFactory preparationFactory,
                                               Iri accountUrl,
                                               CryPkeyPrivate privateKey,
                                               AcmeOrderServiceOptionsProvider optionsProvider,
                                               AcmeOrderLogGuard logGuard,
                                               TraceAnchorFactory anchorFactory) {
        // The service holds the Imp from here on. This method's own reference is released whether
        // construction succeeds or throws.
        Imp imp = new Imp(
            session, preparationFactory, accountUrl, privateKey, optionsProvider, logGuard, anchorFactory
        );
        try {
            return new AcmeOrderService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Constructor, private. Only to be invoked by {@link #newInstance(AcmeSession, AcmeChallengePreparationFactory,
     * Iri, CryPkeyPrivate, AcmeOrderServiceOptionsProvider, AcmeOrderLogGuard, TraceAnchorFactory)}.
     * @param imp Imp instance.
     */
    private AcmeOrderService(Imp imp) {
        super(SORT, imp);
    }

    // ================================================================================================================
    // Options Provider
    // ================================================================================================================

    /**
     * Get the provider of the options of this service
     * @return Provider of the options of this service. The value which this provider holds can be obtained by invoking
     *     {@link AcmeOrderServiceOptionsProvider#getValue()}.
     */
    public AcmeOrderServiceOptionsProvider optionsProvider() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().optionsProvider();
        }
    }

    /**
     * Get the options provider of this service.
     * @return Options provider of this service. This object must be released properly.
     */
    public AcmeOrderServiceOptionsProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getOptionsProvider();
        }
    }

    // ================================================================================================================
    // State
    // ================================================================================================================

    /**
     * Get the state of this service.
     * @return State of this service.
     */
    public AcmeOrderServiceState getState() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getState();
        }
    }

    /**
     * Add a signalable which is notified when the state of this service was updated.
     * @param signalable Signalable to add.
     */
    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Remove a signalable which is notified when the state of this service was updated.
     * @param signalable Signalable to remove.
     */
    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    // ================================================================================================================
    // Authorizations
    // ================================================================================================================

    /**
     * Gets the authorization services of this order.
     * @return Authorization services of this order. Must be released by the caller.
     */
    public AcmeAuthorizationServiceMap getAuthorizations() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getAuthorizations();
        }
    }

    /**
     * Adds a signalable to be signaled when the authorizations of this order are updated.
     * This will happen by initial order creation or order renewal.
     * @param signalable Signalable to signal.
     */
    public void addAuthorizationsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addAuthorizationsUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a signalable which has been signaled when the authorizations of this order were updated.
     * @param signalable Signalable to remove.
     */
    public void removeAuthorizationsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeAuthorizationsUpdatedSignalable(signalable);
        }
    }

    // ================================================================================================================
    // Renewal
    // ================================================================================================================

    /**
     * Cause the order to be renewed earlier and unconditionally (even when the generated certificate is still newly
     * enough, the order will be renewed).
     * @return Future result of the action. It is resolved when the renewal has been started and failed when this
     *     service is released before.
     */
    public PbFutureResult<PbVoid, PbException> renew() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().renew();
        }
    }

    /**
     * Gets the implementation object.
     * @return Implementation object.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    // ================================================================================================================
    // Imp
    // ================================================================================================================

    /**
     * Implementation class of {@link AcmeOrderService}.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /** Reference type of this class. */
        public static final ReferenceCountedObjectSort
            SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

        // ============================================================================================================
        // Structures
        // ============================================================================================================

        /**
         * Result when creating an order.
         */
        public static final class OrderCreationResult {

            /** URL of the newly created order. */
            public final Iri orderUrl;
            /** New remote state of the newly created order. */
            public final AcmeOrder order;

            /**
             * Constructor, private.
             * @param orderUrl URL of the newly created order.
             * @param order New remote state of the newly created order.
             */
            private OrderCreationResult(Iri orderUrl, AcmeOrder order) {
                PbArguments.checkNotNull(orderUrl, "orderUrl");
                PbArguments.checkNotNull(order, "order");

                this.orderUrl = orderUrl;
                this.order = order;
            }

            /**
             * Gets the URL of the newly created order.
             * @return URL of the newly created order.
             */
            public Iri getOrderUrl() {
                return orderUrl;
            }

            /**
             * Gets the new remote state of the newly created order.
             * @return New remote state of the newly created order.
             */
            public AcmeOrder getOrder() {
                return order;
            }
        }

        // ============================================================================================================
        // Coroutine
        // ============================================================================================================

        /**
         * Coroutine observing the options and (re)starting the order coroutine when required.
         */
        private final class OrderObservationCoroutine extends PbNoExceptCoroutine<PbVoid> {

            /** Timer for the automatic renewal before the certificate expires. */
            private final Timer fixAutoRenewalTimer = isTask.newTimer();
            /** Timer delaying the next order attempt after an order has ended. */
            private final Timer fixRetryTimeoutTimer = isTask.newTimer();

            /** Options currently in use. */
            private AcmeOrderServiceOptions intOptions;
            /** URL of the order as given by the options. */
            private PbOptional<Iri> intUrl;
            /** Subject alternative names as given by the options. */
            private CertCertificateAlternativeNameList intSans;
            /** Validity of the certificate in days as given by the options. */
            private PbOptional<PbIntUnsigned> intValidityDays;
            /** Current certificate chain as given by the options. */
            private PbOptional<CryX509CertificateChain> intCertificateChain;
            /** Days before expiration at which the certificate is renewed, as given by the options. */
            private PbOptional<PbIntUnsigned> intRenewalBeforeExpirationDays;
            /** Date until which the current certificate is valid. */
            private PbOptional<DateTime> intCertificateValidUntil;
            /** Error when determining the date until which the current certificate is valid. */
            private PbException intCertificateValidUntilError;
            /** Identifiers to include in a new order. */
            private AcmeIdentifierList intIdentifiers;
            /** Not before timestamp to include in a new order. */
            private PbOptional<DateTime> intNotBefore;
            /** Not after timestamp to include in a new order. */
            private PbOptional<DateTime> intNotAfter;
            /** Current error of this coroutine. */
            private PbException intError;

            /** Flag, indicating that the automatic renewal is awaited. */
            private boolean intAutoRenewalScheduled;
            /** Flag, indicating that an automatic renewal is due. */
            private boolean intAutoRenewal;
            /** Flag, indicating that a manual renewal is due. */
            private boolean intManualRenewal;
            /** Flag, indicating that the retry timeout should be applied. */
            private boolean intRetryTimeoutEnabled;
            /** Flag, indicating that the retry timer has been scheduled. */
            private boolean intRetryScheduled;

            /** Flags, indicating which values must be recalculated. */
            private boolean intUpdateCertificateValidUntil;
            private boolean intUpdateIdentifiers;
            private boolean intUpdateNotBefore;
            private boolean intUpdateNotAfter;
            private boolean intUpdateError;
            private boolean intUpdateAutoRenewalTimer;
            private boolean intUpdateRetryTimer;
            private boolean intUpdateRestartOrder;

            /** Flag, indicating that the order must be (re)started. */
            private Boolean intRestartOrder;
            /** Currently running order. */
            private OrderCoroutine intOrderCoroutine;

            /** Externally set halt. */
            private boolean extHalt;

            /**
             * Halts this coroutine.
             */
            public void setHalt() {
                // The halt is only noted here. It is acted on at the start of the next process
                // run.
                extHalt = true;
            }

            /**
             * Process implementation of the coroutine.
             */
            @Override
            protected void processImpl() {
                if (extHalt) {
                    setHaltException();
                    return;
                }

                // observe options
                fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
                AcmeOrderServiceOptions newOptions = fixOptionsProvider.getValue();
                // Null fields mean that nothing has been observed yet. The first run therefore
                // copies every option and sets every update flag.
                if (intOptions == null || !newOptions.equals(intOptions)) {
                    intOptions = newOptions;

                    // A changed order URL or certificate chain may require a restart. A changed
                    // SAN list only rebuilds the identifiers, which a new order takes up when it
                    // starts.
                    if (intUrl == null || !intUrl.equals(intOptions.getUrl())) {
                        intUrl = intOptions.getUrl();
                        isTrs.setProperty("url", intUrl);
                        intUpdateRestartOrder = true;
                    }

                    if (intSans == null || !intSans.equals(intOptions.getSans())) {
                        intSans = intOptions.getSans();
                        isTrs.setProperty("sans", intSans);
                        intUpdateIdentifiers = true;
                    }

                    // The validity days drive both timestamps, so both are recomputed.
                    if (intValidityDays == null || !intValidityDays.equals(intOptions.getValidityDays())) {
                        intValidityDays = intOptions.getValidityDays();
                        isTrs.setProperty("validityDays", intValidityDays);
                        intUpdateNotBefore = true;
                        intUpdateNotAfter = true;
                    }

                    if (intCertificateChain == null || !intCertificateChain.equals(intOptions.getCertificateChain())) {
                        intCertificateChain = intOptions.getCertificateChain();
                        isTrs.setProperty("certificateChain", intCertificateChain);
                        intUpdateCertificateValidUntil = true;
                        intUpdateRestartOrder = true;
                    }

                    if (intRenewalBeforeExpirationDays == null
                        || !intRenewalBeforeExpirationDays.equals(intOptions.getRenewalBeforeExpirationDays())) {
                        intRenewalBeforeExpirationDays = intOptions.getRenewalBeforeExpirationDays();
                        isTrs.setProperty("renewalBeforeExpirationDays", intRenewalBeforeExpirationDays);
                        intUpdateAutoRenewalTimer = true;
                    }
                }

                // date until which the current certificate is valid
                if (intCertificateValidUntil == null || intUpdateCertificateValidUntil) {
                    PbOptional<DateTime> newCertificateValidUntil = PbOptional.empty();
                    PbException newCertificateValidUntilError = null;
                    // Without a certificate chain the valid-until date stays empty and no error is
                    // set.
                    if (intCertificateChain.isPresent()) {
                        PbOptional<CertCertificateExt> certificateInfo =
                            CertUtils.analyseCertificate(intCertificateChain.get().getCertificate());
                        if (!certificateInfo.isPresent()) {
                            newCertificateValidUntilError =
                                PbException.newInstance("Certificate info could not be decoded.");
                        } else {
                            newCertificateValidUntil = certificateInfo.get().getValidUntil();
                            if (!newCertificateValidUntil.isPresent()) {
                                newCertificateValidUntilError = PbException
                                    .newInstance("Certificate has no date until which it is valid.");
                            }
                        }
                    }

                    // Only a real change reschedules the auto renewal timer.
                    if (intCertificateValidUntil == null || !newCertificateValidUntil.equals(intCertificateValidUntil)) {
                        intCertificateValidUntil = newCertificateValidUntil;
                        isTrs.setProperty("certificateValidUntil", intCertificateValidUntil);
                        intUpdateAutoRenewalTimer = true;
                    }

                    if (!PbObjects.equalOfNullables(intCertificateValidUntilError, newCertificateValidUntilError)) {
                        intCertificateValidUntilError = newCertificateValidUntilError;
                        if (intCertificateValidUntilError != null) {
                            isTrs.setProperty("certificateValidUntilError", intCertificateValidUntilError);
                        } else {
                            isTrs.delProperty("certificateValidUntilError");
                        }
                        intUpdateError = true;
                    }

                    intUpdateCertificateValidUntil = false;
                }

                // identifiers
                if (intIdentifiers == null || intUpdateIdentifiers) {
                    AcmeIdentifierList.Builder builder = AcmeIdentifierList.Builder.newInstance(intSans.size());
                    for (CertCertificateAlternativeName san : intSans) {
                        switch (san.getType()) {

                            case DNS: {
                                builder.add(AcmeIdentifier.newInstance("dns", san.getName()));
                                break;
                            }

                            case IPV4:
                            case IPV6: {
                                builder.add(AcmeIdentifier.newInstance("ip", san.getName()));
                                break;
                            }

                            case EMAIL: {
                                // skipped
                                break;
                            }

                            default: {
                                throw new UnimplementedEnumError(san.getType());
                            }

                        }
                    }
                    AcmeIdentifierList newIdentifiers = builder.build();

                    if (intIdentifiers == null || !newIdentifiers.equals(intIdentifiers)) {
                        intIdentifiers = newIdentifiers;
                        isTrs.setProperty("identifiers", intIdentifiers);
                    }

                    intUpdateIdentifiers = false;
                }

                // not before
                if (intNotBefore == null || intUpdateNotBefore) {
                    // The start is "now" at the time of computation, and only when validity days
                    // are set. Otherwise the order carries no start or end.
                    PbOptional<DateTime> notBefore = PbOptional.empty();
                    if (intValidityDays.isPresent()) {
                        notBefore = PbOptional.of(DateTime.newInstanceNow());
                    }

                    if (intNotBefore == null || !intNotBefore.equals(notBefore)) {
                        intNotBefore = notBefore;
                        isTrs.setProperty("notBefore", intNotBefore);
                        // The end depends on the start, so it must be recomputed after it.
                        intUpdateNotAfter = true;
                    }

                    intUpdateNotBefore = false;
                }

                // not after
                if (intNotAfter == null || intUpdateNotAfter) {
                    PbOptional<DateTime> notAfter = PbOptional.empty();
                    if (intValidityDays.isPresent() && intNotBefore.isPresent()) {
                        // The end is the start plus the validity days. For example, a start of
                        // today with 90 days gives an end 90 days from today.
                        notAfter = PbOptional.of(intNotBefore.get().addDays(intValidityDays.get().intValue()));
                    }

                    if (intNotAfter == null || !intNotAfter.equals(notAfter)) {
                        intNotAfter = notAfter;
                        isTrs.setProperty("notAfter", intNotAfter);
                    }

                    intUpdateNotAfter = false;
                }

                // error (only while no order is running)
                if (intError == null || intUpdateError) {
                    // The error and IDLE creation status are published only while no order runs.
                    // While an order runs, that order's own status is what is shown.
                    if (intOrderCoroutine == null) {
                        PbException newError = null;
                        if (intCertificateValidUntilError != null) {
                            newError = intCertificateValidUntilError;
                        }

                        if (!PbObjects.equalOfNullables(intError, newError)) {
                            intError = newError;
                            if (intError != null) {
                                isTrs.setProperty("error", intError);
                            } else {
                                isTrs.delProperty("error");
                            }

                            // set state
                            if (intError != null) {
                                intOrderCreationState.setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                                                    .ofError(intError));
                            } else {
                                intOrderCreationState.setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                                                    .of(AcmeOrderServiceOrderCreationStatus.IDLE));
                            }
                            externalizeState();
                        }
                    }

                    intUpdateError = false;
                }

                // auto renewal timer
                if (intUpdateAutoRenewalTimer) {
                    // Any pending renewal is cancelled first and then derived again from the
                    // current inputs.
                    intAutoRenewal = false;
                    intAutoRenewalScheduled = false;
                    fixAutoRenewalTimer.unschedule();

                    if (intCertificateChain.isPresent()) {
                        // Renewal happens the given number of days before expiry. For example, a
                        // certificate valid until the 31st with 10 days set is renewed from the
                        // 21st. Without a valid-until date or renewal days, no automatic renewal
                        // is set.
                        if (intCertificateValidUntil.isPresent() && intRenewalBeforeExpirationDays.isPresent()) {
                            intAutoRenewalScheduled = true;
                            DateTime autoRenewalDateTime = intCertificateValidUntil
                                .get()
                                .subtractDays(intRenewalBeforeExpirationDays.get().intValue());
                            fixAutoRenewalTimer.scheduleAt(autoRenewalDateTime);
                        }
                    } else {
                        // no certificate yet, renew immediately
                        intAutoRenewalScheduled = true;
                    }

                    isTrs.setProperty("autoRenewalDateTime", fixAutoRenewalTimer.getScheduledDateTime());

                    // set state
                    intOrderCreationState.setRenewalDateTime(fixAutoRenewalTimer.getScheduledDateTime());
                    externalizeState();

                    intUpdateAutoRenewalTimer = false;
                }

                // auto renewal due
                if (intAutoRenewalScheduled && !fixAutoRenewalTimer.isScheduled()) {
                    if (!intAutoRenewal) {
                        intAutoRenewal = true;
                        isTrs.setProperty("autoRenewal", intAutoRenewal);
                    }
                    intUpdateRestartOrder = true;
                    intAutoRenewalScheduled = false;
                }

                // manual renewal requested
                if (extManualRenewal != null && !intManualRenewal) {
                    intManualRenewal = true;
                    isTrs.setProperty("manualRenewal", intManualRenewal);
                    // A manual renewal cancels any waiting retry timeout, so the renewal is not
                    // held back for up to 30 minutes.
                    intRetryTimeoutEnabled = false;
                    intUpdateRetryTimer = true;
                    intUpdateRestartOrder = true;
                }

                // retry timer
                if (intUpdateRetryTimer) {
                    // The timer is only touched when the wanted state differs from the current
                    // one. An already running retry delay is therefore not extended.
                    if (intRetryScheduled != intRetryTimeoutEnabled) {
                        if (intRetryTimeoutEnabled) {
                            intRetryScheduled = true;
                            fixRetryTimeoutTimer.schedule(ORDER_RETRY_TIMEOUT_MINS, TimeUnit.MINUTES);
                        } else {
                            intRetryScheduled = false;
                            fixRetryTimeoutTimer.unschedule();
                        }

                        // set state
                        intOrderCreationState.setRetryDateTime(fixRetryTimeoutTimer.getScheduledDateTime());
                        externalizeState();
                    }

                    intUpdateRetryTimer = false;
                }

                // decide whether the order must be (re)started
                if (intRestartOrder == null || intUpdateRestartOrder) {
                    // While an order is running, only a manual renewal may replace it. Otherwise a
                    // new order starts when there is no certificate, when an auto renewal is due,
                    // or when a stored order URL has to be resumed.
                    boolean newRestartOrder = false;
                    if (intOrderCoroutine == null) {
                        if (!intCertificateChain.isPresent()) {
                            newRestartOrder = true;
                        }
                        if (intAutoRenewal) {
                            newRestartOrder = true;
                        }
                        if (intUrl.isPresent()) {
                            newRestartOrder = true;
                        }
                    }
                    if (intManualRenewal) {
                        newRestartOrder = true;
                    }

                    if (intRestartOrder == null || newRestartOrder != intRestartOrder.booleanValue()) {
                        intRestartOrder = newRestartOrder;
                        isTrs.setProperty("restartOrder", intRestartOrder);
                    }

                    intUpdateRestartOrder = false;
                }

                // (re)start order
                if (intRestartOrder) {
                    // halt running order
                    if (intOrderCoroutine != null) {
                        intOrderCoroutine.setHalt();
                        // Halting may take several runs. This returns until the old order has
                        // fully ended, so no two orders run at the same time.
                        if (!intOrderCoroutine.process()) {
                            return;
                        }
                        intOrderCoroutine = null;
                    }

                    // wait for retry timeout
                    if (fixRetryTimeoutTimer.isScheduled()) {
                        return;
                    }
                    intRetryScheduled = false;

                    // resolve manual renewal
                    if (extManualRenewal != null) {
                        // The renew() future is resolved only when the new order actually starts.
                        extManualRenewal.set(PbVoid.getInstance());
                        extManualRenewal = null;
                    }

                    if (intAutoRenewal) {
                        intAutoRenewal = false;
                        isTrs.setProperty("autoRenewal", intAutoRenewal);
                    }

                    if (intManualRenewal) {
                        intManualRenewal = false;
                        isTrs.setProperty("manualRenewal", intManualRenewal);
                    }

                    // start
                    intOrderCoroutine = new OrderCoroutine(intOptions, intIdentifiers, intNotBefore, intNotAfter);
                    // The flag is raised so that the next run decides again with an order now
                    // running. That clears the restart unless another manual renewal comes in.
                    intUpdateRestartOrder = true;
                    isTask.schedule();
                }

                // process order
                if (intOrderCoroutine == null) {
                    return;
                }

                if (!intOrderCoroutine.process()) {
                    return;
                }

                // order ended, retry after timeout
                intOrderCoroutine = null;
                // After an order ends, for success or error, the next attempt waits for the
                // 30-minute retry timeout. The error and restart decisions are then evaluated
                // again.
                intRetryTimeoutEnabled = true;
                intUpdateError = true;
                intUpdateRetryTimer = true;
                intUpdateRestartOrder = true;
                isTask.schedule();
            }

            /**
             * Processes the resource releasing.
             * @return {@code true} if the resource releasing process has been fully completed and the object state is
             *     cleaned up. {@code false} when it is not fully completed.
             */
            @Override
            protected boolean releaseImpl() {
                // let order release
                if (intOrderCoroutine != null && !intOrderCoroutine.isEnd()) {
                    intOrderCoroutine.setHalt();
                    if (!intOrderCoroutine.process()) {
                        return false;
                    }
                }

                // release
                References.cleanup(fixAutoRenewalTimer);
                References.cleanup(fixRetryTimeoutTimer);

                // complete
                return true;
            }

        }

        /**
         * Coroutine which creates and handles an order and the underlying authorizations.
         */
        private final class OrderCoroutine extends PbNoExceptCoroutine<PbVoid> {

            /** The options used to create the order. */
            private final AcmeOrderServiceOptions fixOptions;
            /** Identifiers to include in the order if no URL is defined in the options. */
            private final AcmeIdentifierList fixIdentifiers;
            /** Not before timestamp to include in the order if no URL is defined in the options. */
            private final PbOptional<DateTime> fixNotBefore;
            /** Not after timestamp to include in the order if no URL is defined in the options. */
            private final PbOptional<DateTime> fixNotAfter;

            /** Flag, indicating that the ordering started has been logged. */
            private boolean intLogOrderingStartedDone;
            /** Future result of the log ordering started action. */
            private PbFutureResult<PbVoid, PbException> intLogOrderingStartedResult;
            /** Flag, indicating that initial authorizations cleanup has been done. */
            private boolean intAuthorizationCleanupDone;
            /** Order creation. */
            private OrderCreationCoroutine intOrderCreationCoroutine;
            /** URL of the order. */
            private Iri intOrderUrl;
            /** The remote state of the order. */
            private PbOptional<AcmeOrder> intOrder;

            /** Order refresh. */
            private OrderRefreshCoroutine intOrderRefreshCoroutine;
            /** Observation of authorizations. */
            private AuthorizationObservationCoroutine intAuthorizationObservationCoroutine;

            /** Flag, indicating that state recovery from remote state has been done. */
            private boolean intRecoveryDone;

            /** Flag, indicating that the remote state is PENDING or beyond. */
            private boolean intPendingStatusDone;
            /** Flag, indicating that the remote state is READY or beyond. */
            private boolean intReadyStatusDone;
            /** Flag, indicating that the finalize action has been run. */
            private boolean intFinalizeDone;

            /** Future result of the finalize. */
            private PbFutureResult<PbVoid, PbException> intFinalizeResult;
            /** Flag, indicating that the remote state is PROCESSING or beyond.
             *  The action must be repeated until the remote state is VALID. */
            private boolean intProcessingStatusDone;
            /** Resulting certificate chain.
             *  Not null when present. */
            private CryX509CertificateChain intCertificateChain;

            /** The future result of the get certificate action. */
            private PbFutureResult<AcmeSession.GetCertificateResult, PbException> intGetCertificateResult;
            /** Externally set halt. */
            private boolean extHalt;

            /** Alternative certificate URLs which can be used to download the certificate from. */
            private IriList.Builder intAlternateCertificateUrls;

            /** Resulting error if any. */
            private PbException intError;
            /** Flag, indicating that the ordering finished has been logged. */
            private boolean intLogOrderingFinishedDone;
            /** Future result of the log ordering finished action. */
            private PbFutureResult<PbVoid, PbException> intLogOrderingFinishedResult;

            /**
             * Constructor, private.
             * @param options The options used to create the order. Must not be {@code null}.
             * @param identifiers Identifiers to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             * @param notBefore Not before timestamp to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             * @param notAfter Not after timestamp to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             */
            private OrderCoroutine(AcmeOrderServiceOptions options,
                                   AcmeIdentifierList identifiers,
                                   PbOptional<DateTime> notBefore,
                                   PbOptional<DateTime> notAfter) {
                PbArguments.checkNotNull(options, "options");
                this.fixOptions = options;
                this.fixIdentifiers = identifiers;
                this.fixNotBefore = notBefore;
                this.fixNotAfter = notAfter;
            }

            /**
             * Gets The options used to create the order.
             * @return The options used to create the order.
             */
            public AcmeOrderServiceOptions getOptions() {
                return fixOptions;
            }

            /**
             * Sets the external halt.
             */
            public void setHalt() {
                extHalt = true;
            }

            /**
             * Process implementation of the coroutine.
             */
            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                if (extHalt) {
                    // The error is recorded as a halt, so releasing logs "ordering failed" rather
                    // than "ordering succeeded" for an interrupted order.
                    intError = PbHaltException.newInstance();

                    setHaltException();
                    return;
                }

                try {

                    // log ordering started
                    if (!intLogOrderingStartedDone) {
                        if (intLogOrderingStartedResult == null) {
                            intLogOrderingStartedResult = fixLogGuard.logOrderingStarted(fixOptions.getComment(),
                                                                                         fixOptions.getIdentifier());
                            intLogOrderingStartedResult.addEndSignalable(isTask.asSignalable());
                        }

                        if (!intLogOrderingStartedResult.isEnd()) {
                            return;
                        }

                        intLogOrderingStartedResult.get();

                        // remember
                        intLogOrderingStartedDone = true;
                    }

                    // cleanup initial authorizations
                    if (!intAuthorizationCleanupDone) {
                        // Authorizations left over from a previous order are dropped once, at the
                        // start of each order run.
                        if (!intAuthorizations.isEmpty()) {
                            intAuthorizations.clear();

                            // Dropping the shared map makes getAuthorizations rebuild it from the
                            // internal map on the next call.
                            extAuthorizations = References.unsetNullable(extAuthorizations);

                            // Each Signal is asserted only once and then replaced, so every update
                            // notifies the listeners through a fresh signal.
                            extAuthorizationsUpdatedSignal.setAsserted();
                            extAuthorizationsUpdatedSignal = Signal.newInstance();
                        }

                        // remember
                        intAuthorizationCleanupDone = true;
                    }

                    // initial sync (after restart and startup when the option is not set)
                    if (intOrderUrl == null) {
                        // A URL in the options resumes an existing remote order. Its state is
                        // unknown, so the refresh coroutine fetches it first.
                        if (fixOptions.getUrl().isPresent()) {
                            intOrderUrl = fixOptions.getUrl().get();
                            intOrder = PbOptional.empty();
                        } else {
                            if (intOrderCreationCoroutine == null) {
                                intOrderCreationCoroutine =
                                    new OrderCreationCoroutine(fixIdentifiers, fixNotBefore, fixNotAfter);
                            }

                            if (!intOrderCreationCoroutine.process()) {
                                return;
                            }

                            // get result
                            OrderCreationResult orderCreationResult = intOrderCreationCoroutine.getResult();

                            // remember
                            intOrderUrl = orderCreationResult.getOrderUrl();
                            intOrder = PbOptional.of(orderCreationResult.getOrder());

                            // store in options
                            fixOptionsProvider
                                .setValue(currentOptions -> currentOptions
                                    .newBuilder()
                                    .setUrl(intOrderUrl)
                                    .build()
                                );
                        }
                    }

                    // order refresh coroutine (again when being idle)
                    if (intOrderRefreshCoroutine == null) {
                        intOrderRefreshCoroutine = new OrderRefreshCoroutine(intOrderUrl, intOrder);
                    }

                    // The refresh coroutine loops until it is halted or reaches its error limit.
                    // When it has ended, getResult rethrows its exception, and the catch below
                    // turns it into the order's error.
                    if (intOrderRefreshCoroutine.process()) {
                        intOrderRefreshCoroutine.getResult();
                    }

                    // The order is null until the first refresh succeeds when resuming from a
                    // stored URL without a known state. Nothing below can run before then.
                    AcmeOrder order = intOrderRefreshCoroutine.getOrder().orElse(null);
                    if (order == null) {
                        return;
                    }

                    // process authorizations update
                    processAuthorizationsUpdate(fixOptions, order);

                    // recovery from remote state
                    if (!intRecoveryDone) {
                        // Resuming an order that was already further along remotely: the flags
                        // mark the earlier steps as done, so they are not repeated. For example,
                        // an order found VALID goes straight to the certificate download without a
                        // new CSR or finalize. PENDING sets no flag, so the pending handling below
                        // runs.
                        switch (order.getStatus()) {

                            case PENDING: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.PENDING);
                                externalizeState();

                                // complete
                                break;
                            }

                            case READY: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.READY);
                                externalizeState();

                                // complete
                                intPendingStatusDone = true;
                                break;
                            }

                            case PROCESSING: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.PROCESSING);
                                externalizeState();

                                // complete
                                intPendingStatusDone = true;
                                intFinalizeDone = true;
                                intReadyStatusDone = true;
                                break;
                            }

                            case VALID: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.VALID);
                                externalizeState();

                                // complete
                                intPendingStatusDone = true;
                                intFinalizeDone = true;
                                intReadyStatusDone = true;
                                intProcessingStatusDone = true;
                                break;
                            }

                            case INVALID: {
                                if (order.getError().isPresent()) {
                                    throw AcmeErrorException.newInstance(order.getError().get());
                                } else {
                                    throw AcmeOrderRemoteStateInvalidException.newInstance();
                                }
                            }

                            default: {
                                throw new UnimplementedEnumError(order.getStatus());
                            }

                        }

                        // remember
                        intRecoveryDone = true;
                    }

                    // PENDING status handling
                    if (!intPendingStatusDone) {
                        switch (order.getStatus()) {

                            // While the order is PENDING, only the authorizations are worked on.
                            // Progress comes from the refresh coroutine reporting a later status
                            // on a later run.
                            case PENDING: {
                                // authorization coroutine
                                startAndProcessAuthenticationObservation();
                                return;
                            }

                            case READY: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.READY);
                                externalizeState();

                                // complete
                                stopAuthenticationObservation();
                                intPendingStatusDone = true;
                                break;
                            }

                            // Once PENDING has been seen, the order must pass through READY, and
                            // that step is where finalize is sent. Any later status here means the
                            // server skipped that step.
                            case PROCESSING:
                            case VALID: {
                                throw PbException
                                    .newInstance(
                                        String.format(
                                            "The remote order status is unexpected. Status: %s, Expected: PENDING|READY|INVALID",
                                            order.getStatus()
                                        )
                                    );
                            }

                            case INVALID: {
                                if (order.getError().isPresent()) {
                                    throw AcmeErrorException.newInstance(order.getError().get());
                                } else {
                                    throw AcmeOrderRemoteStateInvalidException.newInstance();
                                }
                            }

                            default: {
                                throw new UnimplementedEnumError(order.getStatus());
                            }

                        }
                    }

                    // finalize
                    if (!intFinalizeDone) {
                        // finalize the order (once)
                        if (intFinalizeResult == null) {
                            // create key pair
                            PbOptional<CertKeyPair> keyPair =
                                CertUtils.createKeyPair(fixOptions.getCsrRsaKeyBits().intValue());
                            if (!keyPair.isPresent()) {
                                throw PbException.newInstance("Could not create key pair.");
                            }

                            // store private key in options
                            fixOptionsProvider
                                .setValue(currentOptions -> currentOptions
                                    .newBuilder()
                                    .setCsrPrivateKey(keyPair.get().getPrivateKey())
                                    .build());

                            // create csr
                            CertSigningRequestExt
                                csrInfo = CertSigningRequestExt
                                .Builder
                                .newInstance()
                                .setPublicKey(keyPair.get().getPublicKey())
                                .setSubject(fixOptions.getSubject())
                                .setSubjectAlternativeNames(fixOptions.getSans())
                                .build();
                            if (!CertUtils.isCreateSigningRequestArgsOk(
                                csrInfo, keyPair.get().getPrivateKey(), fixOptions.getCsrSigningAlgorithm())) {
                                throw PbException.newInstance("CSR info is invalid.");
                            }
                            PbOptional<CryX509Csr> csr = CertUtils.createSigningRequest(
                                csrInfo, keyPair.get().getPrivateKey(), fixOptions.getCsrSigningAlgorithm());
                            if (!csr.isPresent()) {
                                throw PbException.newInstance("Creating CSR failed.");
                            }

                            // set state
                            intLifecycleState.setStatus(AcmeOrderServiceLifecycleStatus.FINALIZING);
                            externalizeState();

                            // finalize
                            intFinalizeResult = fixSession
                                .finalizeOrder(order.getFinalize(), fixAccountUrl, fixPrivateKey, csr.get());

                            // react on state change
                            intFinalizeResult.addEndSignalable(isTask.asSignalable());
                        }

                        // await finalization
                        if (!intFinalizeResult.isEnd()) {
                            return;
                        }

                        // get result
                        intFinalizeResult.get();

                        // set state
                        intLifecycleState.setStatus(AcmeOrderServiceLifecycleStatus.WAITING_FOR_PROCESSING);
                        externalizeState();

                        // remember
                        intFinalizeDone = true;
                    }

                    // READY status handling
                    if (!intReadyStatusDone) {
                        switch (order.getStatus()) {

                            case PENDING: {
                                throw PbException
                                    .newInstance(
                                        String.format(
                                            "The remote order status is unexpected. Status: %s, Expected: READY|PROCESSING|VALID|INVALID",
                                            order.getStatus()
                                        )
                                    );
                            }

                            // After finalize the refreshed order may still report READY until the
                            // server picks it up, so this keeps waiting for a later refresh.
                            case READY: {
                                // authorization coroutine
                                startAndProcessAuthenticationObservation();
                                return;
                                // unreachable state
                            }
                            case PROCESSING: {
                                // set state
                                intLifecycleState
                                    .setStatus(AcmeOrderServiceLifecycleStatus.PROCESSING);
                                externalizeState();

                                // complete
                                // fall-through
                            }

                            case VALID: {
                                // complete
                                stopAuthenticationObservation();
                                intReadyStatusDone = true;
                                break;
                            }

                            case INVALID: {
                                if (order.getError().isPresent()) {
                                    throw AcmeErrorException.newInstance(order.getError().get());
                                } else {
                                    throw AcmeOrderRemoteStateInvalidException.newInstance();
                                }
                            }

                            default: {
                                throw new UnimplementedEnumError(order.getStatus());
                            }

                        }
                    }

                    // PROCESSING status handling
                    if (!intProcessingStatusDone) {
                        switch (order.getStatus()) {

                            case PENDING:
                            case READY: {
                                throw PbException
                                    .newInstance(
                                        String.format(
                                            "The remote order status is unexpected. Status: %s, Expected: PROCESSING|VALID|INVALID",
                                            order.getStatus()
                                        )
                                    );
                            }

                            case PROCESSING: {
                                // authorization coroutine
                                startAndProcessAuthenticationObservation();
                                return;
                                // unreachable state
                            }

                            case VALID: {
                                // set state
                                intLifecycleState.setStatus(AcmeOrderServiceLifecycleStatus.VALID);
                                externalizeState();

                                // check if certificate URL is present
                                if (!order.getCertificate().isPresent()) {
                                    throw PbException
                                        .newInstance(
                                            "The remote order status is VALID but there is no certificate URL present."
                                        );
                                }

                                // complete
                                stopAuthenticationObservation();
                                intProcessingStatusDone = true;
                                break;
                            }

                            case INVALID: {
                                if (order.getError().isPresent()) {
                                    throw AcmeErrorException.newInstance(order.getError().get());
                                } else {
                                    throw AcmeOrderRemoteStateInvalidException.newInstance();
                                }
                            }

                            default: {
                                throw new UnimplementedEnumError(order.getStatus());
                            }

                        }
                    }

                    // get loop
                    while (intCertificateChain == null) {
                        // The download loop runs until a chain is accepted. Without an enforced
                        // chain, the first download is accepted.
                        if (intGetCertificateResult == null) {
                            // After the VALID handling this URL is always present.
                            PbAsserts.assertPresent(order.getCertificate(), "intOrder.getCertificate()");

                            // set state
                            intLifecycleState.setStatus(AcmeOrderServiceLifecycleStatus.GETTING_CERTIFICATE);
                            externalizeState();

                            Iri certificateUrl;
                            boolean alternateUrlsDiscovery;

                            // The first download uses the order's own certificate URL. Alternate
                            // URLs are requested only when an enforced chain is configured. Later
                            // rounds take the next alternate URL from the list collected on the
                            // first download, and ask for no further alternates.
                            if (intAlternateCertificateUrls == null) {
                                certificateUrl = order.getCertificate().get();
                                alternateUrlsDiscovery = fixOptions.getEnforcedChain().isPresent();
                            } else {
                                // Every alternate URL has been tried without a match. This can
                                // only be reached when an enforced chain is set, because the list
                                // is only filled in that case.
                                if (intAlternateCertificateUrls.isEmpty()) {
                                    PbAsserts.assertPresent(fixOptions.getEnforcedChain(), "fixOptions.getEnforcedChain()");
                                    throw PbException
                                        .newInstance(
                                            "The desired enforced chain was not found."
                                                + " Enforced Chain: " + fixOptions.getEnforcedChain().get()
                                        );
                                }

                                certificateUrl = intAlternateCertificateUrls.remove(0);
                                alternateUrlsDiscovery = false;
                            }

                            // start
                            intGetCertificateResult =
                                fixSession.getCertificate(certificateUrl,
                                                          fixAccountUrl,
                                                          fixPrivateKey,
                                                          alternateUrlsDiscovery
                                );
                            intGetCertificateResult.addEndSignalable(isTask.asSignalable());

                            // log to TRS
                            isTrs.appendFmt(getClass(),
                                            trsMethod,
                                            "Certificate download started... URL: %s",
                                            certificateUrl
                            );
                        }

                        // wait for completion
                        if (!intGetCertificateResult.isEnd()) {
                            return;
                        }

                        // get (once)
                        AcmeSession.GetCertificateResult getCertificateResult;
                        try {
                            getCertificateResult = intGetCertificateResult.get();
                        } catch (PbException e) {
                            // log to TRS
                            isTrs.append(getClass(), trsMethod, "Certificate download failed.");

                            throw e;
                        } finally {
                            // Cleared whether the download succeeded or failed, so a "continue"
                            // below starts a fresh download of the next alternate URL instead of
                            // reusing this result.
                            intGetCertificateResult = null;
                        }

                        // log to TRS
                        isTrs.append(getClass(), trsMethod, "Certificate download successful.");

                        // store certificate chain
                        CryX509CertificateChain certificateChain = getCertificateResult.getCertificateChain();

                        // perform enforcement check
                        if (fixOptions.getEnforcedChain().isPresent()) {
                            String enforcedChain = fixOptions.getEnforcedChain().get();

                            // set alternate certificate URLs (once)
                            if (intAlternateCertificateUrls == null) {
                                // The alternate URLs are taken only from the first download, so
                                // they are tried in the order the server listed them.
                                intAlternateCertificateUrls = getCertificateResult.getAlternateUrls().newBuilder();

                                // log to TRS
                                isTrs.appendBuffer(
                                    getClass(),
                                    trsMethod,
                                    "Alternate certificate URLs discovered.",
                                    intAlternateCertificateUrls.store(),
                                    false
                                );
                            }

                            // get the topmost certificate
                            CryX509Certificate topmostCertificate;
                            // The topmost certificate is the last extra certificate of the chain.
                            // When the chain has no extra certificates, it is the leaf itself. Its
                            // issuer common name is what the enforced chain is compared against.
                            if (certificateChain.getExtraCertificates().isEmpty()) {
                                topmostCertificate = certificateChain.getCertificate();
                            } else {
                                topmostCertificate =
                                    certificateChain
                                        .getExtraCertificates()
                                        .get(certificateChain.getExtraCertificates().size() - 1);
                            }

                            // analyse certificate
                            PbOptional<CertCertificateExt> topmostCertificateInfo =
                                CertUtils.analyseCertificate(topmostCertificate);
                            if (!topmostCertificateInfo.isPresent()) {
                                // log to TRS
                                isTrs.appendBufferNotable(getClass(),
                                                          trsMethod,
                                                          "No match with enforced chain:"
                                                              + " Topmost certificate info could not be decoded.",
                                                          topmostCertificate.store(),
                                                          false
                                );

                                // go to next certificate
                                continue;
                            }

                            // extract common name from the remote authority
                            PbOptional<String> commonName = topmostCertificateInfo.get().getIssuer().getCommonName();
                            if (!commonName.isPresent()) {
                                // log to TRS
                                isTrs.appendFmt(getClass(),
                                                trsMethod,
                                                "No match with enforced chain:"
                                                    + " Topmost certificate issuer has no common name field.",
                                                topmostCertificateInfo.get().getIssuer()
                                );

                                // go to next certificate
                                continue;
                            }

                            // check
                            if (!commonName.get().equals(enforcedChain)) {
                                // log to TRS
                                isTrs.appendFmt(getClass(),
                                                trsMethod,
                                                "No match with enforced chain."
                                                    + " Topmost Certificate Issuer CN: %s, Enforced Chain CN: %s",
                                                commonName.get(),
                                                enforcedChain
                                );

                                // go to next certificate
                                continue;
                            }
                        }

                        // accept certificate chain
                        intCertificateChain = certificateChain;
                    }

                    // clear URL and move certificate private key from order property into real certificate private key
                    fixOptionsProvider
                        .setValue(currentOptions -> currentOptions
                            .newBuilder()
                            .setUrl(PbOptional.empty())
                            .setPrivateKey(currentOptions.getCsrPrivateKey())
                            .setCertificateChain(intCertificateChain)
                            .build()
                        );

                    // replace certificate
                    intLifecycleState
                        .setStatus(AcmeOrderServiceLifecycleStatus.END)
                        .setCertificateChain(intCertificateChain);
                    externalizeState();

                    // complete
                    setResult(PbVoid.getInstance());
                } catch (PbException e) {
                    // store so error can be logged when coroutine ends
                    intError = e;

                    // reset URL
                    if (intOrderUrl != null) {
                        // After a failure the stored URL is dropped, so the retry creates a new
                        // remote order rather than resuming the failed one. When no URL was ever
                        // set or created, the options are left alone.
                        fixOptionsProvider
                            .setValue(currentOptions -> currentOptions
                                .newBuilder()
                                .setUrl(PbOptional.empty())
                                .build()
                            );
                    }
                    // permanently make this coroutine fail "gracefully" by storing the exception in the state
                    // instead of later exceptionally resolving the future result of the coroutine
                    intLifecycleState.setStatus(e);
                    externalizeState();

                    // complete
                    setResult(PbVoid.getInstance());
                }
            }

            /**
             * Processes the resource releasing.
             * @return {@code true} if the resource releasing process has been fully completed and the object state is
             *     cleaned up. {@code false} when it is not fully completed.
             */
            @Override
            protected boolean releaseImpl() {
                // consts
                final String trsMethod = "releaseImpl";

                // log ordering finished
                if (!intLogOrderingFinishedDone) {
                    // The log entry for the end of an order runs before the sub-coroutines are
                    // released. A failure to write it is only traced and does not block the
                    // release.
                    if (intLogOrderingFinishedResult == null) {
                        if (intError == null) {
                            intLogOrderingFinishedResult = fixLogGuard.logOrderingSucceeded(fixOptions.getComment(),
                                                                                            fixOptions.getIdentifier()
                            );
                        } else {
                            intLogOrderingFinishedResult = fixLogGuard.logOrderingFailed(fixOptions.getComment(),
                                                                                         fixOptions.getIdentifier(),
                                                                                         intError
                            );
                        }
                        intLogOrderingFinishedResult.addEndSignalable(isTask.asSignalable());
                    }

                    if (!intLogOrderingFinishedResult.isEnd()) {
                        return false;
                    }

                    // get result and manage
                    try {
                        intLogOrderingFinishedResult.get();
                    } catch (PbException e) {
                        // log to TRS
                        isTrs.appendExceptionNotable(getClass(), trsMethod, e);
                    }

                    // complete
                    intLogOrderingFinishedDone = true;
                }

                // let sub-coroutines release
                if (intOrderCreationCoroutine != null && !intOrderCreationCoroutine.isEnd()) {
                    intOrderCreationCoroutine.setHalt();
                    if (!intOrderCreationCoroutine.process()) {
                        return false;
                    }
                }

                if (intOrderRefreshCoroutine != null && !intOrderRefreshCoroutine.isEnd()) {
                    intOrderRefreshCoroutine.setHalt();
                    if (!intOrderRefreshCoroutine.process()) {
                        return false;
                    }
                }

                if (intAuthorizationObservationCoroutine != null && !intAuthorizationObservationCoroutine.isEnd()) {
                    intAuthorizationObservationCoroutine.setHalt();
                    if (!intAuthorizationObservationCoroutine.process()) {
                        return false;
                    }
                }

                // set state (even when not beeing released externally)
                intLifecycleState.setLastExecution(DateTime.newInstanceNow());
                externalizeState();

                // set state
                if (extHalt) {
                    intLifecycleState.setStatus(AcmeOrderServiceLifecycleStatus.IDLE);
                    externalizeState();
                }

                // unregister
                if (intLogOrderingStartedResult != null) {
                    intLogOrderingStartedResult.removeEndSignalable(isTask.asSignalable());
                    intLogOrderingStartedResult = null;
                }

                if (intFinalizeResult != null) {
                    intFinalizeResult.removeEndSignalable(isTask.asSignalable());
                }

                if (intGetCertificateResult != null) {
                    intGetCertificateResult.removeEndSignalable(isTask.asSignalable());
                }

                // complete
                return true;
            }

            /**
             * Processes the authorizations present in the remote state.
             * @param options Options of the order which must be performed.
             * @param order Remote state of the order.
             */
            private void processAuthorizationsUpdate(AcmeOrderServiceOptions options, AcmeOrder order) {
                final String trsMethod = "processAuthorizationsUpdate";

                boolean authorizationsUpdated = false;

                // add authorizations
                for (Iri authorizationUrl : order.getAuthorizations()) {
                    if (intAuthorizations.containsKey(authorizationUrl)) {
                        continue;
                    }

                    // add authorization
                    AcmeAuthorizationService authorizationService = AcmeAuthorizationService
                        .newInstance(fixSession,
                                     fixPreparationFactory,
                                     options.getPreparation(),
                                     authorizationUrl,
                                     fixAccountUrl,
                                     fixPrivateKey,
                                     isTrs.parentAnchorFactory()
                        );
                    try {
                        // The map is keyed by authorization URL, so an authorization already known
                        // from an earlier refresh is not created twice.
                        intAuthorizations.put(authorizationUrl, authorizationService);

                        // remember
                        authorizationsUpdated = true;
                    } finally {
                        // This method's own reference is released whether or not the put
                        // succeeded. The map holds the entry from then on.
                        References.cleanup(authorizationService);
                    }

                    // log to TRS
                    isTrs.appendFmt(getClass(), trsMethod, "Authorization added: %s", authorizationUrl);
                }

                // remove stale authorizations
                Iterator<PbRcBaseObjectMap.Entry<Iri, AcmeAuthorizationService>>
                    it = intAuthorizations.entrySet().iterator();
                while (it.hasNext()) {
                    PbRcBaseObjectMap.Entry<Iri, AcmeAuthorizationService> entry = it.next();
                    Iri authorizationUrl = entry.getKey();

                    // Entries whose URL the remote order no longer lists are removed, so the map
                    // mirrors the latest refresh.
                    if (order.getAuthorizations().contains(authorizationUrl)) {
                        continue;
                    }

                    // remove from map
                    it.remove();

                    // remember
                    authorizationsUpdated = true;

                    // log to TRS
                    isTrs.appendFmt(getClass(), trsMethod, "Authorization removed: %s", authorizationUrl);
                }

                // broadcast update
                if (authorizationsUpdated) {
                    // Listeners are notified only when entries were actually added or removed.
                    extAuthorizations = References.unsetNullable(extAuthorizations);

                    extAuthorizationsUpdatedSignal.setAsserted();
                    extAuthorizationsUpdatedSignal = Signal.newInstance();
                }
            }

            /**
             * Starts the authentication observation (if necessary) and processes it.
             * @throws UnexpectedException on any unexpected error.
             */
            private void startAndProcessAuthenticationObservation() throws PbException {
                // start (once)
                if (intAuthorizationObservationCoroutine == null) {
                    intAuthorizationObservationCoroutine = new AuthorizationObservationCoroutine();
                }

                // execute
                if (!intAuthorizationObservationCoroutine.process()) {
                    // Still running: the order waits for the next run.
                    return;
                }
                try {
                    // get result to check for any possible exception and drain it
                    intAuthorizationObservationCoroutine.getResult();
                } finally {
                    // remember
                    intAuthorizationObservationCoroutine = null;
                }
            }

            /**
             * Stops the authentication observation (if necessary).
             */
            private void stopAuthenticationObservation() {
                if (intAuthorizationObservationCoroutine != null) {
                    intAuthorizationObservationCoroutine.setHalt();
                    try {
                        // A halted authorization observation must finish within this one call. The
                        // reference is dropped in every case, so a later start always builds a new
                        // coroutine.
                        PbAsserts.assertTrue(intAuthorizationObservationCoroutine.process(),
                                           "intAuthorizationObservationCoroutine.process()"
                        );
                    } finally {
                        intAuthorizationObservationCoroutine = null;
                    }
                }
            }

        }

        /**
         * Coroutine which creates a new order under the target account.
         */
        private final class OrderCreationCoroutine extends Coroutine<OrderCreationResult> {

            /** Identifiers to include in the order if no URL is defined in the options. */
            private final AcmeIdentifierList fixIdentifiers;
            /** Not before timestamp to include in the order if no URL is defined in the options. */
            private final PbOptional<DateTime> fixNotBefore;
            /** Not after timestamp to include in the order if no URL is defined in the options. */
            private final PbOptional<DateTime> fixNotAfter;

            /** Future result of the new order action. */
            private PbFutureResult<AcmeSession.NewOrderResult, PbException> intNewOrderResult;

            /** Externally set halt. */
            private boolean extHalt;

            /**
             * Constructor, private.
             * @param identifiers Identifiers to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             * @param notBefore Not before timestamp to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             * @param notAfter Not after timestamp to include in the order if no URL is defined in the options.
             *     Must not be {@code null}.
             */
            private OrderCreationCoroutine(AcmeIdentifierList identifiers,
                                           PbOptional<DateTime> notBefore,
                                           PbOptional<DateTime> notAfter) {
                PbArguments.checkNotNull(identifiers, "identifiers");
                PbArguments.checkNotNull(notBefore, "notBefore");
                PbArguments.checkNotNull(notAfter, "notAfter");

                this.fixIdentifiers = identifiers;
                this.fixNotBefore = notBefore;
                this.fixNotAfter = notAfter;
            }

            /**
             * Halts this coroutine.
             */
            public void setHalt() {
                extHalt = true;
            }

            /**
             * Process implementation of the coroutine.
             */
            @Override
            protected void processImpl() {
                // start new order
                if (intNewOrderResult == null) {

                    intNewOrderResult =
                        fixSession
                            .newOrder(fixAccountUrl, fixPrivateKey, fixIdentifiers, fixNotBefore, fixNotAfter);
                    intNewOrderResult.addEndSignalable(isTask.asSignalable());

                    // set state
                    intOrderCreationState.setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                                        .of(AcmeOrderServiceOrderCreationStatus.RUNNING));
                    externalizeState();
                }

                // newOrderResult not done
                if (!intNewOrderResult.isEnd()) {
                    // A halt takes effect only while the request is still outstanding. A finished
                    // request is still turned into a result.
                    if (extHalt) {
                        setHaltException();
                    }
                    return;
                }

                // get (once)
                AcmeSession.NewOrderResult newOrderResult;
                try {
                    newOrderResult = intNewOrderResult.get();
                } catch (PbException e) {
                    // set state
                    intOrderCreationState
                        .setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                       .ofError(e));
                    externalizeState();

                    // error
                    setException(
                        PbException.newInstance(
                            "Creating a new order failed.",
                            e
                        )
                    );
                    return;
                }

                // set state
                intOrderCreationState.setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                                    .of(AcmeOrderServiceOrderCreationStatus.IDLE));
                intOrderRefreshState
                    .setRemoteState(AcmeOrderServiceRemoteStateOrError
                                        .of(AcmeOrderServiceRemoteState
                                                .from(newOrderResult.getState())));
                externalizeState();

                // complete
                setResult(new OrderCreationResult(newOrderResult.getOrderUrl(), newOrderResult.getState()));
            }

            /**
             * Processes the resource releasing.
             * @return {@code true} if the resource releasing process has been fully completed and the object state is
             *     cleaned up. {@code false} when it is not fully completed.
             */
            @Override
            protected boolean releaseImpl() {
                // reset state on halt
                if (extHalt) {
                    // set state
                    intOrderCreationState.setStatus(AcmeOrderServiceOrderCreationStatusOrError
                                                        .of(AcmeOrderServiceOrderCreationStatus.IDLE));
                    externalizeState();
                }

                // unregister
                if (intNewOrderResult != null) {
                    intNewOrderResult.removeEndSignalable(isTask.asSignalable());
                }

                // complete
                return true;
            }
        }

        /**
         * Coroutine to refresh an existing order.
         */
        private final class OrderRefreshCoroutine extends Coroutine<PbVoid> {

            /** Maximum number of refresh errors before terminating with an exception. */
            private static final int MAX_REFRESH_ERRORS = 3;

            /** URL of the order to refresh. */
            private final Iri fixUrl;

            /** Remote order refresh timer. */
            private final Timer fixOrderRefreshTimer = isTask.newTimer();

            /** Flag, indicating that the initial state reset has been done. */
            private boolean intStateResetDone;
            /** Flag, indicating that the refresh timeout for an already known order state has been set. */
            private boolean intSetTimeoutAfterNewOrderDone;
            /** Future result of the order refresh action. */
            private PbFutureResult<AcmeSession.RefreshOrderResult, PbException> intRefreshOrderResult;
            /** Number of errors since the last successful refresh order action. */
            private int intRefreshErrors;

            /** The remote state of the order. */
            private PbOptional<AcmeOrder> extOrder = PbOptional.empty();

            /** Externally set halt. */
            private boolean extHalt;

            /**
             * Constructor, private. Setting the halt causes this coroutine to terminate.
             * @param url URL of the order to refresh. Must not be {@code null}.
             * @param order The remote state of the order. Must not be {@code null}.
             */
            private OrderRefreshCoroutine(Iri url, PbOptional<AcmeOrder> order) {
                PbArguments.checkNotNull(url, "url");
                PbArguments.checkNotNull(order, "order");

                this.fixUrl = url;
                this.extOrder = order;
            }

            /**
             * Halts this coroutine.
             */
            public void setHalt() {
                extHalt = true;
            }

            /**
             * Gets The remote state of the order.
             * @return The remote state of the order. Contains a value once the state is known.
             */
            public PbOptional<AcmeOrder> getOrder() {
                return extOrder;
            }

            /**
             * Refreshes the order repeatedly until halted or the maximum number of refresh errors is reached.
             */
            @Override
            protected void processImpl() {
                final String trsMethod = "processImpl";

                while (true) {
                    if (extHalt) {
                        setHaltException();
                        return;
                    }

                    // set state when starting (once)
                    if (!intStateResetDone) {
                        // set state
                        intOrderRefreshState
                            .setStatus(AcmeOrderServiceOrderRefreshStatus.IDLE)
                            .setRemoteState(AcmeOrderServiceRemoteStateOrError
                                                .ofError(ValueUnknownException.newInstance()));
                        externalizeState();

                        // remember
                        intStateResetDone = true;
                    }

                    // re-set refresh interval after creating a new order (once)
                    if (!intSetTimeoutAfterNewOrderDone) {
                        // When the order state is already known from its creation, the first
                        // refresh waits for the regular interval instead of running at once.
                        if (extOrder.isPresent()) {
                            scheduleOrderRefresh(PbOptional.empty());
                        }

                        // remember
                        intSetTimeoutAfterNewOrderDone = true;
                    }

                    // start order refresh action if not scheduled
                    if (intRefreshOrderResult == null) {
                        // wait until retry time is there
                        if (fixOrderRefreshTimer.isScheduled()) {
                            // A refresh is started only after the timer has fired. On every run
                            // before that, this returns and waits.
                            return;
                        }

                        // set state
                        intOrderRefreshState.setStatus(AcmeOrderServiceOrderRefreshStatus.REFRESHING);
                        externalizeState();

                        // start order refresh
                        intRefreshOrderResult = fixSession.refreshOrder(fixUrl, fixAccountUrl, fixPrivateKey);

                        // react on state change
                        intRefreshOrderResult.addEndSignalable(isTask.asSignalable());

                        // log to TRS
                        isTrs.append(getClass(), trsMethod, "Order refresh started...");
                    }

                    // wait for completion
                    if (!intRefreshOrderResult.isEnd()) {
                        return;
                    }

                    // get result (once)
                    AcmeSession.RefreshOrderResult refreshOrderResult;
                    try {
                        refreshOrderResult = intRefreshOrderResult.get();
                    } catch (PbException e) {
                        // log to TRS
                        isTrs.appendExceptionNotable(getClass(), trsMethod, "Order refresh failed.", e);

                        // set state
                        intOrderRefreshState
                            .setStatus(AcmeOrderServiceOrderRefreshStatus.IDLE)
                            .setRemoteState(AcmeOrderServiceRemoteStateOrError
                                                .ofError(PbException.newInstance("Order refresh failed.", e)));
                        externalizeState();

                        // update error counter
                        PbIntegers.assertAddOk(intRefreshErrors, "intRefreshErrors", 1, "1");
                        // Failures in between schedule another attempt after the regular interval
                        // and loop back to wait for it.
                        intRefreshErrors++;

                        // check exceed
                        if (intRefreshErrors == MAX_REFRESH_ERRORS) {
                            // log to TRS
                            isTrs.append(getClass(), trsMethod, "Maximum number of refresh errors reached.");

                            setException(e);
                            return;
                        }

                        // start another attempt
                        scheduleOrderRefresh(PbOptional.empty());
                        continue;
                    } finally {
                        intRefreshOrderResult = null;
                    }

                    // reset error counter
                    intRefreshErrors = 0;

                    // log to TRS
                    isTrs.append(getClass(), trsMethod, "Order refresh successful.");

                    // remember
                    extOrder = PbOptional.of(refreshOrderResult.getState());

                    // set state
                    intOrderRefreshState
                        .setStatus(AcmeOrderServiceOrderRefreshStatus.IDLE)
                        .setRemoteState(AcmeOrderServiceRemoteStateOrError
                                            .of(AcmeOrderServiceRemoteState.from(extOrder.get())));
                    externalizeState();

                    // start refresh
                    scheduleOrderRefresh(refreshOrderResult.getRetryDateTime());
                }
            }

            /**
             * Processes the resource releasing.
             * @return {@code true} if the resource releasing process has been fully completed and the object state is
             *     cleaned up. {@code false} when it is not fully completed.
             */
            @Override
            protected boolean releaseImpl() {
                // unregister signalables (if any)
                if (intRefreshOrderResult != null) {
                    intRefreshOrderResult.removeEndSignalable(isTask.asSignalable());
                }

                // release
                References.cleanup(fixOrderRefreshTimer);

                // complete
                return true;
            }

            /**
             * Schedule next order refresh.
             * @param retryDateTime Date time as given by the server.
             */
            private void scheduleOrderRefresh(PbOptional<DateTime> retryDateTime) {
                PbArguments.checkNotNull(retryDateTime, "retryDateTime");

                if (retryDateTime.isPresent()) {
                    DateTime minRetryDateTime = DateTime.newInstanceNow().addMilliseconds(MIN_ORDER_REFRESH_TIMEOUT_MSECS);
                    // The server's retry time is honoured but never sooner than 500 ms from now.
                    // For example, a retry time 100 ms ahead is moved to now + 500 ms.
                    fixOrderRefreshTimer.scheduleAt(Comparables.max(retryDateTime.get(), minRetryDateTime));
                } else {
                    // Without a server retry time, refreshes are 5 seconds apart.
                    fixOrderRefreshTimer.schedule(ORDER_REFRESH_TIMEOUT_SECS, TimeUnit.SECONDS);
                }
            }

        }

        /**
         * Coroutine to observe all authorizations.
         * This fails when at least one authorization is in error state for the timeout period.
         */
        private final class AuthorizationObservationCoroutine extends Coroutine<PbVoid> {

            /** Authorizations being observered. */
            private AcmeAuthorizationServiceMap.Builder intAuthorizationsObservered =
                AcmeAuthorizationServiceMap.Builder.newInstance();
            /**
             * Flag, indicating if at least one authorization is in error state.
             * If so, the coroutine will only run until a timeout duration is reached.
             */
            private boolean intAuthorizationError;
            /** Timer when there is at least one authorization in error state. Null when no authorization in error. */
            private Timer intTimeoutTimer;

            /** Externally set halt. */
            private boolean extHalt;

            /**
             * Halts this coroutine.
             */
            public void setHalt() {
                extHalt = true;
            }

            /**
             * Process implementation of the coroutine.
             */
            @Override
            protected void processImpl() {
                if (extHalt) {
                    setHaltException();
                    return;
                }

                // remove stale/changed authorization services
                Iterator<AcmeAuthorizationService> it = intAuthorizationsObservered.values().iterator();
                while (it.hasNext()) {
                    AcmeAuthorizationService authorizationObservered = it.next();

                    // get authorization
                    PbOptional<AcmeAuthorizationService>
                        authorization = intAuthorizations.get(authorizationObservered.getUrl());
                    try {
                        // Kept only while the order still holds the same authorization service
                        // under this URL. Removed or replaced entries lose their signalable and
                        // are dropped.
                        if (authorization.isPresent() && authorizationObservered.equals(authorization.get())) {
                            continue;
                        }

                        // stop observing
                        authorizationObservered.removeStateUpdatedSignalable(isTask.asSignalable());

                        // remove from map
                        it.remove();
                    } finally {
                        // release retained value
                        References.cleanup(authorization);
                    }
                }

                // observe
                for (AcmeAuthorizationService authorization : intAuthorizations.values()) {
                    // store
                    if (!intAuthorizationsObservered.containsKey(authorization.getUrl())) {
                        // Adding the signalable again on every run relies on it being registered
                        // again for authorizations that are already observed.
                        intAuthorizationsObservered.put(authorization.getUrl(), authorization);
                    }

                    // observe
                    authorization.addStateUpdatedSignalable(isTask.asSignalable());

                    // check state
                    AcmeAuthorizationServiceState state = authorization.getState();
                    // An authorization whose lifecycle reports no status counts as being in error.
                    if (!state.getLifecycle().getStatus().isPresent()) {
                        intAuthorizationError = true;
                    }
                }

                // start timeout (once)
                if (intAuthorizationError && intTimeoutTimer == null) {
                    intTimeoutTimer = isTask.newTimer();
                    // Started only once, on the first error seen.
                    intTimeoutTimer.schedule(AUTHORIZATION_ERROR_TIMEOUT_SECS, TimeUnit.SECONDS);
                }

                // check timeout
                if (intTimeoutTimer != null && !intTimeoutTimer.isScheduled()) {
                    // force complete
                    setException(PbException.newInstance("At least one authorization failed."));
                    return;
                }
            }

            /**
             * Processes the resource releasing.
             */
            @Override
            protected boolean releaseImpl() {
                for (AcmeAuthorizationService authorizationObservered : intAuthorizationsObservered.values()) {
                    authorizationObservered.removeStateUpdatedSignalable(isTask.asSignalable());
                }

                // release
                References.cleanup(intAuthorizationsObservered);
                References.cleanupNullable(intTimeoutTimer);

                return true;
            }

        }

        // ========================================================================================================
        // Constants and fixed fields
        // ========================================================================================================

        /** Time to wait between order refreshes, in seconds. */
        private static final int ORDER_REFRESH_TIMEOUT_SECS = 5;

        /** Minimum time (in milliseconds) to wait after refreshing an order to refresh it again. */
        private static final int MIN_ORDER_REFRESH_TIMEOUT_MSECS = 500;

        /** Time to wait between each retry attempt to an order, in minutes. */
        private static final int ORDER_RETRY_TIMEOUT_MINS = 30;

        /** Time to wait before failing when an authorization is in error state, in seconds. */
        private static final int AUTHORIZATION_ERROR_TIMEOUT_SECS = 8;

        /** Session service handle which can be used for retrieving remote states of the order.
         * Must refer to the same session represented by this service. */
        private final AcmeSession fixSession;

        /** Factory to create challenge preparation. */
        private final AcmeChallengePreparationFactory fixPreparationFactory;

        /** URL of a remote account under which the order shall be performed. */
        private final Iri fixAccountUrl;

        /** Private key of the account under which the order shall be performed. */
        private final CryPkeyPrivate fixPrivateKey;

        /** Provider of the options of the order which must be performed.
            Must not be {@code null}. */
        private final AcmeOrderServiceOptionsProvider fixOptionsProvider;

        /** Guard to be used for logging. */
        private final AcmeOrderLogGuard fixLogGuard;

        /** Coroutine observing the options and (re)starting the order when required. */
        private final OrderObservationCoroutine fixOrderObservationCoroutine = new OrderObservationCoroutine();

        // ========================================================================================================
        // Internal fields
        // ========================================================================================================

        /** The state during order creation. */
        private final AcmeOrderServiceOrderCreationState.Builder
            intOrderCreationState =
            AcmeOrderServiceOrderCreationState
                .Builder
                .newInstance(AcmeOrderServiceOrderCreationStatusOrError.of(AcmeOrderServiceOrderCreationStatus.IDLE));
        /** The state of the remote order, regularly kept up to date. */
        private final AcmeOrderServiceOrderRefreshState.Builder
            intOrderRefreshState =
            AcmeOrderServiceOrderRefreshState
                .Builder
                .newInstance(AcmeOrderServiceOrderRefreshStatus.IDLE,
                             AcmeOrderServiceRemoteStateOrError.ofError(ValueUnknownException.newInstance()));
        /** The lifecycle state of this service. */
        private final AcmeOrderServiceLifecycleState.Builder
            intLifecycleState =
            AcmeOrderServiceLifecycleState
                .Builder
                .newInstance(AcmeOrderServiceLifecycleStatusOrError.of(AcmeOrderServiceLifecycleStatus.IDLE));

        /** Currently existing authorizations. */
        private final AcmeAuthorizationServiceMap.Builder intAuthorizations = AcmeAuthorizationServiceMap.Builder.newInstance();

        /** The externally accessable state. */
        private AcmeOrderServiceState extState =
            AcmeOrderServiceState
                .Builder
                .newInstance(intOrderCreationState.build(), intOrderRefreshState.build(), intLifecycleState.build())
                .build();
        /** Signal to be invoked on state update. */
        private Signal extStateUpdatedSignal = Signal.newInstance();

        /** The externally accessable authorizations. Rebuilt when requested after an update. */
        private AcmeAuthorizationServiceMap extAuthorizations = AcmeAuthorizationServiceMap.newEmptyInstance();
        /** Signal to be invoked on authorizations update. Signalable is added externally. */
        private Signal extAuthorizationsUpdatedSignal = Signal.newInstance();

        /** Future result for deactivation, if in progress. */
        private SimpleFutureResult<PbVoid, PbException> extDeactivateResult;

        /** Future result for manual renewal. Being set means that the order should be immediately renewed
         * even when the certificate does not expire soon.
         */
        private SimpleFutureResult<PbVoid, PbException> extManualRenewal;

        /**
         * Constructor.
         * @param session Session service handle which can be used for retrieving remote states of the order.
         *     Must refer to the same session represented by this service. Must not be {@code null}.
         * @param preparationFactory Factory for creating the challenge preparation objects.
         *     Must not be {@code null}.
         * @param accountUrl URL of a remote account under which the order shall be performed.
         *     Must not be {@code null}.
         * @param privateKey Private key of the account under which the order shall be performed.
         *     Must not be {@code null}.
         * @param optionsProvider Provider of the options of the order which must be performed.
         *     Must not be {@code null}.
         * @param logGuard Guard which will be used for logging.
         *     Must not be {@code null} and released properly by the caller.
         * @param anchorFactory Anchor factory for creating the trace log for this object.
         *                      Must not be {@code null}.
         */
        private Imp(AcmeSession session,
                    AcmeChallengePreparationFactory preparationFactory,
                    Iri accountUrl,
                    CryPkeyPrivate privateKey,
                    AcmeOrderServiceOptionsProvider optionsProvider,
                    AcmeOrderLogGuard logGuard,
                    TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeOrderService.class, anchorFactory);

            // check
            PbArguments.checkNotNull(session, "session");
            PbArguments.checkNotNull(preparationFactory, "preparationFactory");
            PbArguments.checkNotNull(accountUrl, "accountUrl");
            PbArguments.checkNotNull(privateKey, "privateKey");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(logGuard, "logGuard");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // remember and retain
            this.fixSession = References.retain(session);
            this.fixPreparationFactory = preparationFactory;
            this.fixAccountUrl = accountUrl;
            this.fixPrivateKey = privateKey;
            this.fixOptionsProvider = References.retain(optionsProvider);
            this.fixOptionsProvider.completeAnchor(isTrs.parentAnchorFactory());
            this.fixLogGuard = References.retain(logGuard);
        }

        /**
         * Get the provider of the options of this service
         * @return Provider of the options of this service. The value which this provider holds can be obtained by
         *     invoking {@link AcmeOrderServiceOptionsProvider#getValue()}.
         */
        public AcmeOrderServiceOptionsProvider optionsProvider() {
            synchronized (isMonitor) {
                checkReleased();

                return fixOptionsProvider;
            }
        }

        /**
         * Get the options provider of this service.
         * @return Options provider of this service. This object must be released properly.
         */
        public AcmeOrderServiceOptionsProvider getOptionsProvider() {
            synchronized (isMonitor) {
                checkReleased();

                // Unlike optionsProvider(), this returns a retained reference that the caller must
                // release.
                return References.retain(fixOptionsProvider);
            }
        }

        /**
         * Get the state of this service.
         * @return State of this service.
         */
        public AcmeOrderServiceState getState() {
            synchronized (isMonitor) {
                checkReleased();

                return extState;
            }
        }

        /**
         * Add a signalable which is notified when the state of this service was updated.
         * @param signalable Signalable to add.
         */
        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Remove a signalable which is notified when the state of this service was updated.
         * @param signalable Signalable to remove.
         */
        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Gets the authorization services of this order.
         * @return Authorization services of this order. Must be released by the caller.
         */
        public AcmeAuthorizationServiceMap getAuthorizations() {
            synchronized (isMonitor) {
                checkReleased();

                // build map if not present
                if (extAuthorizations == null) {
                    // The shared map is built lazily and reused until an authorization change
                    // discards it.
                    extAuthorizations = intAuthorizations.build();
                }

                return References.retain(extAuthorizations);
            }
        }

        /**
         * Adds a signalable to be signaled when the authorizations of this order are updated.
         * This will happen by initial order creation or order renewal.
         * @param signalable Signalable to signal.
         */
        public void addAuthorizationsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extAuthorizationsUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Removes a signalable which has been signaled when the authorizations of this order were updated.
         * @param signalable Signalable to remove.
         */
        public void removeAuthorizationsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extAuthorizationsUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Cause the order to be renewed earlier and unconditionally (even when the generated certificate is still newly
         * enough, the order will be renewed).
         * @return Future result of the action. It is resolved when the renewal has been started and failed when this
         *     service is released before.
         */
        public PbFutureResult<PbVoid, PbException> renew() {
            synchronized (isMonitor) {
                checkReleased();

                // check already being initiated
                if (extManualRenewal != null) {
                    // Repeated calls before the renewal starts share one pending future.
                    return extManualRenewal;
                }

                // set manual renewal
                extManualRenewal = SimpleFutureResult.newInstance();

                // schedule
                isTask.schedule();

                return extManualRenewal;
            }
        }

        /**
         * Starts the task.
         */
        @Override
        protected void startImpl() {
            // schedule
            isTask.schedule();
        }

        /**
         * Executes the job implementation.
         */
        @Override
        protected void runImpl() {
            // process order observation coroutine
            if (extHalt) {
                // When halted, the observation coroutine is driven until it has released
                // everything, and only then is the task halted.
                fixOrderObservationCoroutine.setHalt();
                if (fixOrderObservationCoroutine.process()) {
                    haltTask();
                }
                return;
            }
            // !halt
            fixOrderObservationCoroutine.processAndAssertRunning();
        }

        /**
         * Executes the resource release.
         */
        @Override
        protected void onReleaseImpl() {
            // Callers still waiting on a renewal or deactivation see a HaltException instead of
            // waiting forever.
            if (extManualRenewal != null) {
                extManualRenewal.setException(PbHaltException.newInstance());
            }

            if (extDeactivateResult != null) {
                extDeactivateResult.setException(PbHaltException.newInstance());
            }

            References.cleanup(fixSession);
            References.cleanup(fixOptionsProvider);
            References.cleanup(fixLogGuard);
            References.cleanup(intAuthorizations);
            References.cleanupNullable(extAuthorizations);
        }

        /**
         * Creates external state and invokes signalable.
         */
        private void externalizeState() {
            // build internal state
            AcmeOrderServiceState newState =
                AcmeOrderServiceState
                    .Builder
                    .newInstance(intOrderCreationState.build(),
                                 intOrderRefreshState.build(),
                                 intLifecycleState.build()
                    ).build();

            // check equal
            if (newState.equals(extState)) {
                return;
            }

            // replace
            extState = newState;

            // signal update of state
            extStateUpdatedSignal.setAsserted();
            // The asserted signal is replaced, so the next change can notify again.
            extStateUpdatedSignal = Signal.newInstance();

            // log state update property
            isTrs.setProperty("state", extState);
        }

    }

}
