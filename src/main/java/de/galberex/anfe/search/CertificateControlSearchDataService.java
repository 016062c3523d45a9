/*
 * Builds a table of certificate subjects and digests found in the current working copy of the
 * configuration and republishes it to listeners whenever it changes. The public service only locks
 * its monitor, checks that it is not released and delegates to the private Imp. Imp's startImpl
 * ties the task to the working copy's startup signal and schedules a first run. runImpl does
 * nothing until startup is complete; after that it subscribes to config updates, walks network
 * security profiles and websocket stacks, and hands the finished table to externalizeValue.
 * externalizeValue stores the table and fires a one-shot signal only when the content differs from
 * the stored one.
 */
package de.galberex.anfe.search;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbBuffer;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

public final class CertificateControlSearchDataService extends SyncHaltTaskTemplate {

    // Statics
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnynodefeModule.INSTANCE, CertificateControlSearchDataService.class);

    /**
     * Creates a new {@link CertificateControlSearchDataService} instance.
     */
    public static CertificateControlSearchDataService newInstance(
            final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, final TraceAnchorFactory anchorFactory) {
        // The finally block hands the Imp to References.cleanup on both the success and the
        // exception path, so this factory keeps no reference of its own once construction has
        // finished.
        Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
        try {
            return new CertificateControlSearchDataService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    // Constructors
    private CertificateControlSearchDataService(final Imp imp) {
        super(CertificateControlSearchDataService.SORT, imp);
    }

    /**
     * The outer monitor and the release check guard the delegation. Imp then takes its own monitor
     * and checks its own release state before it reads the stored table.
     */
    public CertificateControlsSearchDataTable getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * The signalable is attached to Imp's current one-shot signal, so it fires at most once, on
     * the next change of the table.
     */
    public void addValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * This only detaches from the signal that is current at call time; a signalable that was
     * attached before the last change is no longer held by that signal.
     */
    public void removeValueUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * The superclass keeps the implementation under its general type; the cast is valid because
     * the constructor only ever receives an Imp.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    // Implementation
    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        // Constants
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Fields
        private CertificateControlsSearchDataTable extValue = CertificateControlsSearchDataTable.getEmptyInstance();
        /**
         * A reference is retained in the constructor and given up in onReleaseImpl, so the working
         * copy service stays alive for as long as this Imp does.
         */
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        /**
         * It is replaced by a fresh signal after every assertion, so each registration covers
         * exactly one value change; listeners must add themselves again after being signalled.
         */
        private Signal valueUpdatedSignal = Signal.newInstance();

        // Constructors
        private Imp(final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, final TraceAnchorFactory anchorFactory) {
            super(Imp.SORT, CertificateControlSearchDataService.class, anchorFactory);
            // The retain is balanced by the cleanup of this field in onReleaseImpl.
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
        }

        // Methods
        /**
         * Returns the latest internally identified {@link CertificateControlsSearchDataTable} for certificates used in the
         * current working copy of the anyNode configuration.
         *
         * @return The internally identified {@link CertificateControlsSearchDataTable}.
         */
        public CertificateControlsSearchDataTable getValue() {
            // Before the first successful run, and whenever the config is absent, this returns the
            // empty table.
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        /**
         * This registers on the signal that is current now. The next change asserts it and
         * installs a new, empty signal.
         */
        public void addValueUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                valueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                valueUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * The scheduled first run may find startup still incomplete and return; the
         * startup-completed signal then triggers the task again.
         */
        @Override
        protected void startImpl() {
            // NOTE: The isTask gets started as soon as AnynodeConfigWorkingCopyService started up.
            fixAnynodeConfigWorkingCopyService.addStartupCompletedSignalable(isTask.asSignalable());
            // NOTE: Initial run should be scheduled due to following protected runImpl method.
            isTask.schedule();
        }

        /**
         * Returning early here also skips the config-update subscription below, so before startup
         * only the startup signal can wake the task.
         */
        protected void runImpl() {
            if (!fixAnynodeConfigWorkingCopyService.isStartupCompleted()) {
                return;
            }

            // The subscription is made on every completed run, so each later config change
            // schedules the task again.
            fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

            // Only the config half of the pair is used; the revision is ignored.
            Pair<PbOptional<AnynodeConfigSystemData>, Revision> configAndRevision = fixAnynodeConfigWorkingCopyService.getConfig();
            PbOptional<AnynodeConfigSystemData> configSystemData = configAndRevision.getValue0();
            // An absent config publishes the empty table; listeners are signalled only if the
            // previous table was not empty.
            if (!configSystemData.isPresent()) {
                externalizeValue(CertificateControlsSearchDataTable.getEmptyInstance());
                return;
            }

            // At most one row is added per profile or websocket stack, and only when its
            // certificate list ends up non-empty.
            final CertificateControlsSearchDataTable.Builder valueBuilder = CertificateControlsSearchDataTable.Builder.newInstance();

            // Search in NetworkSecurityProfile
            final ConfigStatusObjectTable objects = configSystemData.get().getData().getObjects();
            // A profile either holds its identity and trust settings inline (value 0 of the OneOf)
            // or names a separate digital identity and trust object (value 1).
            for (final NetworkSecurityProfile networkSecurityProfile : objects.networkSecurityProfiles()) {
                final NetworkSecurityProfileOptions options = networkSecurityProfile.getConfig();
                final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> digitalIdentityAndTrustOrName = options.getDigitalIdentityAndTrustSetUpOrName();
                // Only the inline SET_UP_BELOW case reads the private options. Every other setup
                // value leaves the list empty, so that profile adds no row.
                if (digitalIdentityAndTrustOrName.isValueV0()) {
                    final CertificateControlSearchDataList.Builder listBuilder = CertificateControlSearchDataList.Builder
                            .newInstance();
                    final DigitalIdentityAndTrustSetUp digitalIdentityAndTrustSetUp = digitalIdentityAndTrustOrName.getValue0();
                    if (digitalIdentityAndTrustSetUp == DigitalIdentityAndTrustSetUp.SET_UP_BELOW) {
                        // The main identity certificate is listed before the extra certificates,
                        // and all of them carry the same identity control ID.
                        final PbOptional<CryX509Identity> identity = options.getPrivateDigitalIdentityAndTrustOptions().getIdentity();
                        if (identity.isPresent()) {
                            if (identity.get().getCertificate().isPresent()) {
                                // A certificate that analyseCertificate cannot interpret is
                                // skipped without error. A missing digest becomes the hex form of
                                // an empty buffer rather than dropping the entry.
                                final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(identity.get().getCertificate().get());
                                if (certificateInfos.isPresent()) {
                                    listBuilder.add(
                                            CertificateControlSearchData.newInstance(CertificateControlID.NETWORK_SECURITY_PROFILE_DIGITAL_IDENTITY_CERTIFICATE,
                                                    certificateInfos.get().getSubject().toString(),
                                                    certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                                }
                            }
                            // Extra certificates are read only when an identity is present, but
                            // they do not depend on the identity having its own certificate.
                            for (final CryX509Certificate certificate : identity.get().getExtraCertificates()) {
                                final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(certificate);
                                if (certificateInfos.isPresent()) {
                                    listBuilder.add(
                                            CertificateControlSearchData.newInstance(CertificateControlID.NETWORK_SECURITY_PROFILE_DIGITAL_IDENTITY_CERTIFICATE,
                                                    certificateInfos.get().getSubject().toString(),
                                                    certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                                }
                            }
                        }
                        // Trusted certificates are read even when no identity is configured.
                        for (final CryX509Certificate certificate : options.getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates()) {
                            final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(certificate);
                            if (certificateInfos.isPresent()) {
                                listBuilder.add(CertificateControlSearchData.newInstance(
                                        CertificateControlID.NETWORK_SECURITY_PROFILE_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES,
                                        certificateInfos.get().getSubject().toString(),
                                        certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                            }
                        }
                    }
                    // The row is keyed by the profile's own name.
                    if (!listBuilder.isEmpty()) {
                        final CertificateControlsSearchData controlsSearchData =
                                CertificateControlsSearchData.Builder.newInstance(networkSecurityProfile.getName()).setSearchDataList(listBuilder.build())
                                        .build();
                        valueBuilder.add(controlsSearchData);
                    }
                } else {
                    // An unresolved name yields an absent optional, the list stays empty and no
                    // row is added.
                    final PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                            objects.digitalIdentityAndTrusts().get(digitalIdentityAndTrustOrName.getValue1());
                    final CertificateControlSearchDataList.Builder listBuilder = CertificateControlSearchDataList.Builder.newInstance();
                    if (digitalIdentityAndTrust.isPresent()) {
                        final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions = digitalIdentityAndTrust.get().getConfig();
                        final PbOptional<CryX509Identity> identity = digitalIdentityAndTrustOptions.getIdentity();
                        if (identity.isPresent()) {
                            if (identity.get().getCertificate().isPresent()) {
                                final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(identity.get().getCertificate().get());
                                if (certificateInfos.isPresent()) {
                                    listBuilder.add(CertificateControlSearchData.newInstance(
                                            CertificateControlID.DIGITAL_IDENTITY_AND_TRUST_DIGITAL_IDENTITY_CERTIFICATE,
                                            certificateInfos.get().getSubject().toString(),
                                            certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                                }
                            }
                            // Extra certificates share the identity control ID with the main
                            // certificate, as in the inline branch, but use the digital identity
                            // and trust variant of the ID.
                            for (final CryX509Certificate certificate : identity.get().getExtraCertificates()) {
                                final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(certificate);
                                if (certificateInfos.isPresent()) {
                                    listBuilder.add(CertificateControlSearchData.newInstance(
                                            CertificateControlID.DIGITAL_IDENTITY_AND_TRUST_DIGITAL_IDENTITY_CERTIFICATE,
                                            certificateInfos.get().getSubject().toString(),
                                            certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                                }
                            }
                        }
                        // Trusted certificates use a different control ID from identity
                        // certificates, so consumers can tell the two groups apart.
                        for (final CryX509Certificate certificate : digitalIdentityAndTrustOptions.getTrustedCertificates()) {
                            final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(certificate);
                            if (certificateInfos.isPresent()) {
                                listBuilder
                                        .add(CertificateControlSearchData.newInstance(
                                                CertificateControlID.DIGITAL_IDENTITY_AND_TRUST_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES,
                                                certificateInfos.get().getSubject().toString(),
                                                certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance()).toHexString()));
                            }
                        }
                    }
                    if (!listBuilder.isEmpty()) {
                        // The row is keyed by the referenced object's name, not the profile's. Two
                        // profiles that point to the same object therefore add two rows with
                        // identical name and data. The get() cannot fail here, because the list
                        // can only be non-empty when the lookup succeeded.
                        final CertificateControlsSearchData controlsSearchData =
                                CertificateControlsSearchData.Builder.newInstance(digitalIdentityAndTrust.get().getName())
                                        .setSearchDataList(listBuilder.build()).build();
                        valueBuilder.add(controlsSearchData);
                    }
                }
            }
            // Websocket stacks are visited after all profiles, so their rows come last in the
            // table.
            for (final WebsocketStack websocket : objects.websocketStacks()) {
                final CertificateControlSearchDataList.Builder listBuilder = CertificateControlSearchDataList.Builder.newInstance();
                // Only the JSON web token certificates of a stack are listed, and unanalysable
                // ones are skipped as above.
                for (final CryX509Certificate certificate : websocket.getConfig().getJsonWebTokenCertificates()) {
                    final PbOptional<CertCertificateExt> certificateInfos = CertUtils.analyseCertificate(certificate);
                    if (certificateInfos.isPresent()) {
                        listBuilder.add(CertificateControlSearchData.newInstance(CertificateControlID.WEBSOCKET_JSON_WEB_TOKEN_CERTIFICATES,
                                certificateInfos.get().getSubject().toString(), certificateInfos.get().getDigest().orElse(PbBuffer.getEmptyInstance())
                                        .toHexString()));
                    }
                }
                if (!listBuilder.isEmpty()) {
                    final CertificateControlsSearchData controlsSearchData =
                            CertificateControlsSearchData.Builder.newInstance(websocket.getName()).setSearchDataList(listBuilder.build())
                                    .build();
                    valueBuilder.add(controlsSearchData);
                }
            }

            // The table is published only through externalizeValue, which decides whether
            // listeners are told.
            externalizeValue(valueBuilder.build());
        }

        private void externalizeValue(final CertificateControlsSearchDataTable value) {
            // Content equality, not identity, is checked, so a rebuild with the same certificates
            // neither traces nor signals.
            if (value.equals(extValue)) {
                // Nothing changed.
                return;
            }

            // The trace records the stored form of the new value before it replaces the old one.
            isTrs.appendBuffer(getClass(), "externalizeValue", "Value updated.", value.store(), false);
            // The field is set before the signal is asserted, so a listener that reacts by calling
            // getValue sees the new table.
            extValue = value;
            valueUpdatedSignal.setAsserted();
            // Installing a fresh signal makes the asserted one final; later registrations go to
            // the new signal and wait for the next change.
            valueUpdatedSignal = Signal.newInstance();
        }

        /**
         * {@inheritDoc} <i>Imp</i>
         */
        @Override
        protected void onReleaseImpl() {
            // Cleanup
            References.cleanup(fixAnynodeConfigWorkingCopyService);

            // The service reference is dropped before the superclass release runs.
            super.onReleaseImpl();
        }
    }
}
