/*
 * Builds a reference-counted local backend whose behaviour lives in a private Imp that extends
 * Backend.Imp. newInstance creates the Imp from the injected services, wraps it in the public
 * object, then drops its own reference to the Imp. The Imp passes most services to the base
 * constructor, then uses session establishers the base has stored to build a local backend config
 * service and an admin proxy configuration service, and it releases both when it is released. The
 * display name is a constant, so the name-change registration methods only check for release.
 * Options are created, built and stored through LocalBackendOptions and its Builder.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.anynode_config_upload.ConfigUploadConfigService;
import de.galberex.anfe.frontend.Resource.ResourceFileCachingService;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community.CommunityUrlService;
import de.galberex.anfe.experimental.ExperimentalConfigService;
import de.galberex.anfe.proxy_server.AnynodeadProxyConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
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

public final class LocalBackend extends Backend<LocalBackendOptions, LocalBackendOptions.Builder> {


    /**
     * Registers this class with the reference counting system under the module instance, and the
     * constructor passes it to the base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, LocalBackend.class);


    public static LocalBackend newInstance(
            RpcServer rpcServer, UserManagement userManagement,
            CommunityUrlService communityUrlService,
            LocalBackendOptions options,
            LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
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
            TraceAnchorFactory anchorFactory
    ) {
        // Every argument goes straight into the Imp, which does all the wiring, so the public
        // object only holds the Imp.
        LocalBackend.Imp imp = new LocalBackend.Imp(rpcServer, userManagement,
                communityUrlService, options,
                localBackendIpcAccessDataService,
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
        // The finally block runs whether the constructor returns or throws, so the reference
        // newInstance holds on imp is always released before this method ends.
        try {
            return new LocalBackend(imp);
        } finally {
            References.cleanup(imp);
        }
    }


    private LocalBackend(Imp imp) {
        super(SORT, imp);
    }


    private Imp imp() {
        // imp is the field inherited from Backend, typed with the base Imp. The cast through
        // Object turns it into this private Imp, which always holds because the only constructor
        // accepts nothing else.
        return (Imp) (Object) imp;
    }


    /**
     * Holds the two services that only the local backend adds. It forwards all option handling not
     * defined here to Backend.Imp.
     */
    private static final class Imp extends Backend.Imp<LocalBackendOptions, LocalBackendOptions.Builder> {


        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);


        private final LocalBackendConfigService2 fixLocalBackendConfigService;
        private final AnynodeadProxyConfigurationService intAnAdminProxyConfigurationService;


        private Imp(
                RpcServer rpcServer, UserManagement userManagement,
                CommunityUrlService communityUrlService,
                LocalBackendOptions options,
                LocalBackendIpcAccessDataService localBackendIpcAccessDataService,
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
                TraceAnchorFactory anchorFactory
        ) {
            // This call must come first because the fix-prefixed establisher fields and isTrs used
            // below are inherited and are only set by the base constructor.
            super(SORT, LocalBackend.class, rpcServer, userManagement,
                    communityUrlService, options,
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
            // Takes the establishers and their option suppliers from the inherited fields rather
            // than the parameters, and gets its trace anchors from isTrs instead of the
            // anchorFactory argument. This field is owned here and released in onReleaseImpl.
            fixLocalBackendConfigService = LocalBackendConfigService2.newInstance(
                    fixAnynodeSessionEstablisherOptionsSupplier,
                    fixAnynodeSessionEstablisher,
                    fixAnynodeadSessionEstablisherOptionsSupplier,
                    fixAnynodeadSessionEstablisher,
                    fixAnynodemonSessionEstablisherOptionsSupplier,
                    fixAnynodemonSessionEstablisher,
                    localBackendIpcAccessDataService,
                    isTrs.parentAnchorFactory());
            // Combines the proxyServerConfigurationService parameter with the inherited admin
            // session establisher. Like the field above, it is released in onReleaseImpl.
            intAnAdminProxyConfigurationService = AnynodeadProxyConfigurationService.newInstance(
                    proxyServerConfigurationService,
                    fixAnynodeadSessionEstablisher,
                    isTrs.parentAnchorFactory()
            );
        }


        @Override
        public String getDisplayName() {
            // Checks for release under isMonitor. The returned name is a constant, so it needs no
            // lock and is read outside the synchronized block.
            synchronized (isMonitor) {
                checkReleased();
            }
            return "Local Backend";
        }


        @Override
        public void addDisplayNameUpdatedSignalable(Signalable signalable) {
            // The name never changes, so nothing is stored and the signalable is never called. The
            // release check is the only effect.
            synchronized (isMonitor) {
                checkReleased();
            }
        }


        @Override
        public void removeDisplayNameUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                // As with adding, only the release check runs, so removing a signalable that was
                // never added is accepted.
                checkReleased();
            }
        }


        @Override
        protected void onReleaseImpl() {
            // Releases the two services this class created before the base release runs, so they
            // are cleaned up while the base state they were built from still exists.
            References.cleanup(fixLocalBackendConfigService);
            References.cleanup(intAnAdminProxyConfigurationService);
            super.onReleaseImpl();
        }


        @Override
        protected PbStore optionsToTrsStoreImpl(LocalBackendOptions options) {
            // Rejects a null options object before serialising it.
            PbArguments.checkNotNull(options, "options");
            return options.store(false);
        }


        @Override
        protected LocalBackendOptions.Builder createOptionsBuilderImpl() {
            return LocalBackendOptions.Builder.newInstance();
        }


        @Override
        protected LocalBackendOptions buildOptionsBuilderImpl(LocalBackendOptions.Builder builder) {
            // Rejects a null builder before building the options.
            PbArguments.checkNotNull(builder, "builder");
            return builder.build();
        }


        @Override
        protected void composeOptionsImpl(LocalBackendOptions.Builder builder) {
            // Adds no options of its own, so composing only fills the builder with what the base
            // class handles.
            super.composeOptionsImpl(builder);
        }


        @Override
        protected boolean decomposeOptionsImpl(LocalBackendOptions options) {
            // The result is true exactly when the base class reports an update, because this class
            // decomposes nothing itself.
            boolean updated = super.decomposeOptionsImpl(options);
            return updated;
        }


        @Override
        protected void addOptionsUpdatedAlertImpl() {
            // Options-updated alerts are registered only by the base class, and this class adds no
            // sources of its own.
            super.addOptionsUpdatedAlertImpl();
        }


        @Override
        protected void removeOptionsUpdatedAlertImpl() {
            super.removeOptionsUpdatedAlertImpl();
        }
    }
}
