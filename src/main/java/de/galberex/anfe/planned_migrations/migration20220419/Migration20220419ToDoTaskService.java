/*
 * Background task that watches the configuration working copy and counts network security profiles
 * and digital identity and trust entries that still trust the old certificate without trusting the
 * new one. The public class is a thin, reference-counted facade whose methods lock, check for
 * release and delegate to the private Imp, which holds all state. Starting schedules the task, and
 * each run registers for config updates and compares the profile and trust tables with the last
 * ones seen. Only when they differ does it recount and publish either empty or an options value
 * with the two counts. Listeners learn of a new value through a signal that is asserted once and
 * then replaced.
 */
package de.galberex.anfe.planned_migrations.migration20220419;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.DigitalIdentityAndTrustTable;
import de.galberex.anfe.config.config_status.object.NetworkSecurityProfileTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.network_security_profile.DigitalIdentityAndTrustSetUp;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.OneOf;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class Migration20220419ToDoTaskService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, Migration20220419ToDoTaskService.class);

    /**
     * The creation reference to imp is released in finally, so it is dropped whether or not the
     * constructor throws.
     */
    public static Migration20220419ToDoTaskService newInstance(
        final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
        final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
        try {
            return new Migration20220419ToDoTaskService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private Migration20220419ToDoTaskService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Empty until a run finds at least one profile or trust entry that needs the update, and empty
     * again once a later recount finds none.
     */
    public PbOptional<Migration20220419ToDoTaskOptions> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * The signalable is attached only to the current signal, which is replaced once it fires, so a
     * listener that wants later updates must add itself again.
     */
    public void addValueUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp)imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, Migration20220419ToDoTaskService.Imp.class);

        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

        /**
         * These start as empty tables, so a first run whose config is absent sees no change,
         * returns early and leaves the value empty.
         */
        private NetworkSecurityProfileTable intLastNetworkSecurityProfiles =
            ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
        private DigitalIdentityAndTrustTable intLastDigitalIdentityAndTrusts =
            ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();

        /**
         * Published result read by getValue, and replaced only in runImpl when the recount differs
         * from it.
         */
        private PbOptional<Migration20220419ToDoTaskOptions> extValue = PbOptional.empty();
        /**
         * One-shot signal: runImpl asserts it and swaps in a fresh one, so signalables added
         * before a value change are notified once.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(
            final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
            final TraceAnchorFactory anchorFactory) {
            super(SORT, Migration20220419ToDoTaskService.class, anchorFactory);
            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            // The retain taken here is matched by the cleanup in onReleaseImpl.
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
        }

        public PbOptional<Migration20220419ToDoTaskOptions> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        public void addValueUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }
        //---------------------
        // Start up
        //---------------------

        @Override
        protected void startImpl() {
            // Scheduling here leads to the first runImpl, which is also where the config listener
            // gets registered.
            isTask.schedule();
        }

        protected void runImpl() {

            isTrs.append(getClass(), "run", "Checking...");

            // Registered on every run so that each config update schedules this task again;
            // onReleaseImpl removes it.
            fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

            // Check for changes... //

            final Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = fixAnynodeConfigWorkingCopyService.getConfig();

            final NetworkSecurityProfileTable newNetworkSecurityProfiles;
            final DigitalIdentityAndTrustTable newDigitalIdentityAndTrusts;
            // A missing config is treated like one with no profiles and no trust entries, so the
            // recount then yields zero for both and an empty value.
            if (config.getValue0().isPresent()) {

                newNetworkSecurityProfiles = config.getValue0().get().getData().getObjects().networkSecurityProfiles();
                newDigitalIdentityAndTrusts = config.getValue0().get().getData().getObjects().digitalIdentityAndTrusts();

            } else {

                newNetworkSecurityProfiles = ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
                newDigitalIdentityAndTrusts = ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();

            }

            boolean changes = false;

            if (intLastNetworkSecurityProfiles.equals(newNetworkSecurityProfiles)) {
                isTrs.append(getClass(), "run", "No changes in network security profiles.");
            } else {
                changes = true;
            }
            if (intLastDigitalIdentityAndTrusts.equals(newDigitalIdentityAndTrusts)) {
                isTrs.append(getClass(), "run", "No changes in digital identity and trusts.");
            } else {
                changes = true;
            }

            // The recount is skipped when both tables equal the last ones seen, and extValue then
            // stays as it was.
            if (!changes) {
                return;
            }

            // Set new values... //

            intLastNetworkSecurityProfiles = newNetworkSecurityProfiles;
            intLastDigitalIdentityAndTrusts = newDigitalIdentityAndTrusts;

            int networkSecurityProfilesToUpdate = 0;
            int digitalIdentityAndTrustsToUpdate = 0;

            // NetworkSecurityProfiles //

            _CHECK_NSPS:
            for (final NetworkSecurityProfile networkSecurityProfile : intLastNetworkSecurityProfiles) {

                // Entries whose metadata asks to ignore this migration are never counted.
                if (networkSecurityProfile.getAnynodefeMetaData().isIgnoreMigration20220419()) {
                    continue;
                }

                final OneOf<DigitalIdentityAndTrustSetUp, CsObjectRecordName> setUpOrName =
                    networkSecurityProfile.getConfig().getDigitalIdentityAndTrustSetUpOrName();
                // Only profiles that set up identity and trust inline are checked here; a profile
                // that refers to a named entry instead is skipped by this loop.
                if (setUpOrName.isValueV0()
                    && setUpOrName.getValue0().equals(DigitalIdentityAndTrustSetUp.SET_UP_BELOW)) {

                    final CryX509CertificateList trustedCertificates =
                        networkSecurityProfile.getConfig().getPrivateDigitalIdentityAndTrustOptions().getTrustedCertificates();

                    boolean containsOldCertificate = false;
                    // Finding the new certificate skips the whole profile even if the old one is
                    // also present, so lists [OLD, NEW] and [NEW, OLD] both count nothing while
                    // [OLD] alone counts one.
                    for (final CryX509Certificate certificate : trustedCertificates) {
                        if (certificate.equals(Migration20220419Service.NEW_CERTIFICATE)) {
                            continue _CHECK_NSPS; // Already updated.
                        } else if (certificate.equals(Migration20220419Service.OLD_CERTIFICATE)) {
                            containsOldCertificate = true;
                        }
                    }

                    if (containsOldCertificate) {
                        networkSecurityProfilesToUpdate++;
                    }

                }

            }

            // DigitalIdentityAndTrusts //

            _CHECK_DITS:
            for (final DigitalIdentityAndTrust digitalIdentityAndTrust : intLastDigitalIdentityAndTrusts) {

                final CryX509CertificateList trustedCertificates =
                    digitalIdentityAndTrust.getConfig().getTrustedCertificates();

                if (digitalIdentityAndTrust.getAnynodefeMetaData().isIgnoreMigration20220419()) {
                    continue;
                }

                // Same rule as for profiles: any new certificate in the list means already
                // updated, and only lists holding the old certificate without the new one add to
                // the count.
                boolean containsOldCertificate = false;
                for (final CryX509Certificate certificate : trustedCertificates) {
                    if (certificate.equals(Migration20220419Service.NEW_CERTIFICATE)) {
                        continue _CHECK_DITS; // Already updated.
                    } else if (certificate.equals(Migration20220419Service.OLD_CERTIFICATE)) {
                        containsOldCertificate = true;
                    }
                }

                if (containsOldCertificate) {
                    digitalIdentityAndTrustsToUpdate++;
                }

            }

            // Set external value... //

            final PbOptional<Migration20220419ToDoTaskOptions> newValue;
            // When both counts are zero there is nothing to do and no options value is published;
            // for example, counts 0 and 2 publish an options value while 0 and 0 publish empty.
            if (networkSecurityProfilesToUpdate == 0 && digitalIdentityAndTrustsToUpdate == 0) {
                newValue = PbOptional.empty();
            } else {
                newValue =
                    PbOptional.of(
                        Migration20220419ToDoTaskOptions.newInstance(
                            PbIntUnsigned.valueOf(networkSecurityProfilesToUpdate),
                            PbIntUnsigned.valueOf(digitalIdentityAndTrustsToUpdate)));
            }

            // The comparison uses the options' equals, so a recount giving the same two numbers
            // neither changes the trace configuration nor fires the signal.
            if (!newValue.equals(extValue)) {
                isTrs.append(getClass(), "run", "Value updated.");
                if (newValue.isPresent()) {
                    // The trace configuration mirrors the published value in its store form, or is
                    // an empty store when nothing is pending.
                    isTrs.setConfiguration(newValue.get().store());
                } else {
                    isTrs.setConfiguration(PbStore.getEmptyInstance());
                }
                extValue = newValue;
                // Asserting before replacing ensures that signalables waiting on the old signal
                // are notified, while later additions go to the fresh signal.
                extValueUpdatedSignal.setAsserted();
                extValueUpdatedSignal = Signal.newInstance();
            } else {
                isTrs.append(getClass(), "run", "No changes.");
            }

        }

        @Override
        protected void onReleaseImpl() {
            // This task unregisters while it still holds its retained reference to the service,
            // then releases that reference, and only then lets the superclass finish.
            fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            super.onReleaseImpl();
        }

    }

}
