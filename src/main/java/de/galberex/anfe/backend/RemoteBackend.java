/*
 * Wraps a backend's state in a reference-counted handle (RemoteBackend) over a private
 * implementation (Imp), which holds a display name with change notification and a config
 * replication service linking a LocalBackend to this backend. Each public handle method takes
 * isMonitor, calls checkReleased and delegates to Imp, which takes the same steps again. Options
 * flow both ways: composeOptionsImpl writes the display name, three session establisher option
 * sets and the replication options into a builder, and decomposeOptionsImpl reads them back and
 * reports whether anything changed. While registered, changes in the three option suppliers feed
 * the inherited intOptionsUpdatedAlert.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.anynode.replication.AnynodeConfigReplicationService;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.rpc.server.RpcServer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.AnynodeSessionEstablisher;
import de.galberex.xzwo_system.AnynodeadSessionEstablisher;
import de.galberex.xzwo_system.AnynodemonSessionEstablisher;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisherOptionsSupplierImpl;

public final class RemoteBackend
extends Backend<RemoteBackendOptions, RemoteBackendOptions.Builder> {
    /**
     * Reference-counting sort for the handle class, registered under AnynodefeModule.INSTANCE; Imp
     * has its own SORT.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE,
                    RemoteBackend.class);

    /**
     * Builds the Imp from all collaborators and wraps it in a new handle; localBackend is used
     * only by Imp's constructor to set up replication and is rejected there if null.
     */
    public static RemoteBackend newInstance(
            RpcServer rpcServer,
            UserManagement userManagement,
            CommunityUrlService communityUrlService,
            LocalBackend localBackend,
            RemoteBackendOptions options,
            ExperimentalConfigService experimentalConfigService,
            ProxyServerConfigurationService proxyServerConfigurationService,
            CertificateIssuanceTableService certificateIssuanceTableService,
            ResourceFileCachingService resourceFileCachingService,
            ConfigUploadConfigService configUploadConfigService,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
            AnynodeSessionEstablisher anynodeSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
            AnynodeadSessionEstablisher anynodeadSessionEstablisher,
            XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
            AnynodemonSessionEstablisher anynodemonSessionEstablisher,
            TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(
                rpcServer,
                userManagement,
                communityUrlService,
                localBackend,
                options,
                experimentalConfigService,
                proxyServerConfigurationService,
                certificateIssuanceTableService,
                resourceFileCachingService,
                configUploadConfigService,
                anynodeSessionEstablisherOptionsSupplier,
                anynodeSessionEstablisher,
                anynodeadSessionEstablisherOptionsSupplier,
                anynodeadSessionEstablisher,
                anynodemonSessionEstablisherOptionsSupplier,
                anynodemonSessionEstablisher,
                anchorFactory);
        // The finally block runs on success and on failure, so References.cleanup(imp) is applied
        // even when the RemoteBackend constructor throws.
        try {
            return new RemoteBackend(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private RemoteBackend(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Unlike getDisplayName, which is reached through the Backend contract, the setter is declared
     * on Imp alone, so the handle forwards it explicitly.
     */
    public void setDisplayName(String displayName) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setDisplayName(displayName);
        }
    }

    /**
     * Returns the service field as is, without retaining it; compare
     * getAnynodeConfigReplicationService.
     */
    public final AnynodeConfigReplicationService anynodeConfigReplicationService() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().anynodeConfigReplicationService();
        }
    }

    /**
     * Forwards to Imp, which passes the service through References.retain before returning it.
     */
    public final AnynodeConfigReplicationService getAnynodeConfigReplicationService() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getAnynodeConfigReplicationService();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // private

    private Imp imp() {
        // The cast always holds, because the only constructor is private and newInstance passes it
        // an Imp.
        return (Imp)imp;
    }

    private static final class Imp
    extends Backend.Imp<RemoteBackendOptions, RemoteBackendOptions.Builder> {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE,
                        Imp.class);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // members

        private String extDisplayName; // option
        /**
         * Current one-shot signal for display name changes; it is asserted and then replaced by a
         * fresh Signal on each change, so registrations stay with the signal they were added to.
         */
        private Signal extDisplayNameUpdatedSignal;

        /**
         * Owned by this Imp: created in the constructor and cleaned up in onReleaseImpl.
         */
        private final AnynodeConfigReplicationService fixAnynodeConfigReplicationService;

        ////////////////////////////////////////////////////////////////////////////////////////////
        // creator / destructor

        private Imp(
                RpcServer rpcServer,
                UserManagement userManagement,
                CommunityUrlService communityUrlService,
                LocalBackend localBackend,
                RemoteBackendOptions options,
                ExperimentalConfigService experimentalConfigService,
                ProxyServerConfigurationService proxyServerConfigurationService,
                CertificateIssuanceTableService certificateIssuanceTableService,
                ResourceFileCachingService resourceFileCachingService,
                ConfigUploadConfigService configUploadConfigService,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeSessionEstablisherOptionsSupplier,
                AnynodeSessionEstablisher anynodeSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodeadSessionEstablisherOptionsSupplier,
                AnynodeadSessionEstablisher anynodeadSessionEstablisher,
                XzwoSystemSessionEstablisherOptionsSupplierImpl anynodemonSessionEstablisherOptionsSupplier,
                AnynodemonSessionEstablisher anynodemonSessionEstablisher,
                TraceAnchorFactory anchorFactory) {
            // Java requires the super call first, so the localBackend null check can only run
            // after the base class has taken the other collaborators.
            super(
                    SORT,
                    RemoteBackend.class,
                    rpcServer,
                    userManagement,
                    communityUrlService,
                    options,
                    experimentalConfigService,
                    proxyServerConfigurationService,
                    certificateIssuanceTableService,
                    resourceFileCachingService,
                    configUploadConfigService,
                    anynodeSessionEstablisherOptionsSupplier,
                    anynodeSessionEstablisher,
                    anynodeadSessionEstablisherOptionsSupplier,
                    anynodeadSessionEstablisher,
                    anynodemonSessionEstablisherOptionsSupplier,
                    anynodemonSessionEstablisher,
                    anchorFactory);
            PbArguments.checkNotNull(localBackend, "localBackend");

            // The display name starts from the options; later changes come through setDisplayName
            // or decomposeOptionsImpl.
            extDisplayName = options.getDisplayName();
            extDisplayNameUpdatedSignal = Signal.newInstance();

            // Replication joins the local side (localBackend's session establisher, config service
            // and anynodemon backend) to this backend's inherited fixAnynodeSessionEstablisher and
            // fixAnynodeConfigService, configured by the options' replication settings.
            fixAnynodeConfigReplicationService = AnynodeConfigReplicationService.newInstance(
                    localBackend.anynodeSessionEstablisher(),
                    localBackend.anynodeConfigService(),
                    localBackend.anynodemonBackend(),
                    fixAnynodeSessionEstablisher,
                    fixAnynodeConfigService,
                    options.getAnynodeConfigReplication(),
                    isTrs.parentAnchorFactory());
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // getter / setter

        @Override
        public String getDisplayName() {
            synchronized (isMonitor) {
                checkReleased();
                return extDisplayName;
            }
        }

        /**
         * Setting an equal name returns early, so it neither asserts the signal nor schedules
         * isTask; a real change asserts the current signal, installs a new one and schedules the
         * inherited isTask.
         */
        public void setDisplayName(String displayName) {
            synchronized (isMonitor) {
                checkReleased();
                if (extDisplayName.equals(displayName)) {
                    return;
                }
                extDisplayName = displayName;

                // Asserting before replacing notifies the signalables registered so far; they are
                // not moved to the new signal, so a listener wanting the next change must add
                // itself again.
                extDisplayNameUpdatedSignal.setAsserted();
                extDisplayNameUpdatedSignal = Signal.newInstance();

                isTask.schedule();
            }
        }

        @Override
        public void addDisplayNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // The signalable lands on the current signal only, so it hears about the next
                // change at most once.
                extDisplayNameUpdatedSignal.addSignalable(signalable);
            }
        }

        @Override
        public void removeDisplayNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // Removal reaches only the current signal; a signalable added before the last
                // change sits on the already asserted one and is not removed from it.
                extDisplayNameUpdatedSignal.removeSignalable(signalable);
            }
        }

        public final AnynodeConfigReplicationService anynodeConfigReplicationService() {
            synchronized (isMonitor) {
                checkReleased();
                return fixAnynodeConfigReplicationService;
            }
        }

        /**
         * Passes the field through References.retain, whereas anynodeConfigReplicationService
         * returns it unchanged, so the two differ in the reference handling left to the caller.
         */
        public final AnynodeConfigReplicationService getAnynodeConfigReplicationService() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixAnynodeConfigReplicationService);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Cleans up the owned replication service before handing over to the base release, so
            // the service is gone before the base class tears down the collaborators it was built
            // from.
            References.cleanup(fixAnynodeConfigReplicationService);

            super.onReleaseImpl();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // trs methods

        @Override
        protected PbStore optionsToTrsStoreImpl(RemoteBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            // Rejects null options up front, before store(false) is called on them.
            return options.store(false);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        // options methods

        @Override
        protected RemoteBackendOptions.Builder createOptionsBuilderImpl() {
            return RemoteBackendOptions.Builder.newInstance();
        }

        @Override
        protected RemoteBackendOptions buildOptionsBuilderImpl(RemoteBackendOptions.Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return builder.build();
        }

        @Override
        protected void composeOptionsImpl(RemoteBackendOptions.Builder builder) {
            // The base class fills in its own fields first; these calls only add the fields of
            // this subclass on top.
            super.composeOptionsImpl(builder);
            // The three establisher option sets come from their suppliers and not from stored
            // fields, so the builder reflects whatever each supplier holds at this moment.
            builder
                .setDisplayName(extDisplayName)
                .setAnynodeSessionEstablisher(
                        fixAnynodeSessionEstablisherOptionsSupplier.getOptions())
                .setAnynodeadSessionEstablisher(
                        fixAnynodeadSessionEstablisherOptionsSupplier.getOptions())
                .setAnynodemonSessionEstablisher(
                        // FIXME does it make sense to replicate this option?
                        fixAnynodemonSessionEstablisherOptionsSupplier.getOptions())
                .setAnynodeConfigReplication(fixAnynodeConfigReplicationService.getOptions());
        }

        @Override
        protected boolean decomposeOptionsImpl(RemoteBackendOptions options) {
            // Starts from the base result and ORs in each change below; for example, a new display
            // name with all else equal yields true.
            boolean updated = super.decomposeOptionsImpl(options);
            // A changed name asserts and replaces the signal exactly as setDisplayName does, so
            // display name listeners fire on both paths.
            if (!extDisplayName.equals(options.getDisplayName())) {
                extDisplayName = options.getDisplayName();
                extDisplayNameUpdatedSignal.setAsserted();
                extDisplayNameUpdatedSignal = Signal.newInstance();
                updated = true;
            }

            // Each setter sits in its own if, so every one runs even after an earlier one has
            // already reported a change; nothing is skipped once updated is true.
            if (fixAnynodeSessionEstablisherOptionsSupplier.setOptions(
                    options.getAnynodeSessionEstablisher())) {
                updated = true;
            }
            if (fixAnynodeadSessionEstablisherOptionsSupplier.setOptions(
                    options.getAnynodeadSessionEstablisher())) {
                updated = true;
            }
            if (fixAnynodemonSessionEstablisherOptionsSupplier.setOptions(
                    options.getAnynodemonSessionEstablisher())) {
                updated = true;
            }

            if (fixAnynodeConfigReplicationService.setOptions(options.getAnynodeConfigReplication())) {
                updated = true;
            }
            return updated;
        }

        @Override
        protected void addOptionsUpdatedAlertImpl() {
            // Registers the inherited alert's signalable with the three option suppliers, so a
            // change in any of them raises the same alert as a base option change; the replication
            // service is not registered here.
            super.addOptionsUpdatedAlertImpl();

            fixAnynodeSessionEstablisherOptionsSupplier.addOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
            fixAnynodeadSessionEstablisherOptionsSupplier.addOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
            fixAnynodemonSessionEstablisherOptionsSupplier.addOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
        }

        @Override
        protected void removeOptionsUpdatedAlertImpl() {
            // Mirrors addOptionsUpdatedAlertImpl supplier for supplier; the two must stay in step
            // so no registration is left behind.
            super.removeOptionsUpdatedAlertImpl();

            fixAnynodeSessionEstablisherOptionsSupplier.removeOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
            fixAnynodeadSessionEstablisherOptionsSupplier.removeOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
            fixAnynodemonSessionEstablisherOptionsSupplier.removeOptionsUpdatedSignalable(
                    intOptionsUpdatedAlert.asSignalable());
        }
    }
}
