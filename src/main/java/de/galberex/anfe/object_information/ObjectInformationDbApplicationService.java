/*
 * Applies the trusted-certificate and trusted-SAN changes listed in the object information
 * database to the objects of the working configuration. The public facade forwards each call,
 * under its monitor, to Imp. Imp queues one coroutine per apply request and schedules its task,
 * and runImpl drives the queued coroutines. Each coroutine reads the information table, acquires
 * exclusive access to the working copy, reads the configuration with its revision, and rewrites
 * the network security profiles and digital identity and trust objects whose metadata points to an
 * information entry. It then writes the result back and starts again if exclusive access was lost.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustAnynodefeMetaData;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileAnynodefeMetaData;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class ObjectInformationDbApplicationService extends AsyncHaltTaskTemplate {
    /**
     * Sort under which reference-counted facade instances are created.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnfeModule.INSTANCE,
            ObjectInformationDbApplicationService.class);

    /**
     * The finally cleans up the reference to imp created here on both the normal and the
     * exceptional path, so a failing facade constructor does not leave imp held.
     */
    public static ObjectInformationDbApplicationService newInstance(
            AnynodeConfigWorkingCopyService pAnynodeConfigWorkingCopyService,
            ObjectInformationDbService pObjectInformationDbService,
            TraceAnchorFactory pTraceAnchorFactory) {
        Imp imp = new Imp(pAnynodeConfigWorkingCopyService, pObjectInformationDbService, pTraceAnchorFactory);
        try {
            return new ObjectInformationDbApplicationService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private ObjectInformationDbApplicationService(Imp pImp) {
        super(SORT, pImp);
    }

    /**
     * Queues one apply run and returns its future, which completes when that run finishes. An
     * empty token makes the run use a freshly generated random token instead of the caller's.
     */
    public PbFutureResult<PbVoid, PbException> applyObjectInformationDb(PbOptional<ExclusiveAccessToken> pToken) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().applyObjectInformationDb(pToken);
        }
    }

    /**
     * Becomes true only after a halt has been processed by runImpl, which asserts the end signal.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }

    /**
     * The given signalable is notified when the end signal is asserted during halt processing.
     */
    public void addEndSignalable(Signalable pSignalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addEndSignalable(pSignalable);
        }
    }

    public void removeEndSignalable(Signalable pSignalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeEndSignalable(pSignalable);
        }
    }

    /**
     * The template keeps its implementation untyped, so each call narrows it to Imp here.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnfeModule.INSTANCE,
                Imp.class);

        /**
         * Retained in the constructor and cleaned up in onReleaseImpl, as is the database service
         * below.
         */
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        private final ObjectInformationDbService fixObjectInformationDbService;
        /**
         * Pending apply coroutines: filled by applyObjectInformationDb and drained by runImpl on
         * each task run.
         */
        private final PendingNoExceptCoroutineList intCoroutineList = PendingNoExceptCoroutineList.newInstance();
        /**
         * Asserted exactly once, when runImpl handles a halt after giving the coroutines a last
         * pass.
         */
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(
                AnynodeConfigWorkingCopyService pAnynodeConfigWorkingCopyService,
                ObjectInformationDbService pObjectInformationDbService,
                TraceAnchorFactory pTraceAnchorFactory) {
            super(SORT, ObjectInformationDbApplicationService.class, pTraceAnchorFactory);

            PbArguments.checkNotNull(pAnynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            PbArguments.checkNotNull(pObjectInformationDbService, "objectInformationDbService");

            fixAnynodeConfigWorkingCopyService = References.retain(pAnynodeConfigWorkingCopyService);
            fixObjectInformationDbService = References.retain(pObjectInformationDbService);
        }

        public PbFutureResult<PbVoid, PbException> applyObjectInformationDb(PbOptional<ExclusiveAccessToken> pToken) {
            synchronized (isMonitor) {
                checkReleased();

                // Each request gets its own coroutine, token and result, so two concurrent
                // requests are applied one after another, each on the configuration as it then
                // stands.
                ApplyObjectInformationDbCoroutine coroutine = new ApplyObjectInformationDbCoroutine(pToken);
                intCoroutineList.add(coroutine);

                // Scheduling is what makes runImpl pick up the new coroutine. Without it the
                // request would wait until some other event runs the task.
                isTask.schedule();

                return coroutine.getApplicationResult();
            }
        }

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable pSignalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(pSignalable);
            }
        }

        public void removeEndSignalable(Signalable pSignalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(pSignalable);
            }
        }

        /**
         * Schedules a first run so that coroutines queued before start, or a halt requested before
         * start, are handled.
         */
        @Override
        protected void startImpl() {
            isTask.schedule();
        }

        /**
         * Coroutines waiting for exclusive access return early after registering the task's
         * signalable, so the task runs again when access is granted and processAll resumes them.
         */
        @Override
        protected void runImpl() {
            if (extHalt) {
                // On halt, each coroutine that has not yet obtained the configuration sees extHalt
                // and finishes with "Aborted.", which is what lets the list end up empty here.
                intCoroutineList.processAllAndAssertEmpty();
                extEndSignal.setAsserted();
                haltTask();
            } else {
                // Nothing queued, for example on the start run or on a spurious wake-up.
                if (intCoroutineList.isEmpty()) {
                    return;
                }

                intCoroutineList.processAll();
            }
        }

        /**
         * Releases the two services retained in the constructor before the template's own release.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            References.cleanup(fixObjectInformationDbService);

            super.onReleaseImpl();
        }

        /**
         * One apply request. Its fields keep progress between processImpl calls, so a run that had
         * to wait for access resumes where it stopped.
         */
        private final class ApplyObjectInformationDbCoroutine extends PbNoExceptCoroutine<PbVoid> {
            private final ExclusiveAccessToken fixToken;

            /**
             * Configuration and revision read under exclusive access. Null means it must be
             * (re)acquired, as on first run or after access was lost.
             */
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;
            /**
             * Loaded once per coroutine and reused across retries after lost access.
             */
            private ObjectInformationTable intObjectInformationTable;
            /**
             * Pending access request. It is non-null only while one is outstanding.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;
            /**
             * Result handed to the caller. The coroutine's own result is always PbVoid; success or
             * failure travels only through this future.
             */
            private SimpleFutureResult<PbVoid, PbException> extApplicationResult =
                    SimpleFutureResult.newInstance();

            public ApplyObjectInformationDbCoroutine(PbOptional<ExclusiveAccessToken> pToken) {
                PbArguments.checkNotNull(pToken, "token");

                // Without a caller token, a new random one is used. Access acquired here is then
                // not tied to any token the caller holds.
                fixToken = pToken.orElse(ExclusiveAccessToken.newRandomInstance());
            }

            public SimpleFutureResult<PbVoid, PbException> getApplicationResult() {
                return extApplicationResult;
            }

            /**
             * Returns either to wait for exclusive access or after completing
             * extApplicationResult. The latter happens on abort, on failure, when no configuration
             * is present, or on success.
             */
            @Override
            protected void processImpl() {
                String trsMethod = "processImpl";

                // The loop body repeats only when setConfig reports that exclusive access was
                // lost.
                for (;;) {
                    // Acquire object informations
                    if (intObjectInformationTable == null) {
                        // A missing database is treated as an empty one. No object then matches,
                        // but the unchanged configuration is still written back.
                        ObjectInformationDbWithLoadInformation objectInformationDb =
                                fixObjectInformationDbService.getValue();
                        intObjectInformationTable = objectInformationDb.getDatabase()
                                .orElse(ObjectInformationDb.getEmptyInstance()).getInformationTable();
                    }

                    // Acquire configuration
                    if (intConfigPair == null) {
                        // No request is outstanding, so a new one is started. Halt is checked
                        // first so that no access is requested during halt processing.
                        if (intAcquireAccessResult == null) {
                            // Always check whether the process was not halted
                            if (extHalt) {
                                extApplicationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            intAcquireAccessResult = fixAnynodeConfigWorkingCopyService
                                    .acquireExclusiveAccess(fixToken, true, ExclusiveAccessPriority.STANDARD);
                        }

                        // The request is still running. The task's signalable is registered and
                        // processing returns, and the next task run re-enters this branch and
                        // finds the request finished.
                        if (!intAcquireAccessResult.isEnd()) {
                            // Always check whether the process was not halted
                            if (extHalt) {
                                extApplicationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            intAcquireAccessResult.addEndSignalable(isTask.asSignalable());
                            return;
                        } else {
                            try {
                                // Rethrows the acquisition failure, if any. The caller's future
                                // then fails with that same exception.
                                intAcquireAccessResult.get();
                            } catch (PbException e) {
                                isTrs.appendExceptionNotable(
                                        getClass(), trsMethod,
                                        "Could not apply objects. Exclusive access could not be acquired.",
                                        e);
                                extApplicationResult.setException(e);
                                setResult(PbVoid.getInstance());
                                return;
                            } finally {
                                // Cleared in every case, so that after a later loss of access a
                                // fresh request is started rather than the finished one being
                                // reused.
                                intAcquireAccessResult = null;
                            }
                        }

                        // Read only after access is held, so the revision matches the state that
                        // setConfig will replace.
                        intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
                    }

                    // No system data means there is nothing to apply to and no system identifier
                    // to pass to setConfig, so the request fails.
                    if (!intConfigPair.getValue0().isPresent()) {
                        isTrs.appendNotable(getClass(), trsMethod, "Could not apply objects. No configuration available.");
                        extApplicationResult.setException(PbException.newInstance("No configuration available."));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Extract existing configuration
                    ConfigStatusConfiguration config = intConfigPair.getValue0().get().getData();

                    // Process configuration objects
                    ConfigStatusObjectTable.Builder newObjectTableBuilder = config.getObjects().newBuilder();

                    // A profile is changed only if it links to an existing information entry, its
                    // processing state allows it, it defines its own trust options, and
                    // adjustOptions reports a change.
                    for (NetworkSecurityProfile networkSecurityProfile : config.getObjects().networkSecurityProfiles()) {
                        NetworkSecurityProfileAnynodefeMetaData metaData = networkSecurityProfile.getAnynodefeMetaData();

                        if (!metaData.getObjectInformationId().isPresent()) {
                            continue;
                        }

                        PbIdentifier objectInformationId = metaData.getObjectInformationId().get();
                        PbOptional<ObjectInformation> objectInformation =
                                intObjectInformationTable.get(objectInformationId);

                        if (!objectInformation.isPresent()) {
                            continue;
                        }

                        // With state ACTIVE and recorded version 5, entry version 5 is applied
                        // again and entry version 4 is skipped. With TEMPORARILY_INACTIVE, entry 6
                        // is applied but 5 is skipped. When no version is recorded, either state
                        // proceeds, and INACTIVE always skips.
                        switch (metaData.getCertificateUpdateServiceProcessingState()) {
                            case ACTIVE:
                                if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
                                    if (metaData.getCertificateUpdateServiceVersion().get().intValue() >
                                            objectInformation.get().getVersion().intValue()) {
                                        continue;
                                    }
                                }
                                break;

                            case INACTIVE:
                                continue;

                            case TEMPORARILY_INACTIVE:
                                if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
                                    if (metaData.getCertificateUpdateServiceVersion().get().intValue() >=
                                            objectInformation.get().getVersion().intValue()) {
                                        continue;
                                    }
                                }
                                break;

                            default:
                                throw new UnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
                        }

                        NetworkSecurityProfileOptions networkSecurityProfileConfig = networkSecurityProfile.getConfig();
                        OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName>
                                setUpOrName = networkSecurityProfileConfig.getDigitalIdentityAndTrustSetUpOrName();

                        // Only profiles whose trust is set up inline carry private options to
                        // adjust. Profiles that refer to another object by record name are left
                        // alone.
                        if (!setUpOrName.isValueV0() ||
                                !setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {
                            continue;
                        }

                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
                                networkSecurityProfileConfig.getPrivateDigitalIdentityAndTrustOptions();
                        PbOptional<DigitalIdentityAndTrustOptions>
                                newOptions = adjustOptions(digitalIdentityAndTrustOptions, objectInformation.get());

                        // Nothing would change, so neither the options nor the recorded version
                        // are touched.
                        if (!newOptions.isPresent()) {
                            continue;
                        }

                        networkSecurityProfileConfig = networkSecurityProfileConfig.newBuilder()
                                .setPrivateDigitalIdentityAndTrustOptions(newOptions.get())
                                .build();
                        // Stores the applied entry version, which the version checks above compare
                        // against on later runs.
                        metaData = metaData.newBuilder()
                                .setCertificateUpdateServiceVersion(objectInformation.get().getVersion())
                                .build();
                        networkSecurityProfile = networkSecurityProfile.newBuilder()
                                .setConfig(networkSecurityProfileConfig)
                                .setAnynodefeMetaData(metaData)
                                .build();
                        newObjectTableBuilder.networkSecurityProfiles().replace(networkSecurityProfile, false);
                    }

                    // Same selection rules as for profiles, except that here the object's whole
                    // config is the options to adjust and no set-up check is needed.
                    for (DigitalIdentityAndTrust digitalIdentityAndTrust :
                            config.getObjects().digitalIdentityAndTrusts()) {
                        DigitalIdentityAndTrustAnynodefeMetaData metaData =
                                digitalIdentityAndTrust.getAnynodefeMetaData();

                        if (!metaData.getObjectInformationId().isPresent()) {
                            continue;
                        }

                        PbIdentifier objectInformationId = metaData.getObjectInformationId().get();
                        PbOptional<ObjectInformation> objectInformation =
                                intObjectInformationTable.get(objectInformationId);

                        if (!objectInformation.isPresent()) {
                            continue;
                        }

                        switch (metaData.getCertificateUpdateServiceProcessingState()) {
                            case ACTIVE:
                                if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
                                    if (metaData.getCertificateUpdateServiceVersion().get().intValue() >
                                            objectInformation.get().getVersion().intValue()) {
                                        continue;
                                    }
                                }
                                break;

                            case INACTIVE:
                                continue;

                            case TEMPORARILY_INACTIVE:
                                if (metaData.getCertificateUpdateServiceVersion().isPresent()) {
                                    if (metaData.getCertificateUpdateServiceVersion().get().intValue() >=
                                            objectInformation.get().getVersion().intValue()) {
                                        continue;
                                    }
                                }
                                break;

                            default:
                                throw new UnimplementedEnumError(metaData.getCertificateUpdateServiceProcessingState());
                        }

                        DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions =
                                digitalIdentityAndTrust.getConfig();
                        PbOptional<DigitalIdentityAndTrustOptions>
                                newOptions = adjustOptions(digitalIdentityAndTrustOptions, objectInformation.get());

                        if (!newOptions.isPresent()) {
                            continue;
                        }

                        metaData = metaData.newBuilder()
                                .setCertificateUpdateServiceVersion(objectInformation.get().getVersion())
                                .build();
                        digitalIdentityAndTrust = digitalIdentityAndTrust.newBuilder()
                                .setConfig(newOptions.get())
                                .setAnynodefeMetaData(metaData)
                                .build();
                        newObjectTableBuilder.digitalIdentityAndTrusts().replace(digitalIdentityAndTrust, false);
                    }

                    // The rebuilt object table replaces the old one. All other parts of the
                    // configuration are kept from what was read.
                    config = config.newBuilder()
                            .setObjects(newObjectTableBuilder.build())
                            .build();

                    try {
                        // Passes the token, the system identifier and the revision of the
                        // configuration that was read, so the write is based on exactly that
                        // state.
                        fixAnynodeConfigWorkingCopyService.setConfig(
                                fixToken,
                                PbOptional.of(intConfigPair.getValue0().get().getSystemIdentifier()),
                                config,
                                Overwrite.nothing(),
                                PbOptional.of(intConfigPair.getValue1()));
                    } catch (NoExclusiveAccessException e) {
                        // Try to process again...
                        isTrs.append(getClass(), trsMethod, "Lost exclusive access. Try again...");
                        // Dropping the configuration forces a new access request and a fresh read
                        // on the next pass. The information table is kept.
                        intConfigPair = null;
                        continue;
                    } catch (PbException e) {
                        isTrs.appendExceptionNotable(
                                getClass(), trsMethod,
                                "Could not apply objects. Could not set config.",
                                e);
                        extApplicationResult.setException(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Completing the caller's future first, then the coroutine, lets processAll
                    // drop this finished coroutine.
                    extApplicationResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;
                }
            }

            /**
             * Returns the options with the entry's certificate and SAN additions and removals
             * applied, or empty if none of them changes anything. Membership is always tested
             * against the current lists, not the builders. For example, a certificate absent now
             * and listed both to add and to remove is added, because the remove check finds it
             * absent. Builders are created only on the first actual change.
             */
            private PbOptional<DigitalIdentityAndTrustOptions> adjustOptions(
                    DigitalIdentityAndTrustOptions pOptions,
                    ObjectInformation pObjectInformation) {
                CryX509CertificateList currentTrustedCertificates = pOptions.getTrustedCertificates();
                CryX509CertificateList.Builder newTrustedCertificatesBuilder = null;

                for (ObjectInformationAddCryX509CertificateInfo certificateInfo :
                        pObjectInformation.getAddTrustedCertificates()) {
                    if (!currentTrustedCertificates.contains(certificateInfo.getCertificate())) {
                        if (newTrustedCertificatesBuilder == null) {
                            newTrustedCertificatesBuilder = currentTrustedCertificates.newBuilder();
                        }

                        newTrustedCertificatesBuilder.add(certificateInfo.getCertificate());
                    }
                }

                for (ObjectInformationRemoveCryX509CertificateInfo certificateInfo :
                        pObjectInformation.getRemoveTrustedCertificates()) {
                    if (currentTrustedCertificates.contains(certificateInfo.getCertificate())) {
                        if (newTrustedCertificatesBuilder == null) {
                            newTrustedCertificatesBuilder = currentTrustedCertificates.newBuilder();
                        }

                        newTrustedCertificatesBuilder.remove(certificateInfo.getCertificate());
                    }
                }

                CryX509SanList currentTrustedSans = pOptions.getTrustedSans();
                CryX509SanList.Builder newTrustedSansBuilder = null;

                for (ObjectInformationAddCryX509SanInfo sanInfo :
                        pObjectInformation.getAddTrustedSans()) {
                    if (!currentTrustedSans.contains(sanInfo.getSan())) {
                        if (newTrustedSansBuilder == null) {
                            newTrustedSansBuilder = currentTrustedSans.newBuilder();
                        }

                        newTrustedSansBuilder.add(sanInfo.getSan());
                    }
                }

                for (ObjectInformationRemoveCryX509SanInfo sanInfo :
                        pObjectInformation.getRemoveTrustedSans()) {
                    if (currentTrustedSans.contains(sanInfo.getSan())) {
                        if (newTrustedSansBuilder == null) {
                            newTrustedSansBuilder = currentTrustedSans.newBuilder();
                        }

                        newTrustedSansBuilder.remove(sanInfo.getSan());
                    }
                }

                // Neither list changed, so empty tells the caller to leave the object and its
                // recorded version as they are.
                if (newTrustedCertificatesBuilder == null &&
                        newTrustedSansBuilder == null) {
                    return PbOptional.empty();
                }

                // Only the lists that actually changed are replaced. All other options are kept
                // from pOptions.
                DigitalIdentityAndTrustOptions.Builder digitalIdentityAndTrustOptionsBuilder = pOptions.newBuilder();

                if (newTrustedCertificatesBuilder != null) {
                    digitalIdentityAndTrustOptionsBuilder.setTrustedCertificates(newTrustedCertificatesBuilder.build());
                }

                if (newTrustedSansBuilder != null) {
                    digitalIdentityAndTrustOptionsBuilder.setTrustedSans(newTrustedSansBuilder.build());
                }

                return PbOptional.of(digitalIdentityAndTrustOptionsBuilder.build());
            }
        }
    }
}
