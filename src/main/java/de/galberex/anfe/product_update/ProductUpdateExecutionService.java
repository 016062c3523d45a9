/*
 * Runs a product update as a state machine driven by an asynchronous task. startUpdate picks a
 * bundle from the available updates; the task then waits for the administration backend, recreates
 * the update directory, checks free space, optionally updates licenses, downloads each record with
 * a hash check and installs the files through backend package installs. The public class only
 * takes isMonitor, checks release and forwards to Imp. The states share Imp's fields:
 * intUpdateBundle and intOriginator mark a scheduled update, intCancelUpdate carries a cancel
 * request, and extStatus and the message list are published by asserting a signal and replacing
 * it. A successful, canceled or failed update clears these fields and returns to waiting, while a
 * halt ends in EndState.
 */
package de.galberex.anfe.product_update;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.anfe.backend.anynodead.AnynodeadBackend;
import de.galberex.anfe.backend.anynodead.AnynodeadBackendException;
import de.galberex.anfe.community.CheckProductUpdatesResult;
import de.galberex.anfe.community.CommunityFileDownloadCryVerifier;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.community.ProductUpdateRecord;
import de.galberex.anfe.community.ProductUpdateRecordBundle;
import de.galberex.anfe.community.ProductUpdateRecordSubProduct;
import de.galberex.anfe.community.ProductUpdateRecordSubProductStringToVersionMap;
import de.galberex.anfe.community.ProductUpdateVersion;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateService;
import de.galberex.anfe.community_license_updater.CommunityLicenseUpdaterException;
import de.galberex.anfe.community_license_updater.LicenseOverallStatusSystemData;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerOptionsUtils;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionPackageInstallOptions;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.events.EventQueueRegistrar;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientGetRequest;
import de.galberex.http.client.HttpClientRequestOptions;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpClientResponseOptions;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.originator.Originator;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;
import de.galberex.xzwo_system.ipc_modules.ana_admin.function.AnaAdminFunctionPackageInstall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Public face of the update service. It holds no state of its own. Every method locks the base
 * monitor, rejects calls after release through checkReleased, and forwards to the Imp instance
 * that the base template keeps in its imp field.
 */
public final class ProductUpdateExecutionService extends AsyncHaltTaskTemplate {

    /**
     * Sort handed to the base template by the private constructor. Imp declares its own SORT for
     * its own instances.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, ProductUpdateExecutionService.class);

    /**
     * Builds the Imp first and then wraps it. The try/finally drops the factory's local reference
     * to imp on both paths: after success the wrapper reaches imp through the base class field,
     * and if the wrapper constructor throws, the Imp is not left with an extra reference.
     */
    public static ProductUpdateExecutionService newInstance(
            final EventQueueRegistrar eventQueueRegistrar,
            final AvailableProductUpdatesService availableProductUpdatesService,
            final CommunityUrlService communityUrlService,
            final AnynodeadBackend anynodeadBackend,
            final CommunityLicenseUpdateService licenseUpdateService,
            final ProxyServerConfigurationService proxyServerConfigurationService,
            final TraceAnchorFactory anchorFactory) {
        // Imp's constructor validates every argument, so a null service fails here, before any
        // wrapper exists.
        final ProductUpdateExecutionService.Imp imp = new ProductUpdateExecutionService.Imp(eventQueueRegistrar,
                availableProductUpdatesService, communityUrlService, anynodeadBackend, licenseUpdateService,
                proxyServerConfigurationService, anchorFactory);
        try {
            return new ProductUpdateExecutionService(imp);
        } finally {
            // Runs even when the return statement above completes, so the factory never keeps its
            // own hold on imp.
            References.cleanup(imp);
        }
    }

    /**
     * Reached only through newInstance, which ensures that imp is always an Imp and that the cast
     * in imp() succeeds.
     */
    private ProductUpdateExecutionService(final ProductUpdateExecutionService.Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the options value currently stored in Imp. setOptions replaces that value instead of
     * changing it, so a returned value is not altered by later calls.
     */
    public ProductUpdateExecutionServiceOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    /**
     * A value equal to the current options is ignored in Imp. Any other value is stored and the
     * task is scheduled.
     */
    public void setOptions(final ProductUpdateExecutionServiceOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options);
        }
    }

    /**
     * The parameter named bundleId is a map from sub-product string to version. Imp compares it
     * with equals against the ids of the release, beta, alpha and intern bundles. The call only
     * schedules the update: it returns before anything is downloaded, and later progress appears
     * in getStatus and getStatusMessages.
     */
    public void startUpdate(final ProductUpdateRecordSubProductStringToVersionMap bundleId,
            final boolean updateLicenses, final Originator originator)
            throws ProductUpdateExecutionServiceException {
        synchronized (isMonitor) {
            checkReleased();
            imp().startUpdate(bundleId, updateLicenses, originator);
        }
    }

    /**
     * Only sets a flag inside Imp. The update stops when the running state next sees the flag. It
     * throws if no update is scheduled, which includes the time after an update has finished.
     */
    public void cancelUpdate() throws ProductUpdateExecutionServiceException {
        synchronized (isMonitor) {
            checkReleased();
            imp().cancelUpdate();
        }
    }

    /**
     * Returns the latest immutable status snapshot. Stage, streaming progress, install progress
     * and last result code all change only through new snapshots built by the states.
     */
    public ProductUpdateStatus getStatus() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getStatus();
        }
    }

    /**
     * Imp replaces the status signal after each change, so a signalable added here fires at most
     * once. A caller that wants every change must add it again after each wake-up.
     */
    public void addStatusUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addStatusUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes the signalable only from the current signal instance. Once that signal has fired and
     * been replaced, the signalable is no longer registered anywhere.
     */
    public void removeStatusUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStatusUpdatedSignalable(signalable);
        }
    }

    /**
     * Each call builds a new list from the messages collected since the last update started in
     * IdleState. The messages of a finished update stay readable until the next one starts.
     */
    public PbStringList getStatusMessages() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getStatusMessages();
        }
    }

    /**
     * Same one-shot behaviour as the status signal: the messages signal is replaced after every
     * batch of added messages.
     */
    public void addStatusMessagesUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addStatusMessagesUpdatedSignalable(signalable);
        }
    }

    public void removeStatusMessagesUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStatusMessagesUpdatedSignalable(signalable);
        }
    }

    /**
     * True from the moment an update fails in ErrorState until the next update starts in
     * IdleState.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isError();
        }
    }

    /**
     * Unlike the signals, the error alert is one long-lived instance and is never replaced. An
     * alertable added here therefore stays registered across updates until it is removed.
     */
    public void addErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addErrorAlertable(alertable);
        }
    }

    public void removeErrorAlertable(final Alertable alertable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeErrorAlertable(alertable);
        }
    }

    /**
     * The cast holds because the only constructor receives an Imp from newInstance.
     */
    private ProductUpdateExecutionService.Imp imp() {
        return (ProductUpdateExecutionService.Imp) imp;
    }

    /**
     * Owns every piece of update state and the state machine. Public methods run under isMonitor;
     * the states run from runImpl through fixStateMachine.proceed. Listeners see changes through
     * two signals that are replaced after every change and one alert that is kept.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Sort for Imp objects, passed to the base Imp constructor.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, ProductUpdateExecutionService.Imp.class);

        /**
         * Orders update records so the record whose sub-product is ANYNODEAD sorts first and
         * ANYNODEFE sorts last. The remaining known sub-products sort by enum ordinal. Records
         * without a sub-product sort before every sub-product except ANYNODEAD, and among
         * themselves they sort by sub-product string. A new enum constant that is not handled here
         * throws UnimplementedEnumError while sorting.
         */
        private static final Comparator<ProductUpdateRecord> RECORD_COMPARATOR =
                new Comparator<ProductUpdateRecord>() {

            @Override
            public int compare(final ProductUpdateRecord o1, final ProductUpdateRecord o2) {
                // A present o1 sub-product of ANYNODEAD or ANYNODEFE decides the result without
                // looking at o2. If o2 is the same constant, the result is still -1 or 1, so the
                // comparator is not symmetric for equal records.
                if (o1.getSubProduct().isPresent()) {
                    switch (o1.getSubProduct().get()) {
                        case ANYNODEAD:
                            return -1;

                        // These four fall through to the comparison with o2. Example: records for
                        // ANYNODEFE, ANYNODE, ANYNODEAD and one without a sub-product sort as
                        // ANYNODEAD, then the record without a sub-product, then ANYNODE, then
                        // ANYNODEFE.
                        case ANYNODEMON:
                        case ANYNODETR:
                        case ANYNODE:
                        case ANYNODEUCMA:
                            // Continue below.
                            break;

                        case ANYNODEFE:
                            return 1;

                        default:
                            throw new UnimplementedEnumError(o1.getSubProduct().get());
                    }
                    if (o2.getSubProduct().isPresent()) {
                        switch (o2.getSubProduct().get()) {
                            case ANYNODEAD:
                                return 1;

                            case ANYNODEMON:
                            case ANYNODETR:
                            case ANYNODE:
                            case ANYNODEUCMA:
                                // Both records are middle sub-products, so the enum declaration
                                // order decides. Equal sub-products give 0.
                                return PbIntegers.compare(o1.getSubProduct().get().ordinal(),
                                        o2.getSubProduct().get().ordinal());

                            case ANYNODEFE:
                                return -1;

                            default:
                                throw new UnimplementedEnumError(o2.getSubProduct().get());
                        }
                    } else {
                        // A present sub-product always sorts after a record that has none, except
                        // for ANYNODEAD, which returned -1 above.
                        return 1;
                    }
                } else {
                    // o1 has no sub-product here. Every known constant in o2 except ANYNODEAD
                    // makes o1 sort first.
                    if (o2.getSubProduct().isPresent()) {
                        switch (o2.getSubProduct().get()) {
                            case ANYNODEFE:
                            case ANYNODEMON:
                            case ANYNODETR:
                            case ANYNODE:
                            case ANYNODEUCMA:
                                return -1;

                            case ANYNODEAD:
                                // Mirrors the rule above: an ANYNODEAD record sorts before a
                                // record with no sub-product.
                                return 1;

                            default:
                                throw new UnimplementedEnumError(o2.getSubProduct().get());
                        }
                    } else {
                        // Neither record has a parsed sub-product, so the raw sub-product strings
                        // decide in natural String order, for example "abc" before "abd".
                        return o1.getSubProductString().compareTo(o2.getSubProductString());
                    }
                }
            };
        };

        /**
         * Download size assumed when the bundle gives none: 200L << 20 = 209,715,200 bytes, i.e.
         * 200 MiB.
         */
        private static final PbLongPositive DOWNLOAD_SIZE_FALLBACK = PbLongPositive.valueOf(200L << 20);

        /**
         * Free space that must remain on the backend file system. 1L << 30 = 1,073,741,824 bytes,
         * i.e. 1 GiB.
         */
        private static final long MINIMUM_FREE_SPACE = 1L << 30;

        /**
         * Enables or disables forwarding of the "org.apache.http.wire" logger output to its parent
         * handlers. Wire logging is turned off while the update streams and back on when the
         * machine returns to waiting.
         */
        private static void setApacheWireLogEnabled(final boolean enabled) {
            // getLogger returns the one shared logger registered under this name.
            // setUseParentHandlers(false) stops its records from reaching the parent handlers, so
            // wire output is not forwarded to the handlers configured further up.
            final Logger apacheWire = Logger.getLogger("org.apache.http.wire");
            apacheWire.setUseParentHandlers(enabled);
        }

        /**
         * Drives all states. startImpl starts it in WaitingForAnynodeadConnectionState, and each
         * runImpl call lets the current state execute. States switch by calling assignState.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * Receives the started, successful and failed events. It is retained in the constructor
         * and released in onReleaseImpl, like the other fix services.
         */
        private final EventQueueRegistrar fixEventQueueRegistrar;

        /**
         * Source of the bundle list for startUpdate. It is told through setExecuteProductUpdate
         * whether an update is running, and it is refreshed after installs.
         */
        private final AvailableProductUpdatesService fixAvailableProductUpdatesService;

        /**
         * Retained and released here, but the shown states do not call it.
         */
        private final CommunityUrlService fixCommunityUrlService;

        /**
         * The administration backend used for directory work, file system stats, the streamed
         * writes, package installs and the connection and version checks.
         */
        private final AnynodeadBackend fixAnynodeadBackend;

        /**
         * Used for the license update before streaming and for the retry after ANYNODE is
         * installed.
         */
        private final CommunityLicenseUpdateService fixLicenseUpdateService;

        /**
         * Read once in the constructor to build the HTTP proxy settings.
         */
        private final ProxyServerConfigurationService fixProxyServerConfigurationService;

        /**
         * Non-null from a successful startUpdate until cleanup(). It is the single flag for "an
         * update is scheduled or running", so a second startUpdate is rejected while it is set.
         */
        private ProductUpdateRecordBundle intUpdateBundle = null;

        /**
         * Copied from startUpdate and read in CheckStreamPreconditionsState to choose between
         * UpdateLicensesState and going straight to StreamingState. Every startUpdate overwrites
         * it.
         */
        private boolean intUpdateLicenses = false;

        /**
         * Retained copy of the caller's originator. It is released in cleanup() and in
         * onReleaseImpl. It is null exactly when no update is scheduled.
         */
        private Originator intOriginator;

        /**
         * User-facing reason carried by ProductUpdateFailedEvent. Every path into ErrorState
         * should set it first; cleanup() resets it to empty.
         */
        private String intErrorReason = "";

        /**
         * Set when the pre-install license update failed with an incompatibility. After the
         * ANYNODE record is installed, InstallingState retries the license update once.
         */
        private boolean intLicenseUpdateIncompatible;

        /**
         * Shared by every StreamingCoroutine request, so all downloads use the proxy settings
         * captured at construction.
         */
        private final HttpClientDomain fixHttpClientDomain;

        /**
         * Cancel request. States check it between steps. It is cleared only by cleanup(), so it
         * stays set until the run ends in CancelingState, ErrorState or FinalizeState.
         */
        private boolean intCancelUpdate;

        /**
         * Replaced by setOptions and returned by getOptions. The stored value is never changed in
         * place.
         */
        private ProductUpdateExecutionServiceOptions extOptions =
                ProductUpdateExecutionServiceOptions.getDefaultInstance();

        // Status

        private ProductUpdateStatus extStatus = ProductUpdateStatus.getDefaultInstance();

        /**
         * Each signal is asserted once and then replaced by a fresh instance, so every change
         * wakes the current listeners exactly once. Signalables added before a replacement are not
         * carried over to the new instance.
         */
        private Signal extStatusUpdatedSignal = Signal.newInstance();

        /**
         * Accumulates user-facing messages for the current update. IdleState clears it when a new
         * update starts, and getStatusMessages builds an immutable list from it.
         */
        private PbStringList.Builder extStatusMessages = PbStringList.Builder.newInstance();

        /**
         * Replaced in the same way as the status signal, after each batch of added messages.
         */
        private Signal extStatusMessagesUpdatedSignal = Signal.newInstance();

        /**
         * Set by ErrorState and unset when IdleState starts an update. isError and the alertables
         * read it.
         */
        private final Alert extErrorAlert = Alert.newInstance();

        /**
         * Takes one retained reference to each service, so the caller keeps its own references and
         * may release them.
         */
        private Imp(final EventQueueRegistrar eventQueueRegistrar,
                final AvailableProductUpdatesService availableProductUpdatesService,
                final CommunityUrlService communityUrlService,
                final AnynodeadBackend anynodeadBackend,
                final CommunityLicenseUpdateService licenseUpdateService,
                final ProxyServerConfigurationService proxyServerConfigurationService,
                final TraceAnchorFactory anchorFactory) {
            // Validation runs after super(), so a null argument throws only after the base Imp has
            // been constructed.
            super(SORT, ProductUpdateExecutionService.class, anchorFactory);

            // Every argument, anchorFactory included, must be non-null; the first null throws
            // before any reference is retained.
            PbArguments.checkNotNull(eventQueueRegistrar, "eventQueueRegistrar");
            PbArguments.checkNotNull(availableProductUpdatesService, "availableProductUpdatesService");
            PbArguments.checkNotNull(communityUrlService, "communityUrlService");
            PbArguments.checkNotNull(anynodeadBackend, "anynodeadBackend");
            PbArguments.checkNotNull(licenseUpdateService, "licenseUpdateService");
            PbArguments.checkNotNull(proxyServerConfigurationService, "proxyServerConfigurationService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Each retain is matched by a cleanup in onReleaseImpl.
            this.fixEventQueueRegistrar = References.retain(eventQueueRegistrar);
            this.fixAvailableProductUpdatesService = References.retain(availableProductUpdatesService);
            this.fixCommunityUrlService = References.retain(communityUrlService);
            this.fixAnynodeadBackend = References.retain(anynodeadBackend);
            this.fixLicenseUpdateService = References.retain(licenseUpdateService);
            this.fixProxyServerConfigurationService = References.retain(proxyServerConfigurationService);

            // The HTTP domain takes the proxy options as they are at construction. Later proxy
            // configuration changes are not applied to this instance.
            final HttpClientDomainOptions.Builder httpClientDomainOptionsBuilder =
                    HttpClientDomainOptions.Builder.newInstance();
            // Converts the proxy options that are current at this moment into HTTP client proxy
            // settings.
            httpClientDomainOptionsBuilder.setProxySettings(ProxyServerOptionsUtils.toHttpClientDomainProxyOptions(
                    this.fixProxyServerConfigurationService.getOptions()));
            // Uses the trace's parent anchor factory, so HTTP activity is traced under this
            // service's trace. It is released in onReleaseImpl.
            this.fixHttpClientDomain = HttpClientDomain.newInstance(httpClientDomainOptionsBuilder.build(),
                    isTrs.parentAnchorFactory());
        }

        /**
         * Read under isMonitor, so the value matches the last completed setOptions.
         */
        public ProductUpdateExecutionServiceOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return extOptions;
            }
        }

        /**
         * The null check runs before the lock is taken, so a null value throws without touching
         * any state.
         */
        public void setOptions(final ProductUpdateExecutionServiceOptions options) {
            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                // Equal options are a no-op, so the task is not rescheduled.
                if (extOptions.equals(options)) {
                    return;
                }

                extOptions = options;
                // Schedules the task after a real change, so runImpl runs again with the new
                // options.
                isTask.schedule();
            }
        }

        /**
         * Selects the bundle whose id equals bundleId from the current available updates. Release
         * bundles are searched first, then the beta, alpha and intern bundles, and the first match
         * wins. The task is then scheduled so IdleState can pick the bundle up. Throws if an
         * update is already scheduled, if no update information of type AvailableProductUpdates is
         * present, or if no bundle matches. In all of those cases no state is changed.
         */
        public void startUpdate(final ProductUpdateRecordSubProductStringToVersionMap bundleId,
                final boolean updateLicenses, final Originator originator)
                throws ProductUpdateExecutionServiceException {
            // Both checks run before the lock, so a null argument never leaves a partly selected
            // bundle.
            PbArguments.checkNotNull(bundleId, "bundleId");
            PbArguments.checkNotNull(originator, "originator");

            synchronized (isMonitor) {
                checkReleased();

                // intUpdateBundle stays set from here until cleanup(), which covers the whole run
                // including installs. A second start is rejected even while the first one is only
                // waiting for the backend connection.
                if (intUpdateBundle != null) {
                    throw ProductUpdateExecutionServiceException.newInstance("Update already scheduled.");
                }

                // Originator and bundle are set and cleared together, so a null bundle implies no
                // originator is held.
                PbAsserts.assertNull(intOriginator, "intOriginator");

                // The service may hold no value or a different kind of UpdatesInformation. Only
                // AvailableProductUpdates carries bundles to choose from.
                final PbOptional<UpdatesInformation> updateInformation = fixAvailableProductUpdatesService.getValue();
                if (!updateInformation.isPresent()
                        || !(updateInformation.get() instanceof AvailableProductUpdates)) {
                    throw ProductUpdateExecutionServiceException.newInstance(
                            "No updates available at the moment.");
                }
                final CheckProductUpdatesResult availableUpdatesResult =
                        ((AvailableProductUpdates)updateInformation.get()).getProductUpdates();

                // Release bundles are checked in list order and the first equal id wins, so a
                // duplicate id later in the list is never picked.
                for (final ProductUpdateRecordBundle releaseBundle : availableUpdatesResult.getReleaseBundles()) {
                    if (releaseBundle.getBundleId().equals(bundleId)) {
                        intUpdateBundle = releaseBundle;
                        break;
                    }
                }

                // The beta bundle is considered only when no release bundle matched. The alpha and
                // intern checks below follow the same rule, giving the priority release, beta,
                // alpha, intern.
                if (intUpdateBundle == null
                        && availableUpdatesResult.getBetaBundle().getBundleId().equals(bundleId)) {
                    intUpdateBundle = availableUpdatesResult.getBetaBundle();
                }

                if (intUpdateBundle == null
                        && availableUpdatesResult.getAlphaBundle().getBundleId().equals(bundleId)) {
                    intUpdateBundle = availableUpdatesResult.getAlphaBundle();
                }

                if (intUpdateBundle == null
                        && availableUpdatesResult.getInternBundle().getBundleId().equals(bundleId)) {
                    intUpdateBundle = availableUpdatesResult.getInternBundle();
                }

                // Reached when nothing matched. intUpdateBundle is still null, so the rejected
                // call leaves no update scheduled.
                if (intUpdateBundle == null) {
                    throw ProductUpdateExecutionServiceException.newInstance(
                            "No bundle available with id: " + bundleId);
                }

                // Stored only after a bundle is found, so a failed start does not change the
                // license choice of the next start.
                intUpdateLicenses = updateLicenses;

                // Retains a copy of the originator. The existing value is null here, as asserted
                // above.
                intOriginator = References.copyNullable(intOriginator, originator);

                // Wakes the task. IdleState sees the non-null bundle on its next run and begins
                // the update.
                isTask.schedule();
            }
        }

        /**
         * Only flags the cancel. The running state notices it on its next run and moves to
         * CancelingState. Repeated calls are ignored.
         */
        public void cancelUpdate() throws ProductUpdateExecutionServiceException {
            // A cancel needs a scheduled update. After cleanup() has run, the same call throws.
            synchronized (isMonitor) {
                checkReleased();

                if (intUpdateBundle == null) {
                    throw ProductUpdateExecutionServiceException.newInstance("No update scheduled.");
                }

                // A second cancel before the first one is handled returns without rescheduling.
                if (intCancelUpdate) {
                    return;
                }

                // States check this flag before each step. StreamingCoroutine also checks it and
                // finishes early, so a download in progress stops on its next resumption.
                intCancelUpdate = true;

                // Runs the task so the current state sees the flag without waiting for another
                // event.
                isTask.schedule();
            }
        }

        /**
         * Snapshot read under the lock. The states replace it as a whole.
         */
        public ProductUpdateStatus getStatus() {
            synchronized (isMonitor) {
                checkReleased();
                return extStatus;
            }
        }

        /**
         * Adds to the current signal instance only. The next status change asserts it and then
         * installs a new, empty instance.
         */
        public void addStatusUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }

        /**
         * Has no effect once the signal the signalable was added to has been replaced.
         */
        public void removeStatusUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Built under the lock, so a concurrent message add from a state is either fully in or
         * fully out.
         */
        public PbStringList getStatusMessages() {
            synchronized (isMonitor) {
                checkReleased();
                // Returns a snapshot built from the builder. Later messages do not change a list
                // that was already returned.
                return extStatusMessages.build();
            }
        }

        /**
         * Messages are added in batches and the signal is asserted once per batch, so one wake-up
         * can stand for several new lines.
         */
        public void addStatusMessagesUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extStatusMessagesUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStatusMessagesUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extStatusMessagesUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the alert directly. No snapshot is involved.
         */
        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();
                return extErrorAlert.isSet();
            }
        }

        /**
         * The alert instance is final, so this registration outlives individual updates.
         */
        public void addErrorAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorAlert.addAlertable(alertable);
            }
        }

        public void removeErrorAlertable(final Alertable alertable) {
            synchronized (isMonitor) {
                checkReleased();
                extErrorAlert.removeAlertable(alertable);
            }
        }

        /**
         * Releases every reference retained in the constructor, plus the originator if an update
         * was still scheduled at release.
         */
        @Override
        protected void onReleaseImpl() {
            // Drops the task's connection listener before the backend reference itself is
            // released.
            fixAnynodeadBackend.removeConnectedUpdatedSignalable(isTask.asSignalable());

            // Each cleanup matches one retain from the constructor.
            References.cleanup(fixEventQueueRegistrar);
            References.cleanup(fixAvailableProductUpdatesService);
            References.cleanup(fixCommunityUrlService);
            References.cleanup(fixAnynodeadBackend);
            References.cleanup(fixLicenseUpdateService);
            References.cleanup(fixProxyServerConfigurationService);
            // Nullable because intOriginator is null when no update is scheduled.
            References.cleanupNullable(intOriginator);
            // The HTTP domain is created, not retained, in the constructor, and is released here.
            References.cleanup(fixHttpClientDomain);
        }

        /**
         * Every run starts by waiting for the administration backend connection. Nothing is
         * downloaded until a bundle is set in IdleState.
         */
        @Override
        protected void startImpl() {
            // Every start begins in the connection wait. A stopped and started task therefore
            // recreates the update directory before accepting work.
            fixStateMachine.start(new WaitingForAnynodeadConnectionState());
            // Runs the first state without waiting for an outside event.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // Lets the current state execute once. A state that must wait registers the task as
            // signalable or alertable on the thing it waits for, and that registration causes the
            // next run.
            fixStateMachine.proceed();
        }

        /**
         * Entry and return state for every run. Clears the execute-update flag and re-enables wire
         * logging. It waits until the administration backend is connected and then restarts
         * initialisation by deleting the update directory.
         */
        private final class WaitingForAnynodeadConnectionState extends StateMachine.State {

            /**
             * Entered at start and again after every canceled, failed or successful update, so
             * these resets apply to every new cycle.
             */
            @Override
            public void enter() {
                // Clears the running flag that IdleState set on the available-updates service.
                fixAvailableProductUpdatesService.setExecuteProductUpdate(false);

                // Streaming turns wire logging off; it comes back on here.
                setApacheWireLogEnabled(true);

                // Removes the notable mark that failures of the previous cycle may have set on the
                // trace.
                isTrs.delNotable();
            }

            @Override
            public void execute() {
                // The halt check comes first, so a halted task ends even without a backend
                // connection.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                } else {
                    // Registers for connection changes before reading isConnected, so a connect
                    // that happens between the check and the return still wakes the task. leave()
                    // removes the registration.
                    fixAnynodeadBackend.addConnectedUpdatedSignalable(isTask.asSignalable());
                    // While disconnected the state stays here. The registration made above wakes
                    // the task on the next connection change.
                    if (!fixAnynodeadBackend.isConnected()) {
                        isTrs.append(getClass(), "execute", "Waiting for connection of anynode administration.");
                        // The status is republished only when the stage really changes, so
                        // repeated runs while disconnected do not wake listeners again.
                        if (!extStatus.getStage().equals(ProductUpdateStage.WAITING_FOR_AD_CONNECTION)) {
                            extStatus = extStatus.newBuilder()
                                    .setStage(ProductUpdateStage.WAITING_FOR_AD_CONNECTION)
                                    .build();
                            extStatusUpdatedSignal.setAsserted();
                            extStatusUpdatedSignal = Signal.newInstance();
                        }
                    } else {
                        // A connection is present, so initialisation begins by deleting the old
                        // update directory.
                        fixStateMachine.assignState(new DeleteDirectoryState());
                    }
                }
            }

            /**
             * Every exit removes the connection listener, including the halt path into EndState.
             */
            @Override
            public void leave() {
                fixAnynodeadBackend.removeConnectedUpdatedSignalable(isTask.asSignalable());
            }
        }

        /**
         * Removes the product update directory recursively. A failure here is only traced and
         * initialisation continues with creating the directory.
         */
        private final class DeleteDirectoryState extends StateMachine.State {

            /**
             * null means the delete request has not been sent yet. The request is sent on the
             * first execute, and the same future is then polled.
             */
            private PbFutureResult<Boolean, AnynodeadBackendException> intResult = null;

            @Override
            public void enter() {
                // Publishes INIT once for the whole delete and create phase. CreateDirectoryState
                // does not set its own stage.
                if (extStatus.getStage() != ProductUpdateStage.INIT) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.INIT)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // On halt the pending future is left to leave(), which unregisters the task from
                // it.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // The true argument asks the backend for a recursive delete.
                if (intResult == null) {
                    isTrs.append(getClass(), "execute", "Deleting product update directory...");
                    intResult = fixAnynodeadBackend.resFileDeleteDirectory(
                            ResNameUtils.getProductUpdateDirectoryInstance(), true);
                }

                // Not finished yet: wait for the end signal and re-enter execute.
                if (!intResult.isEnd()) {
                    intResult.addEndSignalable(isTask.asSignalable());
                    return;
                }
                // get() throws the backend's exception if the delete failed. Any failure, for
                // example a missing directory, only produces a trace entry.
                try {
                    intResult.get();
                } catch (final AnynodeadBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Could not delete product update directory.",
                            e, false);
                }
                // Cleared before the transition, so leave() finds nothing to unregister.
                intResult = null;

                // Continues on both outcomes of the delete.
                fixStateMachine.assignState(new CreateDirectoryState());
            }

            @Override
            public void leave() {
                // Only a future still pending when the state is left holds the task's
                // registration.
                if (intResult != null) {
                    intResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        /**
         * Creates an empty product update directory. A false result or an exception leads to
         * InitErrorState, which retries after 60 seconds.
         */
        private final class CreateDirectoryState extends StateMachine.State {

            /**
             * Same lifecycle as the delete future: null until the first execute, then polled until
             * it ends.
             */
            private PbFutureResult<Boolean, AnynodeadBackendException> intResult = null;

            @Override
            public void enter() {}

            @Override
            public void execute() {
                // A halt here skips the wait for the create result.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // The create request is sent once per visit to this state. A retry from
                // InitErrorState goes through the delete again first.
                if (intResult == null) {
                    isTrs.append(getClass(), "execute", "Creating product update directory...");
                    intResult = fixAnynodeadBackend.resFileCreateDirectory(
                            ResNameUtils.getProductUpdateDirectoryInstance());
                }

                if (!intResult.isEnd()) {
                    intResult.addEndSignalable(isTask.asSignalable());
                    return;
                }
                // The backend can report a plain false instead of throwing. Both cases end in
                // InitErrorState.
                final boolean successful;
                try {
                    successful = intResult.get();
                } catch (final AnynodeadBackendException e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "execute", "Error on creating product update directory.", e,
                            false);
                    fixStateMachine.assignState(new InitErrorState());
                    return;
                } finally {
                    // The finally clause clears the future on every exit, so leave() only
                    // unregisters a future that is still pending.
                    intResult = null;
                }
                // Only a created directory allows the machine to reach IdleState and accept
                // updates.
                if (successful) {
                    isTrs.append(getClass(), "execute", "Product update directory created.");
                    fixStateMachine.assignState(new IdleState());
                } else {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "Could not create product update directory.");
                    fixStateMachine.assignState(new InitErrorState());
                }
            }

            @Override
            public void leave() {
                // Unregisters from a create request still pending when the state is left because
                // of a halt.
                if (intResult != null) {
                    intResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        /**
         * Failed initialisation. The first run schedules a 60-second timer. The run after the
         * timer expires restarts from WaitingForAnynodeadConnectionState. The stage is INIT_ERROR
         * throughout.
         */
        private final class InitErrorState extends StateMachine.State {

            /**
             * A new Timer is created for each instance of this state and released in leave(), so
             * every retry starts with a fresh 60-second wait.
             */
            private final Timer fixTimer;

            /**
             * Tells a first run apart from the run after the timer expired. Example: the first
             * execute sees false, schedules 60 s and sets true; the first run after expiry sees
             * true with the timer no longer scheduled and leaves for the connection wait.
             */
            private boolean intInitErrorTimerScheduled;

            private InitErrorState() {
                // The timer is bound to the task, so its expiry schedules the task and leads to
                // the next execute.
                fixTimer = Timer.newInstance(isTask);
            }

            @Override
            public void enter() {
                // Published once per entry. An unchanged INIT_ERROR does not assert the signal.
                if (!extStatus.getStage().equals(ProductUpdateStage.INIT_ERROR)) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.INIT_ERROR)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // A halt ends at once without waiting for the retry delay.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                    return;
                }

                // A run caused by something else while the timer is pending only traces and waits.
                if (fixTimer.isScheduled()) {
                    isTrs.append(getClass(), "execute", "Timer still active.");
                    return;
                }

                // The flag is cleared before leaving, although this instance is not used again
                // because the next failure creates a new InitErrorState.
                if (intInitErrorTimerScheduled) {
                    intInitErrorTimerScheduled = false;
                    isTrs.append(getClass(), "execute", "Timer expired.");
                    fixStateMachine.assignState(new WaitingForAnynodeadConnectionState());
                } else {
                    isTrs.append(getClass(), "execute", "Try again in 60 seconds...");
                    // The 60-second delay before the whole initialisation is retried.
                    fixTimer.schedule(60L, TimeUnit.SECONDS);
                    intInitErrorTimerScheduled = true;
                }
            }

            @Override
            public void leave() {
                // leave() runs on the halt path too, so every exit releases the timer.
                References.cleanup(fixTimer);
            }
        }

        /**
         * Waits for a scheduled bundle or a cancel request. Halting also goes through
         * CancelingState, so a pending update is cleaned up before the machine ends.
         */
        private final class IdleState extends StateMachine.State {

            @Override
            public void enter() {
                // IdleState is entered right after the directory is created, so IDLE is the stage
                // while no update is running.
                if (extStatus.getStage() != ProductUpdateStage.IDLE) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.IDLE)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // The halt path goes through CancelingState, and then through the connection wait,
                // which sees extHalt and reaches EndState.
                if (extHalt) {
                    fixStateMachine.assignState(new CancelingState());
                } else if (intCancelUpdate) {
                    isTrs.append(getClass(), "execute", "User canceled product update.");
                    fixStateMachine.assignState(new CancelingState());
                } else if (intUpdateBundle != null) {
                    isTrs.appendBuffer(getClass(), "execute", "Starting product update...",
                            intUpdateBundle, false);

                    // startUpdate sets the originator together with the bundle, so a bundle
                    // without an originator would break that pairing.
                    PbAsserts.assertNotNull(intOriginator, "intOriginator");

                    // The lambda reads the fields when the event is produced. By the time the
                    // queue evaluates it, cleanup() may already have cleared them.
                    fixEventQueueRegistrar.offerEvent(() -> {
                        return ProductUpdateStartedEvent.newInstance(intUpdateBundle, intOriginator);
                    });

                    // Tells the available-updates service that an update is running.
                    // WaitingForAnynodeadConnectionState resets it to false.
                    fixAvailableProductUpdatesService.setExecuteProductUpdate(true);

                    // Copies the records into a mutable list so they can be sorted into install
                    // order without touching the bundle.
                    final ArrayList<ProductUpdateRecord> records =
                            new ArrayList<ProductUpdateRecord>(intUpdateBundle.getRecords().size());
                    // The bundle's own record list is left untouched; only this copy is sorted.
                    for (final ProductUpdateRecord record : intUpdateBundle.getRecords()) {
                        records.add(record);
                    }
                    // Sorting puts ANYNODEAD first and ANYNODEFE last. Both the download order and
                    // the install order follow this list.
                    Collections.sort(records, RECORD_COMPARATOR);

                    // Clears an error left by the previous update, so isError turns false as soon
                    // as a new update begins.
                    extErrorAlert.unset();

                    // Drops the previous update's messages. Readers from now on see only this
                    // update's lines.
                    extStatusMessages.clear();
                    // Uses the bundle version's toString as it stands.
                    extStatusMessages.add("Start update to version " + intUpdateBundle.getVersion().toString());
                    extStatusMessagesUpdatedSignal.setAsserted();
                    extStatusMessagesUpdatedSignal = Signal.newInstance();

                    // Replaces the whole status: the previous result code and install progress are
                    // dropped. Streaming progress starts with the bundle's total size, which may
                    // be absent. The stage keeps its builder default until the next state sets
                    // one.
                    extStatus = ProductUpdateStatus.Builder.newInstance()
                            .setLastResultCode(PbOptional.<ProductUpdateResultCode>empty())
                            .setStreamingProgress(ProductUpdateStreamingProgress.Builder.newInstance()
                                .setTotalSize(intUpdateBundle.getSize())
                                .build())
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();

                    // The sorted list is passed on by state constructors; nothing is stored on
                    // Imp.
                    fixStateMachine.assignState(new CheckStreamPreconditionsState(records));
                }
            }

            @Override
            public void leave() {}
        }

        /**
         * Before downloading, requires free space of at least MINIMUM_FREE_SPACE plus the bundle
         * size. Example: a bundle without a size needs 1 GiB + 200 MiB = 1,283,457,024 free bytes.
         * When the free space is unknown, the check fails.
         */
        private final class CheckStreamPreconditionsState extends StateMachine.State {

            /**
             * Stats request future. null means no request is in flight.
             */
            private PbFutureResult<AnaAdminFileSystemStatsResponseData, AnynodeadBackendException>
                    intGetFileSystemStatsResult = null;

            /**
             * Passed unchanged to UpdateLicensesState or StreamingState.
             */
            private final ArrayList<ProductUpdateRecord> fixRecords;

            private CheckStreamPreconditionsState(final ArrayList<ProductUpdateRecord> records) {
                fixRecords = records;
            }

            @Override
            public void enter() {
                // Published once when entered.
                if (extStatus.getStage() != ProductUpdateStage.CHECK_STREAM_PRECONDITIONS) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.CHECK_STREAM_PRECONDITIONS)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // Halt and cancel are checked on every run, even while the stats request is
                // pending. The leave() below then drops the registration on the future.
                if (extHalt) {
                    fixStateMachine.assignState(new CancelingState());
                    return;
                } else if (intCancelUpdate) {
                    isTrs.append(getClass(), "execute", "User canceled product update.");
                    fixStateMachine.assignState(new CancelingState());
                    return;
                } else if (intGetFileSystemStatsResult == null) {
                    isTrs.append(getClass(), "execute", "Checking stream preconditions...");
                    extStatusMessages.add("Checking preconditions...");
                    extStatusMessagesUpdatedSignal.setAsserted();
                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                    intGetFileSystemStatsResult = fixAnynodeadBackend.getFileSystemStats(
                            AnaAdminFileSystemStatsRequestData.getDefaultInstance());
                }
                // Always true after the branch above, because that branch either returned or
                // created the future.
                if (intGetFileSystemStatsResult != null) {
                    // Waits for the stats result. The end signal wakes the task.
                    if (!intGetFileSystemStatsResult.isEnd()) {
                        intGetFileSystemStatsResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }
                    final AnaAdminFileSystemStatsResponseData result;
                    try {
                        // get() throws the backend exception when the stats request failed.
                        result = intGetFileSystemStatsResult.get();
                    } catch (final AnynodeadBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Error on getting file system stats.", e,
                                false);
                        // Set before ErrorState, which puts this reason into the failed event.
                        intErrorReason = "An error has occurred while checking preconditions. The update could not be started.";
                        extStatusMessages.add(intErrorReason);
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } finally {
                        // Cleared on every exit, so leave() does not try to unregister from an
                        // ended future.
                        intGetFileSystemStatsResult = null;
                    }
                    // Traces the full stats response for diagnosis, whatever the verdict below.
                    isTrs.appendBuffer(getClass(), "execute", "Result.", result.store(), false);

                    // Example: a bundle with a size of 524,288,000 bytes (500 MiB) needs at least
                    // 1,073,741,824 + 524,288,000 = 1,598,029,824 free bytes to pass the check
                    // below.
                    final long downloadSize = intUpdateBundle.getSize().orElse(DOWNLOAD_SIZE_FALLBACK).longValue();
                    // An absent free-bytes value fails the check, as does an amount below the
                    // required sum.
                    if (result.getFreeBytes().isPresent()
                            && result.getFreeBytes().get().longValue() >= PbLongs.addSaturating(MINIMUM_FREE_SPACE,
                                        downloadSize)) {

                        // Wire logging is off from here on, so the downloaded payload is not
                        // written to the log.
                        setApacheWireLogEnabled(false);

                        // The license choice made in startUpdate takes effect here.
                        if (intUpdateLicenses) {
                            fixStateMachine.assignState(new UpdateLicensesState(fixRecords));
                        } else {
                            isTrs.append(getClass(), "execute", "Update licenses skipped.");
                            fixStateMachine.assignState(new StreamingState(fixRecords));
                        }
                    } else {
                        // The error trace repeats the size that was used, including the fallback
                        // when the bundle gave none.
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Not enough free space. Bundle size: "
                                + intUpdateBundle.getSize().orElse(DOWNLOAD_SIZE_FALLBACK).longValue());
                        // Wire logging stays enabled on this path, because the disable call
                        // happens only when the check passes.
                        intErrorReason = "There is not enough free disk space. The update was canceled.";
                        extStatusMessages.add(intErrorReason);
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        fixStateMachine.assignState(new ErrorState());
                    }
                }
            }

            @Override
            public void leave() {
                if (intGetFileSystemStatsResult != null) {
                    intGetFileSystemStatsResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        /**
         * Updates licenses before the download. An incompatibility is not fatal: it is remembered
         * and retried after the ANYNODE install. Any other failure aborts with ErrorState.
         */
        private final class UpdateLicensesState extends StateMachine.State {

            /**
             * Passed on unchanged to StreamingState.
             */
            private final ArrayList<ProductUpdateRecord> fixRecords;

            /**
             * License update future. null until the first run after halt and cancel have been
             * checked.
             */
            private PbFutureResult<PbOptional<Void>, CommunityLicenseUpdaterException> intResult = null;

            private UpdateLicensesState(final ArrayList<ProductUpdateRecord> records) {
                fixRecords = records;
            }

            @Override
            public void enter() {
                // Published once per entry.
                if (extStatus.getStage() != ProductUpdateStage.UPDATING_LICENSES) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.UPDATING_LICENSES)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // Halt and cancel are checked before the result is read, so a cancel can abandon a
                // license update that is still running.
                if (extHalt) {
                    fixStateMachine.assignState(new CancelingState());
                } else if (intCancelUpdate) {
                    isTrs.append(getClass(), "execute", "User canceled product update.");
                    fixStateMachine.assignState(new CancelingState());
                } else {
                    // One license update per visit to this state. Later runs only poll the same
                    // future.
                    if (intResult == null) {
                        isTrs.append(getClass(), "execute", "Updating licenses...");
                        extStatusMessages.add("Updating licenses...");
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        // Updates every license that the service covers right now.
                        intResult = fixLicenseUpdateService.updateAllSusLicensesNow();
                    }
                    // Not finished: the end signal schedules the next run.
                    if (!intResult.isEnd()) {
                        intResult.addEndSignalable(isTask.asSignalable());
                    } else {
                        // Stays null when the incompatibility branch swallowed the exception, so
                        // the "Licenses updated." message is skipped.
                        PbOptional<Void> result = null;
                        try {
                            // A result here means success; its content is not examined.
                            result = intResult.get();
                        } catch (final CommunityLicenseUpdaterException e) {
                            final PbOptional<? extends XzwoSystemIncompatibleException> castedE =
                                    XzwoSystemIncompatibleException.extract(e);
                            // An incompatibility is only recorded in intLicenseUpdateIncompatible.
                            // The download continues, and InstallingState retries after ANYNODE.
                            if (castedE.isPresent()) {
                                isTrs.append(getClass(), "execute",
                                        "Could not update licenses because of incompatibility. Try again later...");
                                intLicenseUpdateIncompatible = true;
                                extStatusMessages.add("The licenses could not be updated due to incompatibility. Try again later...");
                                extStatusMessagesUpdatedSignal.setAsserted();
                                extStatusMessagesUpdatedSignal = Signal.newInstance();
                            } else {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), "execute", "Error on updating licenses.",
                                        e, false);
                                intErrorReason = "An error has occurred while updating the licenses. The update could not be started.";
                                extStatusMessages.add(intErrorReason);
                                extStatusMessagesUpdatedSignal.setAsserted();
                                extStatusMessagesUpdatedSignal = Signal.newInstance();
                                fixStateMachine.assignState(new ErrorState());
                                return;
                            }
                        } finally {
                            // Cleared on every path, so leave() sees nothing pending after the
                            // result has been read.
                            intResult = null;
                        }
                        // result stays null only on the incompatibility path, which already added
                        // its own message.
                        if (result != null) {
                            isTrs.append(getClass(), "execute", "Licenses updated.");
                            extStatusMessages.add("Licenses updated.");
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                        }
                        // Streaming starts both after success and after an incompatibility.
                        fixStateMachine.assignState(new StreamingState(fixRecords));
                    }
                }
            }

            @Override
            public void leave() {
                if (intResult != null) {
                    intResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        /**
         * Downloads the records one at a time in sorted order. Each record gets its own
         * StreamingCoroutine writing into the update directory. Each record's target name is
         * stored, so install order matches download order.
         */
        private final class StreamingState extends StateMachine.State {

            /**
             * Sorted records from IdleState. Their order is the download order.
             */
            private final ArrayList<ProductUpdateRecord> fixRecords;

            /**
             * Index of the record being downloaded. It advances only after a record has been fully
             * written and verified.
             */
            private int recordCounter;

            /**
             * Download of the current record. It is null between records, and the next record's
             * coroutine is created when it is null.
             */
            private StreamingCoroutine intStreamingCoroutine;

            /**
             * Collects one entry per started record. It is handed to
             * CheckInstallPreconditionsState after the last record.
             */
            private final ArrayList<ProductInstallInfo> intProductInstallInfoBuilder =
                    new ArrayList<ProductInstallInfo>();

            private StreamingState(final ArrayList<ProductUpdateRecord> records) {
                fixRecords = records;
            }

            @Override
            public void enter() {
                // enter() runs once per instance, so the counter starts at zero for each update.
                recordCounter = 0;
                // Published once when entered.
                if (extStatus.getStage() != ProductUpdateStage.STREAMING) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.STREAMING)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // Progress built in IdleState must exist, because the per-file fields are derived
                // from it below.
                PbAsserts.assertPresent(extStatus.getStreamingProgress(), "extStatus.getStreamingProgress()");
                // A suspended coroutine returns from execute and the next run resumes at the same
                // recordCounter. An empty record list goes straight to the install checks with an
                // empty list.
                while (recordCounter < fixRecords.size()) {
                    // Checked before each record and before each resumption of the current
                    // coroutine.
                    if (extHalt) {
                        fixStateMachine.assignState(new CancelingState());
                        return;
                    } else if (intCancelUpdate) {
                        isTrs.append(getClass(), "execute", "User canceled product update.");
                        fixStateMachine.assignState(new CancelingState());
                        return;
                    }
                    // Set up only when no coroutine is active for the current record.
                    if (intStreamingCoroutine == null) {
                        final ProductUpdateRecord record = fixRecords.get(recordCounter);
                        isTrs.appendBuffer(getClass(), "execute", "Start stream for record.", record.store(), false);
                        // A record without a URL cannot be downloaded and fails the whole update.
                        // Earlier downloaded files are left in the directory.
                        if (!record.getUrl().isPresent()) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "execute", "No URL present.");
                            intErrorReason = "An error occurred while downloading the file. Please check your internet connection and try again.";
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        // Builds on the existing progress, so totalStreamed carries over from
                        // earlier records while the per-file fields are reset.
                        final ProductUpdateStreamingProgress.Builder streamingProgressBuilder =
                                extStatus.getStreamingProgress().get().newBuilder();
                        streamingProgressBuilder.setCurrentFilename(record.getName())
                                .setCurrentFileStreamed(0L);
                        // The record's size is copied as it stands and may be absent.
                        streamingProgressBuilder.setCurrentFileSize(record.getSize());
                        extStatusMessages.add("Downloading " + record.getName() + "...");
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        extStatus = extStatus.newBuilder()
                                .setStreamingProgress(streamingProgressBuilder.build())
                                .build();
                        extStatusUpdatedSignal.setAsserted();
                        extStatusUpdatedSignal = Signal.newInstance();

                        // Uses the record name as the file name when it is a valid resource name
                        // component. Otherwise it uses "<subproduct>.tmp", and if that is also
                        // invalid, a random UUID with ".tmp".
                        String fileName = null;
                        // Example: a record named "base.pkg" is used as is when it is a valid
                        // component. A name that fails the check falls back to the sub-product
                        // string plus ".tmp".
                        if (ResNameComponent.isOk(record.getName())) {
                            fileName = record.getName();
                        } else if (ResNameComponent.isOk(record.getSubProductString() + ".tmp")) {
                            fileName = record.getSubProductString() + ".tmp";
                        } else {
                            // A random UUID name cannot be derived from the record, but the
                            // install step uses the stored resName, not the record name.
                            fileName = UUID.randomUUID().toString() + ".tmp";
                        }
                        // Copies the components of the update directory and appends the file name,
                        // giving a resource name inside that directory.
                        final ResNameComponentList.Builder componentsBuilder =
                                ResNameUtils.getProductUpdateDirectoryInstance().getComponents().newBuilder();
                        componentsBuilder.add(ResNameComponent.newInstance(fileName));
                        // Keeps the update directory's root together with the extended component
                        // list.
                        final ResName resName = ResName.newInstance(
                                ResNameUtils.getProductUpdateDirectoryInstance().getRoot(), componentsBuilder.build());
                        isTrs.appendFmt(getClass(), "execute", "Create stream write client with product file name %s.",
                                fileName);
                        // The install info is recorded before the download completes. On failure
                        // the machine leaves this state, so the list is never used.
                        intProductInstallInfoBuilder.add(new ProductInstallInfo(record, resName));
                        // The record's product hash is passed as the expected signature that the
                        // downloaded bytes are checked against.
                        intStreamingCoroutine = new StreamingCoroutine(resName, record.getUrl().get(),
                                record.getProductHash());
                    }
                    // false means the coroutine is suspended waiting on a signal; execute runs
                    // again when that signal fires.
                    if (!intStreamingCoroutine.process()) {
                        // Suspended. A signal or alert registered by the coroutine leads to the
                        // next execute.
                        return;
                    }
                    try {
                        // Throws the PbException stored by setException or by setHaltException. A
                        // normal result, including the early finish after a cancel, returns
                        // quietly.
                        intStreamingCoroutine.getResult();
                    } catch (final PbException e) {
                        // The coroutine has already set a user message where one applies; only the
                        // state change happens here.
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } finally {
                        // Cleared on success and on failure, so leave() drives nothing that has
                        // already ended.
                        intStreamingCoroutine = null;
                    }
                    // The next loop iteration rechecks halt and cancel before starting the next
                    // record, which is how a cancel detected inside the coroutine reaches
                    // CancelingState.
                    recordCounter++;
                }

                // Reached only when every record was downloaded and verified.
                fixStateMachine.assignState(new CheckInstallPreconditionsState(intProductInstallInfoBuilder));
            }

            @Override
            public void leave() {
                // Drives the suspended coroutine once more; the assertion expects it to end right
                // away. A cancel request or a halt makes it finish immediately.
                if (intStreamingCoroutine != null) {
                    // One more process() call lets the coroutine see the cancel flag or extHalt
                    // and finish. The assertion then requires that it has ended.
                    intStreamingCoroutine.process();
                    PbAsserts.assertTrue(intStreamingCoroutine.isEnd(), "intStreamingCoroutine.isEnd()");
                }
            }

            /**
             * Per-file download. The steps are: open a stream write client on the backend, create
             * the hash verifier from the record's hash, send a GET request, and check for status
             * 200 with an application/octet-stream type. Chunks are then moved from the response
             * to the writer while being hashed, and the hash is checked once writing has finished.
             * Each resumption continues at the first step that is not yet done.
             */
            private final class StreamingCoroutine extends Coroutine<PbVoid> {

                /**
                 * Target file in the update directory.
                 */
                private final ResName fixResName;

                /**
                 * Download URL taken from the record.
                 */
                private final String fixUrl;

                /**
                 * The record's product hash. It is fed to CommunityFileDownloadCryVerifier and
                 * used for the verdict after writing.
                 */
                private final String fixSignature;

                /**
                 * Pending creation of the write client. It is released once the client has been
                 * taken out.
                 */
                private ReferenceCountedFutureResult<ResourceFileStreamWriteClient,
                        ResourceFileStreamWriteException> intFileStreamWriteClientResult = null;

                /**
                 * Open write client. Registrations on it are removed and the client is released in
                 * releaseImpl.
                 */
                private ResourceFileStreamWriteClient intFileStreamWriteClient = null;

                /**
                 * Hash verifier. It receives each chunk before the write and is released after its
                 * single verdict.
                 */
                private CommunityFileDownloadCryVerifier intFileCryVerifier = null;

                /**
                 * The GET request. Once created it is kept until release.
                 */
                private HttpClientGetRequest intGetRequest = null;

                /**
                 * Response taken from the finished request. It is null until the status and
                 * content type are checked on the first run after the request ends.
                 */
                private HttpClientResponse intResponse = null;

                private StreamingCoroutine(final ResName resName, final String url, final String signature) {
                    fixResName = resName;
                    fixUrl = url;
                    fixSignature = signature;
                }

                @Override
                protected void processImpl() {
                    // Method name for the trace entries below.
                    final String trsMethod = "processImpl";

                    // A cancel request ends the coroutine with a normal result. StreamingState
                    // then sees the flag and moves to CancelingState.
                    if (intCancelUpdate) {
                        // The cancel check comes before the halt check, so a cancel ends the
                        // coroutine with a normal result even when both are set.
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    if (extHalt) {
                        // Ends with the halt exception, which getResult throws into
                        // StreamingState's catch block.
                        setHaltException();
                        return;
                    }

                    // 1. Open write client
                    if (intFileStreamWriteClient == null) {
                        // The creation request is made once. Later runs only poll the same future.
                        if (intFileStreamWriteClientResult == null) {
                            if (extHalt) {
                                setHaltException();
                                return;
                            }
                            try {
                                // newFileStreamWrite can throw directly, in addition to the future
                                // failing later. Both cases end the coroutine with an exception.
                                intFileStreamWriteClientResult =
                                        fixAnynodeadBackend.newFileStreamWrite(
                                                ResourceFileStreamWriteOptions.Builder.newInstance(
                                                        fixResName).build(),
                                                        isTrs.parentAnchorFactory());
                            } catch (final AnynodeadBackendException e) {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), trsMethod,
                                        "Creating stream write client instance failed.", e, false);
                                setException(PbException.newInstance(e));
                                return;
                            }
                        }
                        // Not ready yet: the end signal added below schedules the next run.
                        if (!intFileStreamWriteClientResult.isEnd()) {
                            if (extHalt) {
                                setHaltException();
                                return;
                            }
                            intFileStreamWriteClientResult.addEndSignalable(isTask.asSignalable());
                            return;
                        }
                        try {
                            // get() throws when the backend could not open the stream.
                            intFileStreamWriteClient = intFileStreamWriteClientResult.get();
                        } catch (final ResourceFileStreamWriteException e) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), trsMethod, "Could not create stream write client.",
                                    e, false);
                            setException(PbException.newInstance(e));
                            return;
                        } finally {
                            // The future's reference is dropped once the client is taken out of
                            // it; the client is released in releaseImpl.
                            intFileStreamWriteClientResult =
                                    References.unsetNullable(intFileStreamWriteClientResult);
                        }
                        isTrs.append(getClass(), trsMethod, "Stream write client created.");
                        // These registrations wake the task when writing becomes possible, when
                        // the stream ends or when it reports an error.
                        intFileStreamWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                        intFileStreamWriteClient.addEndSignalable(isTask.asSignalable());
                        intFileStreamWriteClient.addErrorSignalable(isTask.asSignalable());
                    }

                    // 2. Create CryVerifier
                    if (intFileCryVerifier == null) {
                        try {
                            // The verifier is created from the hash string. An unusable hash ends
                            // the download before any request is sent.
                            intFileCryVerifier = CommunityFileDownloadCryVerifier.newInstance(fixSignature);
                        } catch (final PbException e) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), trsMethod, "Could not create cry verifier. Hash: "
                                    + fixSignature);
                            // The message includes the exception text.
                            intErrorReason = "An error occurred while downloading the file. Reason: "
                                    + e.getMessage();
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            setException(e);
                            return;
                        }
                    }

                    // 3. Create Request
                    if (intGetRequest == null) {
                        // Receive buffer of 1 << 17 = 131,072 bytes, which is 128 KiB.
                        final HttpClientRequestOptions requestOptions =
                                HttpClientRequestOptions.Builder.newInstance(fixUrl)
                                    .setResponse(HttpClientResponseOptions.Builder.newInstance()
                                        .setReceiveBufferSize(1 << 17)
                                        .build())
                                    .build();
                        // The request is built on the shared domain, so the proxy settings from
                        // construction apply.
                        intGetRequest = HttpClientGetRequest.newInstance(fixHttpClientDomain, requestOptions,
                                isTrs.parentAnchorFactory());
                        // The end and error signals wake the task when the request finishes or
                        // fails.
                        intGetRequest.addEndSignalable(isTask.asSignalable());
                        intGetRequest.addErrorSignalable(isTask.asSignalable());
                    }

                    // 4. Wait for response
                    if (!intGetRequest.isEnd()) {
                        if (extHalt) {
                            setHaltException();
                            return;
                        }
                        // No new registration is needed while waiting. The end and error
                        // signalables added when the request was created wake the task.
                        return;
                    }
                    // The response checks run once. Later runs skip straight to receiving.
                    if (intResponse == null) {
                        try {
                            // getResponse throws when the request failed, for example on a network
                            // error.
                            intResponse = intGetRequest.getResponse();
                        } catch (final PbException e) {
                            isTrs.setNotable();
                            isTrs.appendException(getClass(), trsMethod,
                                    "Error occurred while downloading file from community.", e);
                            intErrorReason = "An error occurred while downloading the file. Please check your internet connection and try again.";
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            setException(e);
                            return;
                        }

                        // Verify response
                        final HttpStatusLine statusLine = intResponse.getStatusLine();
                        // The full status line goes to the trace before the code is checked.
                        isTrs.appendFmt(getClass(), trsMethod, "Response code: %s", statusLine);
                        final int statusCode = statusLine.getStatusCode();
                        // Only 200 is accepted. Any other code, including other 2xx codes such as
                        // 204, fails the download.
                        if (statusCode != 200) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), trsMethod, "Unexpected HTTP status code. Excepted: "
                                    + 200 + ", Received: " + statusCode + ". "
                                    + statusLine.getReasonPhrase());
                            intErrorReason = "An error occurred while downloading the file. Please check your internet connection and try again.";
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            setException(PbException.newInstance("Invalid status code: " + statusCode));
                            return;
                        }
                        // The MIME type may be null. A null type is traced as "null" and rejected
                        // below.
                        final String contentTypeStr = intResponse.getMimeType();
                        isTrs.appendFmt(getClass(), trsMethod, "Content Type: %s",
                                contentTypeStr == null ? "null" : contentTypeStr);
                        // A substring match, so a value with parameters such as a charset still
                        // passes.
                        if (contentTypeStr == null || !contentTypeStr.contains("application/octet-stream")) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), trsMethod,
                                    "Invalid \"application/octet-stream\" content type.");
                            intErrorReason = "An error occurred while downloading the file. Please check your internet connection and try again.";
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            setException(PbException.newInstance("Invalid content type: "
                                    + contentTypeStr));
                            return;
                        }

                        // From now on the task also wakes when receiving has finished.
                        intResponse.addReceiveFinishedSignalable(isTask.asSignalable());
                    }

                    // 5. Receive data
                    if (intResponse.isReceiveFinished()) {
                        // All data has arrived, but the writer may still be flushing. The hash
                        // verdict waits until writing has finished.
                        if (!intFileStreamWriteClient.isWritingFinished()) {
                            if (extHalt) {
                                setHaltException();
                                return;
                            }
                            isTrs.append(getClass(), trsMethod, "Waiting for writing finished...");
                            // Wakes the task when the writer reports that writing has finished.
                            intFileStreamWriteClient.addWritingFinishedAlertable(isTask.asAlertable());
                            return;
                        }
                        isTrs.append(getClass(), trsMethod, "Writing finished.");
                        // Posted before the hash check, so the user sees that the download
                        // finished even when verification fails.
                        extStatusMessages.add("Download completed.");
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        try {
                            // The verdict covers every chunk passed to updateBytes.
                            if (intFileCryVerifier.getHashResult()) {
                                isTrs.append(getClass(), trsMethod, "Hash verified.");
                            } else {
                                isTrs.setNotable();
                                isTrs.append(getClass(), trsMethod, "Hash doesn't met");
                                intErrorReason = "The download is complete, but the signature of the file is not as expected. For this reason, the product update was canceled.";
                                extStatusMessages.add(intErrorReason);
                                extStatusMessagesUpdatedSignal.setAsserted();
                                extStatusMessagesUpdatedSignal = Signal.newInstance();
                                setException(PbException.newInstance("Invalid file signature."));
                                return;
                            }
                        } finally {
                            // The verifier is released after one verdict. The result is set only
                            // on a match.
                            intFileCryVerifier = References.unsetNullable(intFileCryVerifier);
                        }
                        // Success. The file is written and its hash matches.
                        setResult(PbVoid.getInstance());
                        return;
                    }
                    // Not ready: there is no data yet, and receiving has not finished either.
                    if (!intResponse.isReceiveReady()) {
                        if (extHalt) {
                            setHaltException();
                            return;
                        }
                        isTrs.append(getClass(), trsMethod, "Waiting for data...");
                        // The ready alert wakes the task when the next chunk is available.
                        intResponse.addReceiveReadyAlertable(isTask.asAlertable());
                        return;
                    }
                    // The writer is not ready for more data yet. Its alert wakes the task.
                    if (!intFileStreamWriteClient.isWritingPossible()) {
                        if (extHalt) {
                            setHaltException();
                            return;
                        }
                        isTrs.append(getClass(), trsMethod, "Waiting for writing possible.");
                        intFileStreamWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                        return;
                    }
                    // Reads no more than the writer can accept, so the write does not have to
                    // buffer the excess.
                    final PbBuffer buffer = intResponse.receive(intFileStreamWriteClient.writeAvailable());
                    // Bytes are hashed before the write, so the hash covers exactly the data
                    // handed to the writer.
                    intFileCryVerifier.updateBytes(buffer.toByteArray(), buffer.size());
                    // Traces the size of each chunk.
                    isTrs.appendFmt(getClass(), trsMethod, "Write %d bytes.", buffer.size());
                    try {
                        // A write failure ends the download with the exception. The partial file
                        // stays in the directory.
                        intFileStreamWriteClient.write(buffer);
                    } catch (final ResourceFileStreamWriteException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), trsMethod, "Error on write data", e, false);
                        setException(PbException.newInstance(e));
                        return;
                    }

                    final ProductUpdateStreamingProgress.Builder streamingProgressBuilder =
                            extStatus.getStreamingProgress().get().newBuilder();
                    // Adds the chunk to both counters. Example: after two 131,072-byte chunks,
                    // currentFileStreamed is 262,144, and totalStreamed is 262,144 more than
                    // before this file.
                    long currentStreamed = streamingProgressBuilder.getCurrentFileStreamed().longValue();
                    // Overflow is asserted rather than clamped, since the byte counters cannot
                    // exceed a long in practice.
                    PbLongs.assertAddOk(currentStreamed, "currentStreamed", buffer.size(), "buffer.size()");
                    currentStreamed += buffer.size();
                    // The total carries over from earlier records because the progress builder was
                    // copied, not reset, when the record started.
                    long totalStreamed = streamingProgressBuilder.getTotalStreamed().longValue();
                    PbLongs.assertAddOk(totalStreamed, "totalStreamed", buffer.size(), "buffer.size()");
                    totalStreamed += buffer.size();
                    // Both counters are written into one new progress value.
                    streamingProgressBuilder.setCurrentFileStreamed(currentStreamed)
                            .setTotalStreamed(totalStreamed);

                    // Each chunk publishes a new status, so listeners can follow the download
                    // chunk by chunk.
                    extStatus = extStatus.newBuilder()
                            .setStreamingProgress(streamingProgressBuilder.build())
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();

                    // Re-arms the ready alert for the next chunk; each chunk needs one more task
                    // run.
                    intResponse.addReceiveReadyAlertable(isTask.asAlertable());
                }

                @Override
                protected boolean releaseImpl() {
                    // Removes every registration this coroutine made on the task before releasing
                    // the objects. The order keeps the task from being woken by an object that is
                    // being torn down.
                    if (intFileStreamWriteClientResult != null) {
                        intFileStreamWriteClientResult.removeEndSignalable(isTask.asSignalable());
                    }
                    if (intFileStreamWriteClient != null) {
                        intFileStreamWriteClient.removeEndSignalable(isTask.asSignalable());
                        intFileStreamWriteClient.removeErrorSignalable(isTask.asSignalable());
                        intFileStreamWriteClient.removeWritingFinishedAlertable(isTask.asAlertable());
                        intFileStreamWriteClient.removeWritingPossibleAlertable(isTask.asAlertable());
                    }
                    if (intGetRequest != null) {
                        intGetRequest.removeEndSignalable(isTask.asSignalable());
                        intGetRequest.removeErrorSignalable(isTask.asSignalable());
                    }
                    if (intResponse != null) {
                        intResponse.removeReceiveFinishedSignalable(isTask.asSignalable());
                        intResponse.removeReceiveReadyAlertable(isTask.asAlertable());
                    }
                    // Each field may be null, depending on how far the download got before it
                    // ended.
                    References.cleanupNullable(intFileStreamWriteClientResult);
                    References.cleanupNullable(intFileStreamWriteClient);
                    References.cleanupNullable(intFileCryVerifier);
                    References.cleanupNullable(intGetRequest);
                    References.cleanupNullable(intResponse);
                    // Returning true reports to Coroutine that cleanup finished.
                    return true;
                }
            }
        }

        /**
         * Requires only MINIMUM_FREE_SPACE (1 GiB) now that the files are on disk, then installs
         * them. enter() always replaces the install progress with the total file count.
         */
        private final class CheckInstallPreconditionsState extends StateMachine.State {

            /**
             * One entry per downloaded record, in install order.
             */
            private final ArrayList<ProductInstallInfo> fixProductInstallInfos;

            /**
             * Stats request future, null until requested.
             */
            private PbFutureResult<AnaAdminFileSystemStatsResponseData, AnynodeadBackendException>
                    intGetFileSystemStatsResult = null;

            private CheckInstallPreconditionsState(
                    final ArrayList<ProductInstallInfo> productInstallInfos) {
                fixProductInstallInfos = productInstallInfos;
            }

            @Override
            public void enter() {
                // Install progress starts at the file count with nothing installed yet. Example:
                // three records give totalFiles 3.
                extStatus = extStatus.newBuilder()
                        .setStage(ProductUpdateStage.CHECK_INSTALL_PRECONDITIONS)
                        .setInstallProgress(ProductUpdateInstallProgress.Builder.newInstance()
                                .setTotalFiles(fixProductInstallInfos.size())
                                .build())
                        .build();
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();
            }

            @Override
            public void execute() {
                // Halt and cancel still lead to CancelingState here, because no package has been
                // installed yet.
                if (extHalt) {
                    fixStateMachine.assignState(new CancelingState());
                    return;
                } else if (intCancelUpdate) {
                    isTrs.append(getClass(), "execute", "User canceled product update.");
                    fixStateMachine.assignState(new CancelingState());
                    return;
                } else if (intGetFileSystemStatsResult == null) {
                    isTrs.append(getClass(), "execute", "Checking install preconditions...");
                    extStatusMessages.add("Checking preconditions...");
                    extStatusMessagesUpdatedSignal.setAsserted();
                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                    intGetFileSystemStatsResult = fixAnynodeadBackend.getFileSystemStats(
                            AnaAdminFileSystemStatsRequestData.getDefaultInstance());
                }
                if (intGetFileSystemStatsResult != null) {
                    if (!intGetFileSystemStatsResult.isEnd()) {
                        intGetFileSystemStatsResult.addEndSignalable(isTask.asSignalable());
                        return;
                    }
                    final AnaAdminFileSystemStatsResponseData result;
                    try {
                        // get() throws when the stats request failed.
                        result = intGetFileSystemStatsResult.get();
                    } catch (final AnynodeadBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Error on getting file system stats.", e,
                                false);
                        // The reason text differs from the stream check because files were already
                        // downloaded.
                        intErrorReason = "An error has occurred while checking preconditions. The update was canceled.";
                        extStatusMessages.add(intErrorReason);
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        fixStateMachine.assignState(new ErrorState());
                        return;
                    } finally {
                        // Cleared on every exit, so leave() unregisters only a pending request.
                        intGetFileSystemStatsResult = null;
                    }
                    isTrs.appendBuffer(getClass(), "execute", "Result.", result.store(), false);

                    // Example: 943,718,400 free bytes (900 MiB) is below 1,073,741,824 and fails.
                    // The downloaded bundle size is no longer added because the files are already
                    // on disk.
                    if (result.getFreeBytes().isPresent()
                            && result.getFreeBytes().get().longValue() >= MINIMUM_FREE_SPACE) {
                        // From here a cancel request is no longer checked; InstallingState reads
                        // only extHalt.
                        fixStateMachine.assignState(new InstallingState(fixProductInstallInfos));
                    } else {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Not enough free space.");
                        intErrorReason = "There is not enough free disk space. The update was canceled.";
                        extStatusMessages.add(intErrorReason);
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        fixStateMachine.assignState(new ErrorState());
                    }
                }
            }

            @Override
            public void leave() {
                if (intGetFileSystemStatsResult != null) {
                    intGetFileSystemStatsResult.removeEndSignalable(isTask.asSignalable());
                }
            }
        }

        /**
         * Installs the downloaded files in order through backend package installs. It tolerates
         * the administration backend disconnecting while its own package installs, and checks
         * afterwards that the reconnected backend reports the expected version. It can also update
         * licenses after ANYNODE is installed.
         */
        private final class InstallingState extends StateMachine.State {

            /**
             * Files to install, in download order.
             */
            private final ArrayList<ProductInstallInfo> fixProductInstallInfos;

            /**
             * Record being installed. It is used to detect an ANYNODEAD install and the ANYNODE
             * license retry.
             */
            private ProductInstallInfo intCurrentInstallInfo;

            /**
             * Records whether the 1-minute wait for anynode license status has been started during
             * the current license update attempt.
             */
            private boolean intReconnectAnynodeTimerScheduled = false;

            /**
             * Limits the wait for anynode to report license status before a license update.
             */
            private final Timer fixReconnectAnynodeTimer;

            /**
             * Separate from the anynode timer. This one limits the wait for the administration
             * service to come back after its own install.
             */
            private boolean intReconnectAnynodeadTimerScheduled = false;

            /**
             * Limits the wait for the administration service to reconnect during its own install.
             * It is first set to 30 seconds and then re-armed every 5 minutes.
             */
            private final Timer fixReconnectAnynodeadTimer;

            /**
             * Package install in progress. It is null between records, and the next one is created
             * when it is null.
             */
            private AnaAdminFunctionPackageInstall intPackageInstall = null;

            /**
             * Number of packages installed successfully. It is also the index of the next record
             * to install.
             */
            private int intInstallCounter = 0;

            /**
             * Version of the first ANYNODEAD record. Every later install checks that the connected
             * backend reports this version.
             */
            private ProductUpdateVersion intExpectedNewAnynodeadVersion = null;

            /**
             * Set after ANYNODE is installed when the earlier license update was incompatible.
             * While it is set, the loop runs the license update before the next record.
             */
            private boolean intUpdateLicensesNow = false;

            /**
             * License update future used for the retry after ANYNODE.
             */
            private PbFutureResult<PbOptional<Void>, CommunityLicenseUpdaterException> intLicensesUpdateResult = null;

            private InstallingState(final ArrayList<ProductInstallInfo> productInstallInfos) {
                fixProductInstallInfos = productInstallInfos;
                // Both timers belong to the task, so their expiry schedules a new run.
                fixReconnectAnynodeTimer = isTask.newTimer();
                fixReconnectAnynodeadTimer = isTask.newTimer();
            }

            @Override
            public void enter() {
                // Published once when entered.
                if (extStatus.getStage() != ProductUpdateStage.INSTALLING) {
                    extStatus = extStatus.newBuilder()
                            .setStage(ProductUpdateStage.INSTALLING)
                            .build();
                    extStatusUpdatedSignal.setAsserted();
                    extStatusUpdatedSignal = Signal.newInstance();
                }
            }

            @Override
            public void execute() {
                // The install progress set in CheckInstallPreconditionsState must exist, because
                // every update below builds on it.
                PbAsserts.assertPresent(extStatus.getInstallProgress(), "extStatus.getInstallProgress()");

                // As in the waiting state, the registration comes before the connection check. It
                // is removed once connected.
                fixAnynodeadBackend.addConnectedUpdatedSignalable(isTask.asSignalable());
                // While disconnected nothing is installed. The package install that is running
                // keeps its registrations, and the connection listener wakes the task on
                // reconnect.
                if (!fixAnynodeadBackend.isConnected()) {
                    isTrs.append(getClass(), "execute", "Waiting for connection to anynode administration...");
                    if (extHalt) {
                        // A halt during installing goes to EndState directly, without
                        // CancelingState and without cleanup().
                        fixStateMachine.assignState(new EndState());
                    } else if (intPackageInstall == null
                            || (intCurrentInstallInfo != null
                            && !(intCurrentInstallInfo.getRecord().getSubProduct().isPresent()
                            && intCurrentInstallInfo.getRecord().getSubProduct().get()
                            .equals(ProductUpdateRecordSubProduct.ANYNODEAD)))) {
                        // Reached when no install is running or the running install is for a
                        // record other than ANYNODEAD. The disconnect is reported and waited out
                        // with no time limit. The message is added again on every run while
                        // disconnected.
                        extStatusMessages.add("Connection lost to the administration service. Waiting for reconnection...");
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                    } else if (!intReconnectAnynodeadTimerScheduled) {
                        // The running install is the administration service itself, so a
                        // disconnect is expected. A 30-second timer limits the quiet wait.
                        isTrs.append(getClass(), "execute", "Schedule anynodead reconnect timer.");
                        fixReconnectAnynodeadTimer.schedule(30L, TimeUnit.SECONDS);
                        intReconnectAnynodeadTimerScheduled = true;
                    } else if (!fixReconnectAnynodeadTimer.isScheduled()) {
                        // After the 30 seconds the user is told to check the system, and the timer
                        // is re-armed for 5 minutes. The message therefore repeats every 5 minutes
                        // while the connection stays down.
                        isTrs.append(getClass(), "execute", "Anynodead reconnect timer timeout.");
                        extStatusMessages.add("It takes longer than expected to install the administration service. Please check on your system whether this installation was successful and whether the administration service is running.");
                        extStatusMessagesUpdatedSignal.setAsserted();
                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                        fixReconnectAnynodeadTimer.schedule(5L, TimeUnit.MINUTES);
                    }
                    return;
                }
                // Connected: the listener is removed and the reconnect wait is reset for the next
                // ANYNODEAD install.
                fixAnynodeadBackend.removeConnectedUpdatedSignalable(isTask.asSignalable());
                fixReconnectAnynodeadTimer.unschedule();
                intReconnectAnynodeadTimerScheduled = false;

                // A halt while connected also goes straight to EndState.
                if (extHalt) {
                    fixStateMachine.assignState(new EndState());
                } else {
                    // Continues while records remain or a license update is pending, so a license
                    // update triggered by the last record still runs.
                    while (intInstallCounter < fixProductInstallInfos.size() || intUpdateLicensesNow) {
                        if (intUpdateLicensesNow) {
                            // A new license update is started only when no earlier one is pending.
                            if (intLicensesUpdateResult == null) {
                                // Listens for license status changes, so the task wakes as soon as
                                // anynode reports status.
                                fixLicenseUpdateService.addStatusUpdatedSignalable(isTask.asSignalable());
                                // The license service's status is absent until anynode has
                                // reported it.
                                final PbOptional<LicenseOverallStatusSystemData> status =
                                        fixLicenseUpdateService.getStatus();
                                if (!status.isPresent()) {
                                    // Waits up to 1 minute for anynode to report license status.
                                    // After that the license update is skipped with a message and
                                    // installing continues.
                                    if (!intReconnectAnynodeTimerScheduled) {
                                        isTrs.append(getClass(), "execute", "Schedule anynode reconnect timer.");
                                        extStatusMessages.add("Waiting for connection to anynode to update licenses...");
                                        extStatusMessagesUpdatedSignal.setAsserted();
                                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                                        fixReconnectAnynodeTimer.schedule(1L, TimeUnit.MINUTES);
                                        intReconnectAnynodeTimerScheduled = true;
                                    }
                                    // Still inside the minute: the status listener or the timer
                                    // wakes the task.
                                    if (fixReconnectAnynodeTimer.isScheduled()) {
                                        return;
                                    }
                                    isTrs.append(getClass(), "execute", "Anynode reconnect timer timeout.");
                                    extStatusMessages.add("License update skipped. Please update the licenses manually after the update is complete.");
                                    extStatusMessagesUpdatedSignal.setAsserted();
                                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                                    // Gives up on the license update and continues with the
                                    // remaining records without stopping the update.
                                    intUpdateLicensesNow = false;
                                    continue;
                                } else {
                                    // A status is present, so the listener is not needed any
                                    // longer.
                                    fixLicenseUpdateService.removeStatusUpdatedSignalable(
                                            isTask.asSignalable());
                                }
                                isTrs.append(getClass(), "execute", "Updating licenses...");
                                extStatusMessages.add("Updating licenses...");
                                extStatusMessagesUpdatedSignal.setAsserted();
                                extStatusMessagesUpdatedSignal = Signal.newInstance();
                                // Same service call as before streaming, now made against the
                                // updated anynode.
                                intLicensesUpdateResult = fixLicenseUpdateService.updateAllSusLicensesNow();
                            }
                            // The end signal wakes the task when the license update finishes.
                            if (!intLicensesUpdateResult.isEnd()) {
                                intLicensesUpdateResult.addEndSignalable(isTask.asSignalable());
                                return;
                            } else {
                                // Cleared before the result is read, so a failed license update is
                                // reported but never retried, and it never aborts the install.
                                intUpdateLicensesNow = false;

                                PbOptional<Void> licenseUpdateResult = null;
                                try {
                                    // A returned value means success.
                                    licenseUpdateResult = intLicensesUpdateResult.get();
                                } catch (final CommunityLicenseUpdaterException e) {
                                    final PbOptional<? extends XzwoSystemIncompatibleException> castedE =
                                            XzwoSystemIncompatibleException.extract(e);
                                    // An incompatibility now only produces a message. It is not
                                    // retried again.
                                    if (castedE.isPresent()) {
                                        isTrs.appendNotable(getClass(), "execute",
                                                "Could not update licenses because of incompatibility.");
                                        extStatusMessages.add("The licenses could not be updated due to incompatibility. Please try again once the update is complete.");
                                        extStatusMessagesUpdatedSignal.setAsserted();
                                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                                    } else {
                                        isTrs.appendBufferNotable(getClass(), "execute",
                                                "Error on updating licenses.", e, false);
                                        extStatusMessages.add("An error has occurred while updating the licenses. Please try again once the update is complete.");
                                        extStatusMessagesUpdatedSignal.setAsserted();
                                        extStatusMessagesUpdatedSignal = Signal.newInstance();
                                    }
                                } finally {
                                    intLicensesUpdateResult = null;
                                }
                                // Null when an exception was caught above, so the success message
                                // appears only on success.
                                if (licenseUpdateResult != null) {
                                    isTrs.append(getClass(), "execute", "Licenses updated.");
                                    extStatusMessages.add("Licenses updated.");
                                    extStatusMessagesUpdatedSignal.setAsserted();
                                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                                }

                                // The license update came after the last record, so nothing
                                // remains to install.
                                if (intInstallCounter >= fixProductInstallInfos.size()) {
                                    break;
                                }
                            }
                        }

                        // Starts the next record's install when none is running.
                        if (intPackageInstall == null) {
                            // intInstallCounter is below the list size here, since the loop ran
                            // and the license branch breaks out when nothing is left.
                            intCurrentInstallInfo = fixProductInstallInfos.get(intInstallCounter);

                            // The first ANYNODEAD record fixes the expected version. Every later
                            // install first checks that the connected backend reports the same
                            // major, minor and release. If the backend version is unknown, the
                            // check is skipped.
                            if (intExpectedNewAnynodeadVersion == null) {
                                if (intCurrentInstallInfo.getRecord().getSubProduct().isPresent() &&
                                        intCurrentInstallInfo.getRecord().getSubProduct().get()
                                        .equals(ProductUpdateRecordSubProduct.ANYNODEAD)) {
                                    intExpectedNewAnynodeadVersion = intCurrentInstallInfo.getRecord().getVersion();
                                }
                            } else {
                                // Read from the reconnected backend. An absent version skips the
                                // check.
                                final PbOptional<IpcVersion> anynodeadVersion =
                                        fixAnynodeadBackend.getIpcVersion();
                                // Example: the ANYNODEAD record was version 4.2.1 and the backend
                                // reports 4.2.0, so the release differs and the update fails
                                // before the next package is installed.
                                if (anynodeadVersion.isPresent()
                                        && (anynodeadVersion.get().getVersionMajor().intValue()
                                        != intExpectedNewAnynodeadVersion.getMajor()
                                        || anynodeadVersion.get().getVersionMinor().intValue()
                                        != intExpectedNewAnynodeadVersion.getMinor()
                                        || anynodeadVersion.get().getVersionRelease().intValue()
                                        != intExpectedNewAnynodeadVersion.getRelease())) {
                                    isTrs.setNotable();
                                    isTrs.appendFmt(getClass(), "execute",
                                            "Unexpected version of anynode administration."
                                            + " Current: %d.%d.%d, Expected: %s",
                                            anynodeadVersion.get().getVersionMajor().intValue(),
                                            anynodeadVersion.get().getVersionMinor().intValue(),
                                            anynodeadVersion.get().getVersionRelease().intValue(),
                                            intExpectedNewAnynodeadVersion);
                                    intErrorReason = "The version with the connected administration service is not as expected. Either the installation of this service failed or a connection to another administration service was established. For this reason, the product update was canceled.";
                                    extStatusMessages.add(intErrorReason);
                                    extStatusMessagesUpdatedSignal.setAsserted();
                                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                                    fixStateMachine.assignState(new ErrorState());
                                    return;
                                }
                            }

                            // Updates the current file name while keeping totalFiles and
                            // installedFiles.
                            final ProductUpdateInstallProgress.Builder installingProgressBuilder =
                                    extStatus.getInstallProgress().get().newBuilder();
                            installingProgressBuilder.setCurrentFilename(
                                    intCurrentInstallInfo.getRecord().getName());
                            extStatusMessages.add("Installing " + intCurrentInstallInfo.getRecord().getName() + "...");
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            // The install progress is published before the package install is
                            // created.
                            extStatus = extStatus.newBuilder()
                                    .setInstallProgress(installingProgressBuilder.build())
                                    .build();
                            extStatusUpdatedSignal.setAsserted();
                            extStatusUpdatedSignal = Signal.newInstance();
                            isTrs.appendFmt(getClass(), "execute", "Create package install with file name %s"
                                    + " and signature %s.", intCurrentInstallInfo.getResName(),
                                    intCurrentInstallInfo.getRecord().getProductHash());
                            try {
                                // The install takes the file's resource name as a string, the
                                // product name and the record's hash, plus the record's
                                // sub-product string as the product.
                                intPackageInstall = fixAnynodeadBackend.newPackageInstall(
                                        AnaAdminFunctionPackageInstallOptions.Builder.newInstance(
                                                intCurrentInstallInfo.getResName().toString(), PbIntUnsigned.valueOf(0),
                                                ApplicationUtils.PRODUCT_NAME,
                                                intCurrentInstallInfo.getRecord().getProductHash())
                                            .setProduct(intCurrentInstallInfo.getRecord().getSubProductString())
                                            .build(),
                                            isTrs.parentAnchorFactory());
                            } catch (final AnynodeadBackendException e) {
                                isTrs.setNotable();
                                isTrs.appendBuffer(getClass(), "execute",
                                        "Creating package install instance failed.", e, false);
                                // Any package already installed stays installed. No refresh of
                                // available updates happens on this path.
                                fixStateMachine.assignState(new ErrorState());
                                return;
                            }
                            // The end signal wakes the task when the install process ends.
                            intPackageInstall.addEndSignalable(isTask.asSignalable());
                        }

                        // Drains all pending installer output into the status messages and asserts
                        // the signal once per batch.
                        PbOptional<String> outputStr = intPackageInstall.receive();
                        // Each receive returns one line of output. Looping until it is absent
                        // empties the queue on each run.
                        if (outputStr.isPresent()) {
                            do {
                                extStatusMessages.add(outputStr.get());
                                outputStr = intPackageInstall.receive();
                            } while (outputStr.isPresent());
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                        }

                        // Re-armed on every run so new output or the end of the install wakes the
                        // task. The install counts as finished only when output is fully received
                        // and the process has ended.
                        intPackageInstall.addReceiveAlertable(isTask.asAlertable());
                        // Both must hold: the output is complete and the process has ended.
                        // Otherwise the alert added above wakes the task.
                        if (!intPackageInstall.isReceiveFinished() || !intPackageInstall.isEnd()) {
                            return;
                        }

                        final ProductUpdateInstallProgress.Builder installingProgressBuilder =
                                extStatus.getInstallProgress().get().newBuilder();
                        // The exit value is absent when the backend could not report one.
                        final PbOptional<Long> exitValue = intPackageInstall.getExitValue();
                        // An ANYNODEAD install may end without an exit value, since the backend
                        // that reports it is the one being replaced. This is traced and treated as
                        // success. Any other missing or non-zero exit value aborts.
                        if (!exitValue.isPresent() && intCurrentInstallInfo.getRecord().getSubProduct().isPresent()
                                && intCurrentInstallInfo.getRecord().getSubProduct().get()
                                .equals(ProductUpdateRecordSubProduct.ANYNODEAD)) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "execute",
                                    "Package install of anynodead installation ended, but no exit value received.");
                        } else if (!exitValue.isPresent() || exitValue.get().longValue() != 0L) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "execute",
                                    "Invalid exit value received: " + (exitValue.isPresent() ? exitValue.get() : "-"));
                            intErrorReason = "Error occurred while installing. Error Code: "
                                    + (exitValue.isPresent() ? exitValue.get() : "Unavailable");
                            extStatusMessages.add(intErrorReason);
                            extStatusMessagesUpdatedSignal.setAsserted();
                            extStatusMessagesUpdatedSignal = Signal.newInstance();
                            // Republishes the unchanged install progress, so listeners see the
                            // state at the moment of failure.
                            extStatus = extStatus.newBuilder()
                                    .setInstallProgress(installingProgressBuilder.build())
                                    .build();
                            extStatusUpdatedSignal.setAsserted();
                            extStatusUpdatedSignal = Signal.newInstance();

                            // At least one package is already installed, so the available updates
                            // are refreshed to reflect the partial update.
                            if (intInstallCounter > 0) {
                                fixAvailableProductUpdatesService.refresh();
                            }

                            fixStateMachine.assignState(new ErrorState());
                            return;
                        }
                        // Counted only after a zero exit value or the tolerated missing ANYNODEAD
                        // value.
                        intInstallCounter++;
                        // installedFiles equals the count of finished packages, for example 2 of
                        // 3.
                        installingProgressBuilder.setInstalledFiles(intInstallCounter);
                        extStatus = extStatus.newBuilder()
                                .setInstallProgress(installingProgressBuilder.build())
                                .build();
                        extStatusUpdatedSignal.setAsserted();
                        extStatusUpdatedSignal = Signal.newInstance();

                        // Releases this package install so the next iteration creates one for the
                        // next record.
                        intPackageInstall = References.unsetNullable(intPackageInstall);

                        // A license update that was incompatible earlier is retried once ANYNODE
                        // itself has been updated.
                        if (intLicenseUpdateIncompatible
                                && intCurrentInstallInfo.getRecord().getSubProduct().isPresent()
                                && intCurrentInstallInfo.getRecord().getSubProduct().get()
                                .equals(ProductUpdateRecordSubProduct.ANYNODE)) {
                            // The flag is cleared so the retry happens only once.
                            // intUpdateLicensesNow makes the next loop iteration run it.
                            intLicenseUpdateIncompatible = false;
                            intUpdateLicensesNow = true;
                        }
                    }
                    // Reached when every record is installed and no license update is pending.
                    fixStateMachine.assignState(new FinalizeState());
                }
            }

            @Override
            public void leave() {
                // Removes the connection listener in case the state is left while still
                // disconnected.
                fixAnynodeadBackend.removeConnectedUpdatedSignalable(isTask.asSignalable());

                // Removes the license status listener in case the state is left while waiting for
                // that status.
                fixLicenseUpdateService.removeStatusUpdatedSignalable(isTask.asSignalable());

                // Unregisters from an install that is still running when the state is left, for
                // example on a halt or a version error.
                if (intPackageInstall != null) {
                    intPackageInstall.removeEndSignalable(isTask.asSignalable());
                    intPackageInstall.removeReceiveAlertable(isTask.asAlertable());
                }
                // Both timers are released on every exit, including the error and halt paths.
                References.cleanup(fixReconnectAnynodeTimer);
                References.cleanup(fixReconnectAnynodeadTimer);
                // Only drops the reference; the return value is not stored.
                References.unsetNullable(intPackageInstall);
            }
        }

        /**
         * Result of a cancel request or a halt before installing. Clears the update fields and
         * reports CANCELED, then returns to waiting. A halt therefore passes through
         * WaitingForAnynodeadConnectionState before reaching EndState. The "canceled by user"
         * message appears only for an explicit cancel.
         */
        private final class CancelingState extends StateMachine.State {

            /**
             * No setup is needed; all work happens in execute.
             */
            @Override
            public void enter() {}

            @Override
            public void execute() {
                // intCancelUpdate is false on the halt-only path, so no user message appears
                // there.
                if (intCancelUpdate) {
                    extStatusMessages.add("Update canceled by user.");
                    extStatusMessagesUpdatedSignal.setAsserted();
                    extStatusMessagesUpdatedSignal = Signal.newInstance();
                }

                // Clears the bundle, originator and cancel flag, so startUpdate accepts a new
                // bundle as soon as the machine is waiting again.
                cleanup();

                // Only the result code changes. The stage stays as it was until
                // WaitingForAnynodeadConnectionState or a later state sets a new one.
                extStatus = extStatus.newBuilder()
                        .setLastResultCode(ProductUpdateResultCode.CANCELED)
                        .build();
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();

                // The next cycle deletes and recreates the directory, so files from the canceled
                // update are removed once the backend is connected.
                fixStateMachine.assignState(new WaitingForAnynodeadConnectionState());
            }

            @Override
            public void leave() {}
        }

        /**
         * Ends a fully installed update. It publishes the success event, clears the update fields,
         * refreshes the available updates and reports SUCCESSFUL with stage FINISH before
         * returning to the connection wait.
         */
        private final class FinalizeState extends StateMachine.State {

            @Override
            public void enter() {}

            @Override
            public void execute() {
                // The install progress must still exist, as InstallingState requires.
                PbAsserts.assertPresent(extStatus.getInstallProgress(), "extStatus.getInstallProgress()");

                isTrs.append(getClass(), "execute", "Product update successful.");
                // The event lambda reads intUpdateBundle and intOriginator, which cleanup() nulls
                // right after. The event therefore sees the values only if the queue evaluates it
                // during offerEvent.
                fixEventQueueRegistrar.offerEvent(() -> {
                    return ProductUpdateSuccessfulEvent.newInstance(intUpdateBundle, intOriginator);
                });

                // After this, startUpdate can accept a new bundle.
                cleanup();

                // Refreshes the available updates so that the installed bundle is no longer
                // offered.
                fixAvailableProductUpdatesService.refresh();

                extStatusMessages.add("Update successful.");
                extStatusMessagesUpdatedSignal.setAsserted();
                extStatusMessagesUpdatedSignal = Signal.newInstance();

                // Sets both the result code and the stage. FINISH is later replaced when the
                // directory is recreated.
                extStatus = extStatus.newBuilder()
                        .setLastResultCode(ProductUpdateResultCode.SUCCESSFUL)
                        .setStage(ProductUpdateStage.FINISH)
                        .build();
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();

                // The return to waiting recreates the directory, which also removes the installed
                // package files.
                fixStateMachine.assignState(new WaitingForAnynodeadConnectionState());
            }

            @Override
            public void leave() {}
        }

        /**
         * Ends a failed update. It publishes the failed event with intErrorReason, clears the
         * update fields, sets the error alert, reports ERROR and returns to the connection wait.
         */
        private final class ErrorState extends StateMachine.State {

            @Override
            public void enter() {}

            @Override
            public void execute() {
                // Same as above: the lambda reads fields that cleanup() clears on the next line.
                fixEventQueueRegistrar.offerEvent(() -> {
                    return ProductUpdateFailedEvent.newInstance(intUpdateBundle, intErrorReason,
                            intOriginator);
                });

                // Resets intErrorReason, among other fields, after the event has been offered.
                cleanup();

                // The error alert stays set until the next update starts in IdleState.
                extErrorAlert.set();

                // Only the result code changes; the stage keeps the value of the state that
                // failed.
                extStatus = extStatus.newBuilder()
                        .setLastResultCode(ProductUpdateResultCode.ERROR)
                        .build();
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();

                // As on the other exits, the return to waiting deletes the update directory with
                // any partly downloaded files.
                fixStateMachine.assignState(new WaitingForAnynodeadConnectionState());
            }

            @Override
            public void leave() {}
        }

        /**
         * Terminal state reached on halt. Turns off wire logging and halts the task.
         */
        private final class EndState extends StateMachine.State {

            @Override
            public void enter() {}

            @Override
            public void execute() {
                // Leaves wire logging disabled after the service has ended.
                setApacheWireLogEnabled(false);

                // Ends the task. No state follows EndState.
                haltTask();
            }

            @Override
            public void leave() {}
        }

        /**
         * Pairs a downloaded record with the resource name its file was written to.
         * InstallingState uses the record for names, sub-products and hashes, and the resource
         * name for the package install.
         */
        private static final class ProductInstallInfo {

            private final ProductUpdateRecord record;

            private final ResName resName;

            private ProductInstallInfo(final ProductUpdateRecord record, final ResName resName) {
                this.record = record;
                this.resName = resName;
            }

            public ProductUpdateRecord getRecord() {
                return record;
            }

            public ResName getResName() {
                return resName;
            }
        }

        /**
         * Resets per-update fields so startUpdate can accept a new bundle. The originator
         * reference is released here. The status, messages and error alert are left as they are,
         * so the outcome stays visible.
         */
        private void cleanup() {
            // Clearing the bundle is what allows the next startUpdate.
            intUpdateBundle = null;
            // Releases the originator and stores null, keeping the rule that a null bundle means
            // no originator is held.
            intOriginator = References.unsetNullable(intOriginator);
            // The next failure sets a fresh reason.
            intErrorReason = "";
            // A cancel that arrived during this update does not carry over into the next one.
            intCancelUpdate = false;
            // A pending license retry does not carry over either.
            intLicenseUpdateIncompatible = false;
        }
    }
}
