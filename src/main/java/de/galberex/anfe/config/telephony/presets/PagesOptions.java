/*
 * Carries one options object per node wizard page for a telephony preset and moves them between
 * three forms: a PbStore keyed by the Stores addresses, the page arguments of a
 * NodeWizardOptions.Builder, and the mutable Builder used to assemble them. A Builder starts every
 * page from its type's default instance. The preset factories or restore(PbStore) then replace
 * some pages, and build() copies the field references into a new PagesOptions; newBuilder() copies
 * them back the other way. store() writes one sub-store per Stores constant and Builder.restore
 * reads the same addresses back, so a page's field, builder field and setter, both copy
 * constructors, store line, restore block, equality check, hash term and Stores constant have to
 * change together. equals and hashCode walk the fields in the same order, and hashCode keeps its
 * result in the instance once computed.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.node_wizard.NodeWizardOptions;
import de.galberex.anfe.node_wizard.pages.AcmeAccountPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeOrderPageOptions;
import de.galberex.anfe.node_wizard.pages.AcmeServicePageOptions;
import de.galberex.anfe.node_wizard.pages.CertificateAndPrivateKeySourceSelectionPageOptions;
import de.galberex.anfe.node_wizard.pages.CiscoWebexEdgeProxyAddressPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.node_wizard.pages.MediaSourcesPageOptions;
import de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions;
import de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions;
import de.galberex.anfe.node_wizard.pages.TelstraTrunkGroupPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaApplicationPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaAttributeNamesPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaEndpointsPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaServiceConnectionPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * The wizard pages of a telephony stack preset: for each page of the node wizard, whether it is
 * shown and what it proposes. This is an immutable set of page options; every field is non-null,
 * because the builder's defaults and setters never let null in. toNodeWizardOptions hands the
 * pages over to the node wizard, which builds the configuration objects from them.
 */
public final class PagesOptions {

    // ========================================================================
    // Singleton

    private static final PagesOptions DEFAULT_INSTANCE = new PagesOptions(Builder.newInstance());

    // ========================================================================

    public static PagesOptions getDefaultInstance() {
        // The same object is returned on every call; it was built once from a fresh Builder, so it
        // holds each page type's default instance and equals Builder.newInstance().build().
        return DEFAULT_INSTANCE;
    }

    /**
     * This rebuilds an instance from a store. Any page whose address is absent keeps its builder
     * default.
     */
    public static PagesOptions restore(final PbStore store) {
        // Goes through the Builder so each absent page keeps the default from the Builder's field
        // initializers, then freezes the result with build().
        return Builder.restore(store).build();
    }

    // ========================================================================

    private final NamePageOptions name;
    /**
     * Besides its own page, its type is read by toNodeWizardOptions to shape the whitelist page,
     * so replacing this page can change what the node wizard gets for the whitelist even when the
     * whitelist page is untouched.
     */
    private final SipInterconnectionPageOptions sipInterconnection;
    /**
     * Unlike its neighbours the field keeps the PageOptions suffix, and its getter, builder
     * setter, node wizard setter and Stores key all follow that spelling.
     */
    private final RegionPageOptions regionPageOptions;
    private final RemoteSipDomainPageOptions remoteSipDomain;
    private final LocalSipDomainPageOptions localSipDomain;
    private final SipRegistrationPageOptions sipRegistration;
    /**
     * Its type comes from the node wizard's pages package, so toNodeWizardOptions hands this
     * object over unchanged instead of converting it.
     */
    private final SipRegistrarPageOptions sipRegistrar;
    private final SipPhonesRegistrarPageOptions sipPhonesRegistrar;
    private final ProxyPageOptions proxy;
    private final PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxy;
    private final CompanyFlexProxyPageOptions companyFlexProxy;
    private final SrvProxyAddressPageOptions srvProxyAddress;
    private final CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddress;
    private final RemoteStationPageOptions remoteStation;
    /**
     * Its store form takes the whole PbStoreOptions rather than a single flag, so this page itself
     * decides which of those options it honours.
     */
    private final ClientAuthenticationPageOptions clientAuthentication;
    private final ServerAuthenticationPageOptions serverAuthentication;
    private final AssertedAddressPageOptions assertedAddress;
    private final AssertedFallbackAddressPageOptions assertedFallbackAddress;
    private final IncomingManipulationsPageOptions incomingManipulations;
    private final OutgoingManipulationsPageOptions outgoingManipulations;
    private final WhitelistPageOptions whitelist;
    private final NetworkControllerPageOptions networkController;
    private final PortsPageOptions ports;
    private final NatTraversalPageOptions natTraversal;
    private final SipTransportPageOptions sipTransport;
    /**
     * Like the other types imported from the node wizard's pages package, it is handed to the node
     * wizard as it stands and restored through its own static restore.
     */
    private final CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelection;
    /**
     * Of all pages this one alone receives only the include-private-data flag when stored, so
     * whether its key material reaches the store is left to that flag.
     */
    private final CertificateAndPrivateKeyPageOptions certificateAndPrivateKey;
    private final CertificateChainPageOptions certificateChain;
    private final AcmeServicePageOptions acmeService;
    private final AcmeAccountPageOptions acmeAccount;
    private final AcmeOrderPageOptions acmeOrder;
    private final TrustedCertificatesPageOptions trustedCertificates;
    private final SubjectAlternativeNamesPageOptions subjectAlternativeNames;
    private final RoutingDomainsPageOptions routingDomains;
    private final SbcFqdnPageOptions sbcFqdn;
    private final MediaSourcesPageOptions mediaSources;
    private final SiplbTargetsPageOptions siplbTargets;
    private final SiplbTargetOrderPageOptions siplbTargetOrder;
    private final MsTeamsTenantFqdnPageOptions msTeamsTenantFqdn;
    private final MsTeamsCarrierNodePageOptions msTeamsCarrierNode;
    private final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkController;
    private final MsOperatorConnectNodePageOptions msOperatorConnectNode;
    private final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasis;
    /**
     * This and the next field share one type and one default instance; only the field, its Stores
     * constant and its node wizard setter tell the two trunk group pages apart.
     */
    private final TelstraTrunkGroupPageOptions telstra1thTrunkGroup;
    private final TelstraTrunkGroupPageOptions telstra2ndTrunkGroup;
    private final GoogleSpecificPageOptions googleSpecific;
    /**
     * When stored, this page gets both flags from the options, include-defaults first and
     * include-private-data second.
     */
    private final UcmaServiceConnectionPageOptions ucmaServiceConnection;
    private final UcmaApplicationPageOptions ucmaApplication;
    private final UcmaEndpointsPageOptions ucmaEndpoints;
    private final UcmaAttributeNamesPageOptions ucmaAttributeNames;
    private final UcmaMediaPortsPageOptions ucmaMediaPorts;
    private final UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkController;
    private final WebrtcWebsocketConnectionPageOptions webrtcWebsocketConnection;
    private final WebrtcWebsocketAuthenticationPageOptions webrtcWebsocketAuthentication;
    private final WebrtcNumberAssignmentPageOptions webrtcNumberAssignment;

    /**
     * This caches the hash code, with 0 meaning "not yet computed".
     */
    private int hash;

    // ========================================================================

    private PagesOptions(final Builder builder) {
        // Checking the builder first means a null builder stops construction before any field is
        // read from it.
        PbArguments.checkNotNull(builder, "builder");

        // References are copied, so later setter calls on the same builder replace the builder's
        // fields without reaching this instance, while the page objects themselves are shared by
        // both.
        this.name = builder.name;
        this.sipInterconnection = builder.sipInterconnection;
        this.regionPageOptions = builder.regionPageOptions;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.localSipDomain = builder.localSipDomain;
        this.sipRegistration = builder.sipRegistration;
        this.sipRegistrar = builder.sipRegistrar;
        this.sipPhonesRegistrar = builder.sipPhonesRegistrar;
        this.proxy = builder.proxy;
        this.primaryAndSecondaryProxy = builder.primaryAndSecondaryProxy;
        this.companyFlexProxy = builder.companyFlexProxy;
        this.srvProxyAddress = builder.srvProxyAddress;
        this.ciscoWebexEdgeProxyAddress = builder.ciscoWebexEdgeProxyAddress;
        this.remoteStation = builder.remoteStation;
        this.clientAuthentication = builder.clientAuthentication;
        this.serverAuthentication = builder.serverAuthentication;
        this.assertedAddress = builder.assertedAddress;
        this.assertedFallbackAddress = builder.assertedFallbackAddress;
        this.incomingManipulations = builder.incomingManipulations;
        this.outgoingManipulations = builder.outgoingManipulations;
        this.whitelist = builder.whitelist;
        this.networkController = builder.networkController;
        this.ports = builder.ports;
        this.natTraversal = builder.natTraversal;
        this.sipTransport = builder.sipTransport;
        this.certificateAndPrivateKeySourceSelection = builder.certificateAndPrivateKeySourceSelection;
        this.certificateAndPrivateKey = builder.certificateAndPrivateKey;
        this.certificateChain = builder.certificateChain;
        this.acmeService = builder.acmeService;
        this.acmeAccount = builder.acmeAccount;
        this.acmeOrder = builder.acmeOrder;
        this.trustedCertificates = builder.trustedCertificates;
        this.subjectAlternativeNames = builder.subjectAlternativeNames;
        this.routingDomains = builder.routingDomains;
        this.sbcFqdn = builder.sbcFqdn;
        this.mediaSources = builder.mediaSources;
        this.siplbTargets = builder.siplbTargets;
        this.siplbTargetOrder = builder.siplbTargetOrder;
        this.msTeamsTenantFqdn = builder.msTeamsTenantFqdn;
        this.msTeamsCarrierNode = builder.msTeamsCarrierNode;
        this.msTeamsInternalNetworkController = builder.msTeamsInternalNetworkController;
        this.msOperatorConnectNode = builder.msOperatorConnectNode;
        this.deutscheTelekomNodeBasis = builder.deutscheTelekomNodeBasis;
        this.telstra1thTrunkGroup = builder.telstra1thTrunkGroup;
        this.telstra2ndTrunkGroup = builder.telstra2ndTrunkGroup;
        this.googleSpecific = builder.googleSpecific;
        this.ucmaServiceConnection = builder.ucmaServiceConnection;
        this.ucmaApplication = builder.ucmaApplication;
        this.ucmaEndpoints = builder.ucmaEndpoints;
        this.ucmaAttributeNames = builder.ucmaAttributeNames;
        this.ucmaMediaPorts = builder.ucmaMediaPorts;
        this.ucmaMediaNetworkController = builder.ucmaMediaNetworkController;
        this.webrtcWebsocketConnection = builder.webrtcWebsocketConnection;
        this.webrtcWebsocketAuthentication = builder.webrtcWebsocketAuthentication;
        this.webrtcNumberAssignment = builder.webrtcNumberAssignment;
    }

    // ========================================================================

    public NamePageOptions getName() {
        // Getters return the held page object directly; a caller that wants a change goes through
        // newBuilder() and a setter, then builds a new instance.
        return name;
    }

    public SipInterconnectionPageOptions getSipInterconnection() {
        // This is also the object whose getType() decides the interconnection type used for the
        // whitelist conversion.
        return sipInterconnection;
    }

    public RegionPageOptions getRegionPageOptions() {
        return regionPageOptions;
    }

    public RemoteSipDomainPageOptions getRemoteSipDomain() {
        return remoteSipDomain;
    }

    public LocalSipDomainPageOptions getLocalSipDomain() {
        return localSipDomain;
    }

    public SipRegistrationPageOptions getSipRegistration() {
        return sipRegistration;
    }

    public SipRegistrarPageOptions getSipRegistrar() {
        return sipRegistrar;
    }

    public SipPhonesRegistrarPageOptions getSipPhonesRegistrar() {
        return sipPhonesRegistrar;
    }

    public ProxyPageOptions getProxy() {
        return proxy;
    }

    public PrimaryAndSecondaryProxyPageOptions getPrimaryAndSecondaryProxy() {
        return primaryAndSecondaryProxy;
    }

    public CompanyFlexProxyPageOptions getCompanyFlexProxy() {
        return companyFlexProxy;
    }

    public SrvProxyAddressPageOptions getSrvProxyAddress() {
        return srvProxyAddress;
    }

    public CiscoWebexEdgeProxyAddressPageOptions getCiscoWebexEdgeProxyAddress() {
        return ciscoWebexEdgeProxyAddress;
    }

    public RemoteStationPageOptions getRemoteStation() {
        return remoteStation;
    }

    public ClientAuthenticationPageOptions getClientAuthentication() {
        return clientAuthentication;
    }

    public ServerAuthenticationPageOptions getServerAuthentication() {
        return serverAuthentication;
    }

    public AssertedAddressPageOptions getAssertedAddress() {
        return assertedAddress;
    }

    public AssertedFallbackAddressPageOptions getAssertedFallbackAddress() {
        return assertedFallbackAddress;
    }

    public IncomingManipulationsPageOptions getIncomingManipulations() {
        return incomingManipulations;
    }

    public OutgoingManipulationsPageOptions getOutgoingManipulations() {
        return outgoingManipulations;
    }

    public WhitelistPageOptions getWhitelist() {
        return whitelist;
    }

    public NetworkControllerPageOptions getNetworkController() {
        return networkController;
    }

    public PortsPageOptions getPorts() {
        return ports;
    }

    public NatTraversalPageOptions getNatTraversal() {
        return natTraversal;
    }

    public SipTransportPageOptions getSipTransport() {
        return sipTransport;
    }

    public CertificateAndPrivateKeySourceSelectionPageOptions getCertificateAndPrivateKeySourceSelection() {
        // The held object is returned as it is, the same one toNodeWizardOptions passes on.
        return certificateAndPrivateKeySourceSelection;
    }

    public CertificateAndPrivateKeyPageOptions getCertificateAndPrivateKey() {
        return certificateAndPrivateKey;
    }

    public CertificateChainPageOptions getCertificateChain() {
        return certificateChain;
    }

    public AcmeServicePageOptions getAcmeService() {
        return acmeService;
    }

    public AcmeAccountPageOptions getAcmeAccount() {
        return acmeAccount;
    }

    public AcmeOrderPageOptions getAcmeOrder() {
        return acmeOrder;
    }

    public TrustedCertificatesPageOptions getTrustedCertificates() {
        return trustedCertificates;
    }

    public SubjectAlternativeNamesPageOptions getSubjectAlternativeNames() {
        return subjectAlternativeNames;
    }

    public RoutingDomainsPageOptions getRoutingDomains() {
        return routingDomains;
    }

    public SbcFqdnPageOptions getSbcFqdn() {
        return sbcFqdn;
    }

    public MediaSourcesPageOptions getMediaSources() {
        return mediaSources;
    }

    public SiplbTargetsPageOptions getSiplbTargets() {
        return siplbTargets;
    }

    public SiplbTargetOrderPageOptions getSiplbTargetOrder() {
        return siplbTargetOrder;
    }

    public MsTeamsTenantFqdnPageOptions getMsTeamsTenantFqdn() {
        return msTeamsTenantFqdn;
    }

    public MsTeamsCarrierNodePageOptions getMsTeamsCarrierNode() {
        return msTeamsCarrierNode;
    }

    public MsTeamsInternalNetworkControllerPageOptions getMsTeamsInternalNetworkController() {
        return msTeamsInternalNetworkController;
    }

    public MsOperatorConnectNodePageOptions getMsOperatorConnectNode() {
        return msOperatorConnectNode;
    }

    public DeutscheTelekomNodeBasisPageOptions getDeutscheTelekomNodeBasis() {
        return deutscheTelekomNodeBasis;
    }

    public TelstraTrunkGroupPageOptions getTelstra1thTrunkGroup() {
        // The two trunk group getters return independent fields, even though both start from the
        // same default object.
        return telstra1thTrunkGroup;
    }

    public TelstraTrunkGroupPageOptions getTelstra2ndTrunkGroup() {
        return telstra2ndTrunkGroup;
    }

    public GoogleSpecificPageOptions getGoogleSpecific() {
        return googleSpecific;
    }

    public UcmaServiceConnectionPageOptions getUcmaServiceConnection() {
        return ucmaServiceConnection;
    }

    public UcmaApplicationPageOptions getUcmaApplication() {
        return ucmaApplication;
    }

    public UcmaEndpointsPageOptions getUcmaEndpoints() {
        return ucmaEndpoints;
    }

    public UcmaAttributeNamesPageOptions getUcmaAttributeNames() {
        return ucmaAttributeNames;
    }

    public UcmaMediaPortsPageOptions getUcmaMediaPorts() {
        return ucmaMediaPorts;
    }

    public UcmaMediaNetworkControllerPageOptions getUcmaMediaNetworkController() {
        return ucmaMediaNetworkController;
    }

    public WebrtcWebsocketConnectionPageOptions getWebrtcWebsocketConnection() {
        return webrtcWebsocketConnection;
    }

    public WebrtcWebsocketAuthenticationPageOptions getWebrtcWebsocketAuthentication() {
        return webrtcWebsocketAuthentication;
    }

    public WebrtcNumberAssignmentPageOptions getWebrtcNumberAssignment() {
        return webrtcNumberAssignment;
    }

    // ========================================================================

    /**
     * Every page is written under its own address, each with the store form its options class
     * takes.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        // The options are checked even though many pages below ignore them, so a null argument is
        // rejected whatever pages the instance holds.
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        // A fresh store builder per call means two calls with the same options assemble separate
        // stores from the same page objects.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Pages written with a no-argument store() produce the same entry whatever storeOptions
        // says; only the pages given flags or the whole options can vary with it.
        storeBuilder.setStore(Stores.NAME.getAddress(), name.store());
        storeBuilder.setStore(Stores.SIP_INTERCONNECTION.getAddress(), sipInterconnection.store());
        storeBuilder.setStore(Stores.REGION_PAGE_OPTIONS.getAddress(), regionPageOptions.store());
        storeBuilder.setStore(Stores.REMOTE_SIP_DOMAIN.getAddress(), remoteSipDomain.store());
        storeBuilder.setStore(Stores.LOCAL_SIP_DOMAIN.getAddress(), localSipDomain.store());
        storeBuilder.setStore(Stores.SIP_REGISTRATION.getAddress(), sipRegistration.store());
        storeBuilder.setStore(Stores.SIP_REGISTRAR.getAddress(), sipRegistrar.store());
        storeBuilder.setStore(Stores.SIP_PHONES_REGISTRAR.getAddress(), sipPhonesRegistrar.store());
        storeBuilder.setStore(Stores.PROXY.getAddress(), proxy.store());
        storeBuilder.setStore(Stores.PRIMARY_AND_SECONDARY_PROXY.getAddress(), primaryAndSecondaryProxy.store());
        storeBuilder.setStore(Stores.COMPANY_FLEX_PROXY.getAddress(), companyFlexProxy.store());
        storeBuilder.setStore(Stores.SRV_PROXY_ADDRESS.getAddress(), srvProxyAddress.store());
        storeBuilder.setStore(Stores.CISCO_WEBEX_EDGE_PROXY_ADDRESS.getAddress(), ciscoWebexEdgeProxyAddress.store());
        storeBuilder.setStore(Stores.REMOTE_STATION.getAddress(), remoteStation.store());
        // Client and server authentication receive the whole options object, so any option it
        // carries may affect what they write.
        storeBuilder.setStore(Stores.CLIENT_AUTHENTICATION.getAddress(), clientAuthentication.store(storeOptions));
        storeBuilder.setStore(Stores.SERVER_AUTHENTICATION.getAddress(), serverAuthentication.store(storeOptions));
        storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), assertedAddress.store());
        storeBuilder.setStore(Stores.ASSERTED_FALLBACK_ADDRESS.getAddress(), assertedFallbackAddress.store());
        storeBuilder.setStore(Stores.INCOMING_MANIPULATIONS.getAddress(), incomingManipulations.store());
        storeBuilder.setStore(Stores.OUTGOING_MANIPULATIONS.getAddress(), outgoingManipulations.store());
        storeBuilder.setStore(Stores.WHITELIST.getAddress(), whitelist.store());
        // The network controller and ports pages get only the include-defaults flag; with it
        // false, whether their default values are left out is up to those page types.
        storeBuilder.setStore(Stores.NETWORK_CONTROLLER.getAddress(), networkController.store(storeOptions.isIncludeDefaults()));
        storeBuilder.setStore(Stores.PORTS.getAddress(), ports.store(storeOptions.isIncludeDefaults()));
        storeBuilder.setStore(Stores.NAT_TRAVERSAL.getAddress(), natTraversal.store());
        storeBuilder.setStore(Stores.SIP_TRANSPORT.getAddress(), sipTransport.store());
        storeBuilder.setStore(Stores.CERTIFICATE_AND_PRIVATE_KEY_SOURCE_SELECTION.getAddress(), certificateAndPrivateKeySourceSelection.store());
        // Only the include-private-data flag reaches this page, so a store taken with that flag
        // off may not restore to an equal certificate and key page.
        storeBuilder.setStore(Stores.CERTIFICATE_AND_PRIVATE_KEY.getAddress(), certificateAndPrivateKey.store(storeOptions.isIncludePrivateData()));
        storeBuilder.setStore(Stores.CERTIFICATE_CHAIN.getAddress(), certificateChain.store());
        storeBuilder.setStore(Stores.ACME_SERVICE.getAddress(), acmeService.store());
        storeBuilder.setStore(Stores.ACME_ACCOUNT.getAddress(), acmeAccount.store());
        storeBuilder.setStore(Stores.ACME_ORDER.getAddress(), acmeOrder.store());
        storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
        storeBuilder.setStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress(), subjectAlternativeNames.store());
        storeBuilder.setStore(Stores.ROUTING_DOMAINS.getAddress(), routingDomains.store());
        storeBuilder.setStore(Stores.SBC_FQDN.getAddress(), sbcFqdn.store());
        storeBuilder.setStore(Stores.MEDIA_SOURCES.getAddress(), mediaSources.store());
        storeBuilder.setStore(Stores.SIPLB_TARGETS.getAddress(), siplbTargets.store());
        storeBuilder.setStore(Stores.SIPLB_TARGET_ORDER.getAddress(), siplbTargetOrder.store());
        storeBuilder.setStore(Stores.MS_TEAMS_TENANT_FQDN.getAddress(), msTeamsTenantFqdn.store());
        storeBuilder.setStore(Stores.MS_TEAMS_CARRIER_NODE.getAddress(), msTeamsCarrierNode.store());
        // The internal network controller page takes the same include-defaults flag as the other
        // network controller pages.
        storeBuilder.setStore(Stores.MS_TEAMS_INTERNAL_NETWORK_CONTROLLER.getAddress(), msTeamsInternalNetworkController.store(storeOptions.isIncludeDefaults()));
        storeBuilder.setStore(Stores.MS_OPERATOR_CONNECT_NODE.getAddress(), msOperatorConnectNode.store());
        storeBuilder.setStore(Stores.DEUTSCHE_TELEKOM_NODE_BASIS.getAddress(), deutscheTelekomNodeBasis.store());
        // Both trunk group pages get the whole options object and are written under their own
        // addresses, so their entries never overwrite each other.
        storeBuilder.setStore(Stores.TELSTRA1TH_TRUNK_GROUP.getAddress(), telstra1thTrunkGroup.store(storeOptions));
        storeBuilder.setStore(Stores.TELSTRA2ND_TRUNK_GROUP.getAddress(), telstra2ndTrunkGroup.store(storeOptions));
        // The full options go to this provider-specific page as well, letting it apply its own
        // reading of them.
        storeBuilder.setStore(Stores.GOOGLE_SPECIFIC.getAddress(), googleSpecific.store(storeOptions));
        // Both arguments are booleans, so swapping include-defaults and include-private-data would
        // still compile; the order here is defaults first, private data second.
        storeBuilder.setStore(Stores.UCMA_SERVICE_CONNECTION.getAddress(), ucmaServiceConnection.store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        storeBuilder.setStore(Stores.UCMA_APPLICATION.getAddress(), ucmaApplication.store());
        storeBuilder.setStore(Stores.UCMA_ENDPOINTS.getAddress(), ucmaEndpoints.store());
        storeBuilder.setStore(Stores.UCMA_ATTRIBUTE_NAMES.getAddress(), ucmaAttributeNames.store());
        storeBuilder.setStore(Stores.UCMA_MEDIA_PORTS.getAddress(), ucmaMediaPorts.store());
        // The media network controller page follows the same include-defaults rule as the other
        // network controller pages.
        storeBuilder.setStore(Stores.UCMA_MEDIA_NETWORK_CONTROLLER.getAddress(), ucmaMediaNetworkController.store(storeOptions.isIncludeDefaults()));
        storeBuilder.setStore(Stores.WEBRTC_WEBSOCKET_CONNECTION.getAddress(), webrtcWebsocketConnection.store());
        // The WebSocket authentication page receives the whole options, like the other
        // authentication pages above.
        storeBuilder.setStore(Stores.WEBRTC_WEBSOCKET_AUTHENTICATION.getAddress(), webrtcWebsocketAuthentication.store(storeOptions));
        storeBuilder.setStore(Stores.WEBRTC_NUMBER_ASSIGNMENT.getAddress(), webrtcNumberAssignment.store());
        // Every page is written each time, so restoring this result through Builder.restore finds
        // an address for each field.
        return storeBuilder.build();
    }

    /**
     * Hands the pages over to the node wizard. A page with a node wizard form of its own passes
     * that form (the whitelist page resolves its per-interconnection settings for the chosen SIP
     * interconnection type); every other page is passed as it is.
     */
    public void toNodeWizardOptions(final NodeWizardOptions.Builder builder) {
        // The node wizard builder is filled in place and nothing is returned, so the caller owns
        // the builder and builds it afterwards.
        PbArguments.checkNotNull(builder, "builder");

        // Pages from this package are converted by their own toNodeWizardOptions(), while node
        // wizard page types further down are passed as they are.
        builder.setNamePage(name.toNodeWizardOptions());
        builder.setSipInterconnectionPage(sipInterconnection.toNodeWizardOptions());
        builder.setRegionPageOptions(regionPageOptions.toNodeWizardOptions());
        builder.setRemoteSipDomainPage(remoteSipDomain.toNodeWizardOptions());
        builder.setLocalSipDomainPage(localSipDomain.toNodeWizardOptions());
        builder.setSipRegistrationPage(sipRegistration.toNodeWizardOptions());
        // No conversion here: the registrar page already has the node wizard's type.
        builder.setSipRegistrarPage(sipRegistrar);
        builder.setSipPhonesRegistrarPage(sipPhonesRegistrar.toNodeWizardOptions());
        builder.setProxyPage(proxy.toNodeWizardOptions());
        builder.setPrimaryAndSecondaryProxyPage(primaryAndSecondaryProxy.toNodeWizardOptions());
        // Although defined alongside the other preset pages, this page is passed unconverted
        // because the node wizard builder accepts its type directly.
        builder.setCompanyFlexProxyPage(companyFlexProxy);
        builder.setSrvProxyAddressPage(srvProxyAddress.toNodeWizardOptions());
        // This node wizard page type is handed over without conversion, just as the ACME, media
        // sources and operator pages are below.
        builder.setCiscoWebexEdgeProxyAddressPage(ciscoWebexEdgeProxyAddress);
        builder.setRemoteStationPage(remoteStation.toNodeWizardOptions());
        // Both authentication pages go over unconverted, while their store forms above still take
        // the full options.
        builder.setClientAuthenticationPage(clientAuthentication);
        builder.setServerAuthenticationPage(serverAuthentication);
        builder.setAssertedAddressPage(assertedAddress.toNodeWizardOptions());
        builder.setAssertedFallbackAddressPage(assertedFallbackAddress.toNodeWizardOptions());
        builder.setIncomingManipulationsPage(incomingManipulations.toNodeWizardOptions());
        builder.setOutgoingManipulationsPage(outgoingManipulations.toNodeWizardOptions());
        // The whitelist conversion needs the interconnection type held by this instance's
        // interconnection page, so the whitelist result is derived from two pages at once.
        builder.setWhitelistPage(whitelist.toNodeWizardOptions(sipInterconnection.getType()));
        builder.setNetworkControllerPage(networkController.toNodeWizardOptions());
        builder.setPortsPage(ports.toNodeWizardOptions());
        builder.setNatTraversalPage(natTraversal.toNodeWizardOptions());
        // The source selection page goes over as is, while the certificate and key page on the
        // next line is converted.
        builder.setCertificateAndPrivateKeySourceSelectionPage(certificateAndPrivateKeySourceSelection);
        builder.setCertificateAndPrivateKeyPage(certificateAndPrivateKey.toNodeWizardOptions());
        builder.setCertificateChainPage(certificateChain.toNodeWizardOptions());
        // The three ACME pages are passed unchanged, in service, account, order order.
        builder.setAcmeServicePage(acmeService);
        builder.setAcmeAccountPage(acmeAccount);
        builder.setAcmeOrderPage(acmeOrder);
        builder.setRoutingDomainsPage(routingDomains.toNodeWizardOptions());
        builder.setSbcFqdnPage(sbcFqdn.toNodeWizardOptions());
        builder.setMediaSourcesPage(mediaSources);
        // These two setters lack the Page suffix the others use, yet they still take the page
        // options objects as they are.
        builder.setSiplbTargets(siplbTargets);
        builder.setSiplbTargetOrder(siplbTargetOrder);
        builder.setMsTeamsTenantFqdnPage(msTeamsTenantFqdn.toNodeWizardOptions());
        builder.setMsTeamsCarrierNodePage(msTeamsCarrierNode.toNodeWizardOptions());
        builder.setMsTeamsInternalNetworkControllerPage(msTeamsInternalNetworkController.toNodeWizardOptions());
        // The operator and provider node pages are passed as they are, as are the trunk group
        // pages after them.
        builder.setMsOperatorConnectNodePage(msOperatorConnectNode);
        builder.setDeutscheTelekomNodeBasisPage(deutscheTelekomNodeBasis);
        // Each trunk group page goes to its own setter, so the first and second groups keep their
        // positions.
        builder.setTelstra1thTrunkGroup(telstra1thTrunkGroup);
        builder.setTelstra2ndTrunkGroup(telstra2ndTrunkGroup);
        builder.setGoogleSpecificPage(googleSpecific);
        // These four pages of the same group are passed unconverted, whereas the media network
        // controller page after them is converted.
        builder.setUcmaApplicationPage(ucmaApplication);
        builder.setUcmaEndpointsPage(ucmaEndpoints);
        builder.setUcmaAttributeNamesPage(ucmaAttributeNames);
        builder.setUcmaMediaPortsPage(ucmaMediaPorts);
        // Converted like the other network controller pages above.
        builder.setUcmaMediaNetworkControllerPage(ucmaMediaNetworkController.toNodeWizardOptions());
        // The three WebRTC pages are converted, and their setters also lack the Page suffix.
        builder.setWebrtcWebsocketConnection(webrtcWebsocketConnection.toNodeWizardOptions());
        builder.setWebrtcWebsocketAuthentication(webrtcWebsocketAuthentication.toNodeWizardOptions());
        builder.setWebrtcNumberAssignment(webrtcNumberAssignment.toNodeWizardOptions());
    }

    // ========================================================================

    public Builder newBuilder() {
        // Starting a builder from this instance keeps every page, so only pages later set on the
        // builder differ in the instance it builds.
        return Builder.copyOf(this);
    }

    // ========================================================================

    @Override
    public int hashCode() {
        // Reading the cache into a local once means the method returns the value it read or
        // computed, even if another thread writes hash in the meantime.
        int result = hash;
        // Zero means not yet cached; if the fields happen to combine to exactly 0, the guard stays
        // true and the value is recomputed on every call.
        if (result == 0) {
            // The usual 31-based polynomial: each term multiplies the running value by 31 and adds
            // the next field's hash, so field order matters.
            final int prime = 31;
            result = 1;
            // For example, with a name hash of 5 the result becomes 31*1+5=36; if the next hash is
            // 7 it becomes 31*36+7=1123, and so on down the fields.
            result = prime * result + name.hashCode();
            // No null guard is needed here or below, since construction only ever copies fields
            // from a builder that starts with default instances and whose setters check for null.
            result = prime * result + sipInterconnection.hashCode();
            result = prime * result + regionPageOptions.hashCode();
            result = prime * result + remoteSipDomain.hashCode();
            result = prime * result + localSipDomain.hashCode();
            result = prime * result + sipRegistration.hashCode();
            result = prime * result + sipRegistrar.hashCode();
            result = prime * result + sipPhonesRegistrar.hashCode();
            result = prime * result + proxy.hashCode();
            result = prime * result + primaryAndSecondaryProxy.hashCode();
            result = prime * result + companyFlexProxy.hashCode();
            result = prime * result + srvProxyAddress.hashCode();
            result = prime * result + ciscoWebexEdgeProxyAddress.hashCode();
            result = prime * result + remoteStation.hashCode();
            result = prime * result + clientAuthentication.hashCode();
            result = prime * result + serverAuthentication.hashCode();
            result = prime * result + assertedAddress.hashCode();
            result = prime * result + assertedFallbackAddress.hashCode();
            result = prime * result + incomingManipulations.hashCode();
            result = prime * result + outgoingManipulations.hashCode();
            result = prime * result + whitelist.hashCode();
            result = prime * result + networkController.hashCode();
            result = prime * result + ports.hashCode();
            result = prime * result + natTraversal.hashCode();
            result = prime * result + sipTransport.hashCode();
            result = prime * result + certificateAndPrivateKeySourceSelection.hashCode();
            result = prime * result + certificateAndPrivateKey.hashCode();
            result = prime * result + certificateChain.hashCode();
            result = prime * result + acmeService.hashCode();
            result = prime * result + acmeAccount.hashCode();
            result = prime * result + acmeOrder.hashCode();
            result = prime * result + trustedCertificates.hashCode();
            result = prime * result + subjectAlternativeNames.hashCode();
            result = prime * result + routingDomains.hashCode();
            result = prime * result + sbcFqdn.hashCode();
            result = prime * result + mediaSources.hashCode();
            result = prime * result + siplbTargets.hashCode();
            result = prime * result + siplbTargetOrder.hashCode();
            result = prime * result + msTeamsTenantFqdn.hashCode();
            result = prime * result + msTeamsCarrierNode.hashCode();
            result = prime * result + msTeamsInternalNetworkController.hashCode();
            result = prime * result + msOperatorConnectNode.hashCode();
            result = prime * result + deutscheTelekomNodeBasis.hashCode();
            // The two trunk group hashes enter at different positions, so swapping the two groups
            // usually changes the result even though the same values are involved.
            result = prime * result + telstra1thTrunkGroup.hashCode();
            result = prime * result + telstra2ndTrunkGroup.hashCode();
            result = prime * result + googleSpecific.hashCode();
            result = prime * result + ucmaServiceConnection.hashCode();
            result = prime * result + ucmaApplication.hashCode();
            result = prime * result + ucmaEndpoints.hashCode();
            result = prime * result + ucmaAttributeNames.hashCode();
            result = prime * result + ucmaMediaPorts.hashCode();
            result = prime * result + ucmaMediaNetworkController.hashCode();
            result = prime * result + webrtcWebsocketConnection.hashCode();
            result = prime * result + webrtcWebsocketAuthentication.hashCode();
            // Int multiplication overflows by wrapping in Java, so long chains like this one stay
            // inside int range without any error.
            result = prime * result + webrtcNumberAssignment.hashCode();
            // The cache is written only after the whole sum is ready, so no partial value is ever
            // stored in hash.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // An instance always equals itself, so this skips every page comparison.
        if (this == obj) {
            return true;
        }
        // instanceof also returns false for null, and since the class is final no subclass can
        // make the comparison one-sided.
        if (!(obj instanceof PagesOptions)) {
            return false;
        }
        final PagesOptions other = (PagesOptions) obj;
        // Differing cached hashes prove the objects are unequal. A hash of 0 is not yet known.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // For example, cached hashes 1123 and 1124 end the comparison here without touching
            // any page; if either side has not cached yet, all pages are compared.
            return false;
        }
        // Pages are compared in declaration order, stopping at the first mismatch, so a cheap
        // mismatch early on saves the rest of the comparisons.
        if (!name.equals(other.name)) {
            return false;
        }
        if (!sipInterconnection.equals(other.sipInterconnection)) {
            return false;
        }
        if (!regionPageOptions.equals(other.regionPageOptions)) {
            return false;
        }
        if (!remoteSipDomain.equals(other.remoteSipDomain)) {
            return false;
        }
        if (!localSipDomain.equals(other.localSipDomain)) {
            return false;
        }
        if (!sipRegistration.equals(other.sipRegistration)) {
            return false;
        }
        if (!sipRegistrar.equals(other.sipRegistrar)) {
            return false;
        }
        if (!sipPhonesRegistrar.equals(other.sipPhonesRegistrar)) {
            return false;
        }
        if (!proxy.equals(other.proxy)) {
            return false;
        }
        if (!primaryAndSecondaryProxy.equals(other.primaryAndSecondaryProxy)) {
            return false;
        }
        if (!companyFlexProxy.equals(other.companyFlexProxy)) {
            return false;
        }
        if (!srvProxyAddress.equals(other.srvProxyAddress)) {
            return false;
        }
        if (!ciscoWebexEdgeProxyAddress.equals(other.ciscoWebexEdgeProxyAddress)) {
            return false;
        }
        if (!remoteStation.equals(other.remoteStation)) {
            return false;
        }
        if (!clientAuthentication.equals(other.clientAuthentication)) {
            return false;
        }
        if (!serverAuthentication.equals(other.serverAuthentication)) {
            return false;
        }
        if (!assertedAddress.equals(other.assertedAddress)) {
            return false;
        }
        if (!assertedFallbackAddress.equals(other.assertedFallbackAddress)) {
            return false;
        }
        if (!incomingManipulations.equals(other.incomingManipulations)) {
            return false;
        }
        if (!outgoingManipulations.equals(other.outgoingManipulations)) {
            return false;
        }
        if (!whitelist.equals(other.whitelist)) {
            return false;
        }
        if (!networkController.equals(other.networkController)) {
            return false;
        }
        if (!ports.equals(other.ports)) {
            return false;
        }
        if (!natTraversal.equals(other.natTraversal)) {
            return false;
        }
        if (!sipTransport.equals(other.sipTransport)) {
            return false;
        }
        if (!certificateAndPrivateKeySourceSelection.equals(other.certificateAndPrivateKeySourceSelection)) {
            return false;
        }
        if (!certificateAndPrivateKey.equals(other.certificateAndPrivateKey)) {
            return false;
        }
        if (!certificateChain.equals(other.certificateChain)) {
            return false;
        }
        if (!acmeService.equals(other.acmeService)) {
            return false;
        }
        if (!acmeAccount.equals(other.acmeAccount)) {
            return false;
        }
        if (!acmeOrder.equals(other.acmeOrder)) {
            return false;
        }
        if (!trustedCertificates.equals(other.trustedCertificates)) {
            return false;
        }
        if (!subjectAlternativeNames.equals(other.subjectAlternativeNames)) {
            return false;
        }
        if (!routingDomains.equals(other.routingDomains)) {
            return false;
        }
        if (!sbcFqdn.equals(other.sbcFqdn)) {
            return false;
        }
        if (!mediaSources.equals(other.mediaSources)) {
            return false;
        }
        if (!siplbTargets.equals(other.siplbTargets)) {
            return false;
        }
        if (!siplbTargetOrder.equals(other.siplbTargetOrder)) {
            return false;
        }
        if (!msTeamsTenantFqdn.equals(other.msTeamsTenantFqdn)) {
            return false;
        }
        if (!msTeamsCarrierNode.equals(other.msTeamsCarrierNode)) {
            return false;
        }
        if (!msTeamsInternalNetworkController.equals(other.msTeamsInternalNetworkController)) {
            return false;
        }
        if (!msOperatorConnectNode.equals(other.msOperatorConnectNode)) {
            return false;
        }
        if (!deutscheTelekomNodeBasis.equals(other.deutscheTelekomNodeBasis)) {
            return false;
        }
        // The trunk groups are compared position by position, so two instances with the groups
        // swapped are unequal.
        if (!telstra1thTrunkGroup.equals(other.telstra1thTrunkGroup)) {
            return false;
        }
        if (!telstra2ndTrunkGroup.equals(other.telstra2ndTrunkGroup)) {
            return false;
        }
        if (!googleSpecific.equals(other.googleSpecific)) {
            return false;
        }
        // Stored pages whose node wizard hand-over is absent still count for equality like every
        // other field.
        if (!ucmaServiceConnection.equals(other.ucmaServiceConnection)) {
            return false;
        }
        if (!ucmaApplication.equals(other.ucmaApplication)) {
            return false;
        }
        if (!ucmaEndpoints.equals(other.ucmaEndpoints)) {
            return false;
        }
        if (!ucmaAttributeNames.equals(other.ucmaAttributeNames)) {
            return false;
        }
        if (!ucmaMediaPorts.equals(other.ucmaMediaPorts)) {
            return false;
        }
        if (!ucmaMediaNetworkController.equals(other.ucmaMediaNetworkController)) {
            return false;
        }
        if (!webrtcWebsocketConnection.equals(other.webrtcWebsocketConnection)) {
            return false;
        }
        if (!webrtcWebsocketAuthentication.equals(other.webrtcWebsocketAuthentication)) {
            return false;
        }
        if (!webrtcNumberAssignment.equals(other.webrtcNumberAssignment)) {
            return false;
        }
        // Reaching this line means every page compared equal, which also keeps equal instances'
        // hash codes equal, since hashCode combines the same fields.
        return true;
    }

    @Override
    public String toString() {
        // The text is the store taken with the library's to-string options, so which values
        // appear, and whether private data does, follows those options and not those of any
        // earlier store call.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // ========================================================================

    public static final class Builder {

        // ====================================================================
        // construction

        public static Builder newInstance() {
            // Every field starts from its type's default instance through the field initializers
            // below, so building right away gives an instance equal to getDefaultInstance().
            return new Builder();
        }

        /**
         * The pages of a SIP provider preset. The name page proposes the product name as the
         * comment of the new node, and a provider is reached by a SIP trunk or by a registration
         * at the provider, never as a registrar for the provider.
         */
        public static Builder newSipProviderInstance(final String productName) {
            // The product name must be non-null; it is placed as the proposed comment on the name
            // page.
            PbArguments.checkNotNull(productName, "productName");

            final Builder builder = newInstance();
            // The default name page is turned into a builder, given the comment and rebuilt, so
            // its other settings stay as in the default page.
            builder.setName(builder.getName().newBuilder().setComment(productName).build());
            // Only the two listed interconnection types are made visible on the interconnection
            // page; its other settings keep their defaults.
            builder.setSipInterconnection(builder.getSipInterconnection().newBuilder()
                    .setTypesVisible(SipInterconnectionType.TRUNK, SipInterconnectionType.REGISTRATION)
                    .build());
            // The returned builder can still be changed by the caller before build(), for example
            // to set further pages.
            return builder;
        }

        /**
         * The pages of a SIP system preset (a PBX or gateway). The name page proposes the product
         * name as the comment of the new node; every SIP interconnection type stays selectable.
         */
        public static Builder newSipSystemInstance(final String productName) {
            // Same null rule as for the provider preset, since the product name ends up as the
            // name page comment.
            PbArguments.checkNotNull(productName, "productName");

            final Builder builder = newInstance();
            // The only change from the defaults is the name page comment; the interconnection page
            // keeps its default, so no type is hidden.
            builder.setName(builder.getName().newBuilder().setComment(productName).build());
            return builder;
        }

        public static Builder copyOf(final PagesOptions source) {
            // The null check for source happens in the copying constructor, before any field is
            // read.
            return new Builder(source);
        }

        /**
         * Each page is optional. Only addresses present in the store override the builder
         * defaults, so an empty store yields the same values as getDefaultInstance().
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected before any lookup.
            PbArguments.checkNotNull(store, "store");

            // Restoring starts from plain defaults, not from the provider or system presets, so
            // settings such as hidden interconnection types come back only if they were stored.
            final Builder builder = newInstance();

            // Every block below follows one pattern: look up the page's address, and only if a
            // sub-store is present restore the page from it and set it, otherwise leave the
            // default.
            final PbOptional<PbStore> nameStore = store.getStore(Stores.NAME.getAddress());
            if (nameStore.isPresent()) {
                builder.setName(NamePageOptions.restore(nameStore.get()));
            }

            final PbOptional<PbStore> sipInterconnectionStore = store.getStore(Stores.SIP_INTERCONNECTION.getAddress());
            if (sipInterconnectionStore.isPresent()) {
                // Restoring the interconnection page also restores the type that later decides the
                // whitelist conversion.
                builder.setSipInterconnection(SipInterconnectionPageOptions.restore(sipInterconnectionStore.get()));
            }

            final PbOptional<PbStore> regionPageOptionsStore = store.getStore(Stores.REGION_PAGE_OPTIONS.getAddress());
            if (regionPageOptionsStore.isPresent()) {
                builder.setRegionPageOptions(RegionPageOptions.restore(regionPageOptionsStore.get()));
            }

            final PbOptional<PbStore> remoteSipDomainStore = store.getStore(Stores.REMOTE_SIP_DOMAIN.getAddress());
            if (remoteSipDomainStore.isPresent()) {
                builder.setRemoteSipDomain(RemoteSipDomainPageOptions.restore(remoteSipDomainStore.get()));
            }

            final PbOptional<PbStore> localSipDomainStore = store.getStore(Stores.LOCAL_SIP_DOMAIN.getAddress());
            if (localSipDomainStore.isPresent()) {
                builder.setLocalSipDomain(LocalSipDomainPageOptions.restore(localSipDomainStore.get()));
            }

            final PbOptional<PbStore> sipRegistrationStore = store.getStore(Stores.SIP_REGISTRATION.getAddress());
            if (sipRegistrationStore.isPresent()) {
                // This page alone is restored through its builder's restore followed by build(),
                // while the others use a static restore on the options class.
                builder.setSipRegistration(SipRegistrationPageOptions.Builder.restore(sipRegistrationStore.get()).build());
            }

            final PbOptional<PbStore> sipRegistrarStore = store.getStore(Stores.SIP_REGISTRAR.getAddress());
            if (sipRegistrarStore.isPresent()) {
                // Node wizard page types restore themselves the same way, through a static restore
                // on the sub-store.
                builder.setSipRegistrar(SipRegistrarPageOptions.restore(sipRegistrarStore.get()));
            }

            final PbOptional<PbStore> sipPhonesRegistrarStore = store.getStore(Stores.SIP_PHONES_REGISTRAR.getAddress());
            if (sipPhonesRegistrarStore.isPresent()) {
                builder.setSipPhonesRegistrar(SipPhonesRegistrarPageOptions.restore(sipPhonesRegistrarStore.get()));
            }

            final PbOptional<PbStore> proxyStore = store.getStore(Stores.PROXY.getAddress());
            if (proxyStore.isPresent()) {
                builder.setProxy(ProxyPageOptions.restore(proxyStore.get()));
            }

            final PbOptional<PbStore> primaryAndSecondaryProxyStore = store.getStore(Stores.PRIMARY_AND_SECONDARY_PROXY.getAddress());
            if (primaryAndSecondaryProxyStore.isPresent()) {
                builder.setPrimaryAndSecondaryProxy(PrimaryAndSecondaryProxyPageOptions.restore(primaryAndSecondaryProxyStore.get()));
            }

            final PbOptional<PbStore> companyFlexProxyStore = store.getStore(Stores.COMPANY_FLEX_PROXY.getAddress());
            if (companyFlexProxyStore.isPresent()) {
                builder.setCompanyFlexProxy(CompanyFlexProxyPageOptions.restore(companyFlexProxyStore.get()));
            }

            final PbOptional<PbStore> srvProxyAddressStore = store.getStore(Stores.SRV_PROXY_ADDRESS.getAddress());
            if (srvProxyAddressStore.isPresent()) {
                builder.setSrvProxyAddress(SrvProxyAddressPageOptions.restore(srvProxyAddressStore.get()));
            }

            final PbOptional<PbStore> ciscoWebexEdgeProxyAddressStore = store.getStore(Stores.CISCO_WEBEX_EDGE_PROXY_ADDRESS.getAddress());
            if (ciscoWebexEdgeProxyAddressStore.isPresent()) {
                builder.setCiscoWebexEdgeProxyAddress(CiscoWebexEdgeProxyAddressPageOptions.restore(ciscoWebexEdgeProxyAddressStore.get()));
            }

            final PbOptional<PbStore> remoteStationStore = store.getStore(Stores.REMOTE_STATION.getAddress());
            if (remoteStationStore.isPresent()) {
                builder.setRemoteStation(RemoteStationPageOptions.restore(remoteStationStore.get()));
            }

            final PbOptional<PbStore> clientAuthenticationStore = store.getStore(Stores.CLIENT_AUTHENTICATION.getAddress());
            if (clientAuthenticationStore.isPresent()) {
                builder.setClientAuthentication(ClientAuthenticationPageOptions.restore(clientAuthenticationStore.get()));
            }

            final PbOptional<PbStore> serverAuthenticationStore = store.getStore(Stores.SERVER_AUTHENTICATION.getAddress());
            if (serverAuthenticationStore.isPresent()) {
                builder.setServerAuthentication(ServerAuthenticationPageOptions.restore(serverAuthenticationStore.get()));
            }

            final PbOptional<PbStore> assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());
            if (assertedAddressStore.isPresent()) {
                builder.setAssertedAddress(AssertedAddressPageOptions.restore(assertedAddressStore.get()));
            }

            final PbOptional<PbStore> assertedFallbackAddressStore = store.getStore(Stores.ASSERTED_FALLBACK_ADDRESS.getAddress());
            if (assertedFallbackAddressStore.isPresent()) {
                builder.setAssertedFallbackAddress(AssertedFallbackAddressPageOptions.restore(assertedFallbackAddressStore.get()));
            }

            final PbOptional<PbStore> incomingManipulationsStore = store.getStore(Stores.INCOMING_MANIPULATIONS.getAddress());
            if (incomingManipulationsStore.isPresent()) {
                builder.setIncomingManipulations(IncomingManipulationsPageOptions.restore(incomingManipulationsStore.get()));
            }

            final PbOptional<PbStore> outgoingManipulationsStore = store.getStore(Stores.OUTGOING_MANIPULATIONS.getAddress());
            if (outgoingManipulationsStore.isPresent()) {
                builder.setOutgoingManipulations(OutgoingManipulationsPageOptions.restore(outgoingManipulationsStore.get()));
            }

            final PbOptional<PbStore> whitelistStore = store.getStore(Stores.WHITELIST.getAddress());
            if (whitelistStore.isPresent()) {
                // The whitelist is restored on its own; its link to the interconnection type only
                // comes into play when converting for the node wizard.
                builder.setWhitelist(WhitelistPageOptions.restore(whitelistStore.get()));
            }

            final PbOptional<PbStore> networkControllerStore = store.getStore(Stores.NETWORK_CONTROLLER.getAddress());
            if (networkControllerStore.isPresent()) {
                builder.setNetworkController(NetworkControllerPageOptions.restore(networkControllerStore.get()));
            }

            final PbOptional<PbStore> portsStore = store.getStore(Stores.PORTS.getAddress());
            if (portsStore.isPresent()) {
                builder.setPorts(PortsPageOptions.restore(portsStore.get()));
            }

            final PbOptional<PbStore> natTraversalStore = store.getStore(Stores.NAT_TRAVERSAL.getAddress());
            if (natTraversalStore.isPresent()) {
                builder.setNatTraversal(NatTraversalPageOptions.restore(natTraversalStore.get()));
            }

            final PbOptional<PbStore> sipTransportStore = store.getStore(Stores.SIP_TRANSPORT.getAddress());
            if (sipTransportStore.isPresent()) {
                builder.setSipTransport(SipTransportPageOptions.restore(sipTransportStore.get()));
            }

            final PbOptional<PbStore> certificateAndPrivateKeySourceSelectionStore = store.getStore(Stores.CERTIFICATE_AND_PRIVATE_KEY_SOURCE_SELECTION.getAddress());
            if (certificateAndPrivateKeySourceSelectionStore.isPresent()) {
                builder.setCertificateAndPrivateKeySourceSelection(CertificateAndPrivateKeySourceSelectionPageOptions.restore(certificateAndPrivateKeySourceSelectionStore.get()));
            }

            final PbOptional<PbStore> certificateAndPrivateKeyStore = store.getStore(Stores.CERTIFICATE_AND_PRIVATE_KEY.getAddress());
            if (certificateAndPrivateKeyStore.isPresent()) {
                // Whatever was left out when storing with private data off is simply absent here;
                // how the page fills that gap is up to its restore.
                builder.setCertificateAndPrivateKey(CertificateAndPrivateKeyPageOptions.restore(certificateAndPrivateKeyStore.get()));
            }

            final PbOptional<PbStore> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
            if (certificateChainStore.isPresent()) {
                builder.setCertificateChain(CertificateChainPageOptions.restore(certificateChainStore.get()));
            }

            final PbOptional<PbStore> acmeServiceStore = store.getStore(Stores.ACME_SERVICE.getAddress());
            if (acmeServiceStore.isPresent()) {
                builder.setAcmeService(AcmeServicePageOptions.restore(acmeServiceStore.get()));
            }

            final PbOptional<PbStore> acmeAccountStore = store.getStore(Stores.ACME_ACCOUNT.getAddress());
            if (acmeAccountStore.isPresent()) {
                builder.setAcmeAccount(AcmeAccountPageOptions.restore(acmeAccountStore.get()));
            }

            final PbOptional<PbStore> acmeOrderStore = store.getStore(Stores.ACME_ORDER.getAddress());
            if (acmeOrderStore.isPresent()) {
                builder.setAcmeOrder(AcmeOrderPageOptions.restore(acmeOrderStore.get()));
            }

            final PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
            if (trustedCertificatesStore.isPresent()) {
                builder.setTrustedCertificates(TrustedCertificatesPageOptions.restore(trustedCertificatesStore.get()));
            }

            final PbOptional<PbStore> subjectAlternativeNamesStore = store.getStore(Stores.SUBJECT_ALTERNATIVE_NAMES.getAddress());
            if (subjectAlternativeNamesStore.isPresent()) {
                builder.setSubjectAlternativeNames(SubjectAlternativeNamesPageOptions.restore(subjectAlternativeNamesStore.get()));
            }

            final PbOptional<PbStore> routingDomainsStore = store.getStore(Stores.ROUTING_DOMAINS.getAddress());
            if (routingDomainsStore.isPresent()) {
                builder.setRoutingDomains(RoutingDomainsPageOptions.restore(routingDomainsStore.get()));
            }

            final PbOptional<PbStore> sbcFqdnStore = store.getStore(Stores.SBC_FQDN.getAddress());
            if (sbcFqdnStore.isPresent()) {
                builder.setSbcFqdn(SbcFqdnPageOptions.restore(sbcFqdnStore.get()));
            }

            final PbOptional<PbStore> mediaSourcesStore = store.getStore(Stores.MEDIA_SOURCES.getAddress());
            if (mediaSourcesStore.isPresent()) {
                builder.setMediaSources(MediaSourcesPageOptions.restore(mediaSourcesStore.get()));
            }

            final PbOptional<PbStore> siplbTargetsStore = store.getStore(Stores.SIPLB_TARGETS.getAddress());
            if (siplbTargetsStore.isPresent()) {
                builder.setSiplbTargets(SiplbTargetsPageOptions.restore(siplbTargetsStore.get()));
            }

            final PbOptional<PbStore> siplbTargetOrderStore = store.getStore(Stores.SIPLB_TARGET_ORDER.getAddress());
            if (siplbTargetOrderStore.isPresent()) {
                builder.setSiplbTargetOrder(SiplbTargetOrderPageOptions.restore(siplbTargetOrderStore.get()));
            }

            final PbOptional<PbStore> msTeamsTenantFqdnStore = store.getStore(Stores.MS_TEAMS_TENANT_FQDN.getAddress());
            if (msTeamsTenantFqdnStore.isPresent()) {
                builder.setMsTeamsTenantFqdn(MsTeamsTenantFqdnPageOptions.restore(msTeamsTenantFqdnStore.get()));
            }

            final PbOptional<PbStore> msTeamsCarrierNodeStore = store.getStore(Stores.MS_TEAMS_CARRIER_NODE.getAddress());
            if (msTeamsCarrierNodeStore.isPresent()) {
                builder.setMsTeamsCarrierNode(MsTeamsCarrierNodePageOptions.restore(msTeamsCarrierNodeStore.get()));
            }

            final PbOptional<PbStore> msTeamsInternalNetworkControllerStore = store.getStore(Stores.MS_TEAMS_INTERNAL_NETWORK_CONTROLLER.getAddress());
            if (msTeamsInternalNetworkControllerStore.isPresent()) {
                builder.setMsTeamsInternalNetworkController(MsTeamsInternalNetworkControllerPageOptions.restore(msTeamsInternalNetworkControllerStore.get()));
            }

            final PbOptional<PbStore> msOperatorConnectNodeStore = store.getStore(Stores.MS_OPERATOR_CONNECT_NODE.getAddress());
            if (msOperatorConnectNodeStore.isPresent()) {
                builder.setMsOperatorConnectNode(MsOperatorConnectNodePageOptions.restore(msOperatorConnectNodeStore.get()));
            }

            final PbOptional<PbStore> deutscheTelekomNodeBasisStore = store.getStore(Stores.DEUTSCHE_TELEKOM_NODE_BASIS.getAddress());
            if (deutscheTelekomNodeBasisStore.isPresent()) {
                builder.setDeutscheTelekomNodeBasis(DeutscheTelekomNodeBasisPageOptions.restore(deutscheTelekomNodeBasisStore.get()));
            }

            final PbOptional<PbStore> telstra1thTrunkGroupStore = store.getStore(Stores.TELSTRA1TH_TRUNK_GROUP.getAddress());
            if (telstra1thTrunkGroupStore.isPresent()) {
                // Both trunk group pages use the same restore method but read different addresses,
                // so each keeps its own values.
                builder.setTelstra1thTrunkGroup(TelstraTrunkGroupPageOptions.restore(telstra1thTrunkGroupStore.get()));
            }

            final PbOptional<PbStore> telstra2ndTrunkGroupStore = store.getStore(Stores.TELSTRA2ND_TRUNK_GROUP.getAddress());
            if (telstra2ndTrunkGroupStore.isPresent()) {
                // If only one trunk group address is present, the other group keeps the shared
                // default.
                builder.setTelstra2ndTrunkGroup(TelstraTrunkGroupPageOptions.restore(telstra2ndTrunkGroupStore.get()));
            }

            final PbOptional<PbStore> googleSpecificStore = store.getStore(Stores.GOOGLE_SPECIFIC.getAddress());
            if (googleSpecificStore.isPresent()) {
                builder.setGoogleSpecific(GoogleSpecificPageOptions.restore(googleSpecificStore.get()));
            }

            final PbOptional<PbStore> ucmaServiceConnectionStore = store.getStore(Stores.UCMA_SERVICE_CONNECTION.getAddress());
            if (ucmaServiceConnectionStore.isPresent()) {
                // Restored from one sub-store whatever flags were used when it was written.
                builder.setUcmaServiceConnection(UcmaServiceConnectionPageOptions.restore(ucmaServiceConnectionStore.get()));
            }

            final PbOptional<PbStore> ucmaApplicationStore = store.getStore(Stores.UCMA_APPLICATION.getAddress());
            if (ucmaApplicationStore.isPresent()) {
                builder.setUcmaApplication(UcmaApplicationPageOptions.restore(ucmaApplicationStore.get()));
            }

            final PbOptional<PbStore> ucmaEndpointsStore = store.getStore(Stores.UCMA_ENDPOINTS.getAddress());
            if (ucmaEndpointsStore.isPresent()) {
                builder.setUcmaEndpoints(UcmaEndpointsPageOptions.restore(ucmaEndpointsStore.get()));
            }

            final PbOptional<PbStore> ucmaAttributeNamesStore = store.getStore(Stores.UCMA_ATTRIBUTE_NAMES.getAddress());
            if (ucmaAttributeNamesStore.isPresent()) {
                builder.setUcmaAttributeNames(UcmaAttributeNamesPageOptions.restore(ucmaAttributeNamesStore.get()));
            }

            final PbOptional<PbStore> ucmaMediaPortsStore = store.getStore(Stores.UCMA_MEDIA_PORTS.getAddress());
            if (ucmaMediaPortsStore.isPresent()) {
                builder.setUcmaMediaPorts(UcmaMediaPortsPageOptions.restore(ucmaMediaPortsStore.get()));
            }

            final PbOptional<PbStore> ucmaMediaNetworkControllerStore = store.getStore(Stores.UCMA_MEDIA_NETWORK_CONTROLLER.getAddress());
            if (ucmaMediaNetworkControllerStore.isPresent()) {
                builder.setUcmaMediaNetworkController(UcmaMediaNetworkControllerPageOptions.restore(ucmaMediaNetworkControllerStore.get()));
            }

            final PbOptional<PbStore> webrtcWebsocketConnectionStore = store.getStore(Stores.WEBRTC_WEBSOCKET_CONNECTION.getAddress());
            if (webrtcWebsocketConnectionStore.isPresent()) {
                builder.setWebrtcWebsocketConnection(WebrtcWebsocketConnectionPageOptions.restore(webrtcWebsocketConnectionStore.get()));
            }

            final PbOptional<PbStore> webrtcWebsocketAuthenticationStore = store.getStore(Stores.WEBRTC_WEBSOCKET_AUTHENTICATION.getAddress());
            if (webrtcWebsocketAuthenticationStore.isPresent()) {
                builder.setWebrtcWebsocketAuthentication(WebrtcWebsocketAuthenticationPageOptions.restore(webrtcWebsocketAuthenticationStore.get()));
            }

            final PbOptional<PbStore> webrtcNumberAssignmentStore = store.getStore(Stores.WEBRTC_NUMBER_ASSIGNMENT.getAddress());
            if (webrtcNumberAssignmentStore.isPresent()) {
                builder.setWebrtcNumberAssignment(WebrtcNumberAssignmentPageOptions.restore(webrtcNumberAssignmentStore.get()));
            }

            // The builder is returned unbuilt, so callers may still adjust pages before build().
            return builder;
        }

        /**
         * These initializers give every field a non-null starting value, which restore and both
         * preset factories rely on when they read or keep a page.
         */
        private NamePageOptions name = NamePageOptions.getDefaultInstance();
        /**
         * The provider factory reads this default and narrows its visible types.
         */
        private SipInterconnectionPageOptions sipInterconnection = SipInterconnectionPageOptions.getDefaultInstance();
        private RegionPageOptions regionPageOptions = RegionPageOptions.getDefaultInstance();
        private RemoteSipDomainPageOptions remoteSipDomain = RemoteSipDomainPageOptions.getDefaultInstance();
        private LocalSipDomainPageOptions localSipDomain = LocalSipDomainPageOptions.getDefaultInstance();
        private SipRegistrationPageOptions sipRegistration = SipRegistrationPageOptions.getDefaultInstance();
        private SipRegistrarPageOptions sipRegistrar = SipRegistrarPageOptions.getDefaultInstance();
        private SipPhonesRegistrarPageOptions sipPhonesRegistrar = SipPhonesRegistrarPageOptions.getDefaultInstance();
        private ProxyPageOptions proxy = ProxyPageOptions.getDefaultInstance();
        private PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxy = PrimaryAndSecondaryProxyPageOptions.getDefaultInstance();
        private CompanyFlexProxyPageOptions companyFlexProxy = CompanyFlexProxyPageOptions.getDefaultInstance();
        private SrvProxyAddressPageOptions srvProxyAddress = SrvProxyAddressPageOptions.getDefaultInstance();
        private CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddress = CiscoWebexEdgeProxyAddressPageOptions.getDefaultInstance();
        private RemoteStationPageOptions remoteStation = RemoteStationPageOptions.getDefaultInstance();
        private ClientAuthenticationPageOptions clientAuthentication = ClientAuthenticationPageOptions.getDefaultInstance();
        private ServerAuthenticationPageOptions serverAuthentication = ServerAuthenticationPageOptions.getDefaultInstance();
        private AssertedAddressPageOptions assertedAddress = AssertedAddressPageOptions.getDefaultInstance();
        private AssertedFallbackAddressPageOptions assertedFallbackAddress = AssertedFallbackAddressPageOptions.getDefaultInstance();
        private IncomingManipulationsPageOptions incomingManipulations = IncomingManipulationsPageOptions.getDefaultInstance();
        private OutgoingManipulationsPageOptions outgoingManipulations = OutgoingManipulationsPageOptions.getDefaultInstance();
        private WhitelistPageOptions whitelist = WhitelistPageOptions.getDefaultInstance();
        private NetworkControllerPageOptions networkController = NetworkControllerPageOptions.getDefaultInstance();
        private PortsPageOptions ports = PortsPageOptions.getDefaultInstance();
        private NatTraversalPageOptions natTraversal = NatTraversalPageOptions.getDefaultInstance();
        private SipTransportPageOptions sipTransport = SipTransportPageOptions.getDefaultInstance();
        private CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelection = CertificateAndPrivateKeySourceSelectionPageOptions.getDefaultInstance();
        private CertificateAndPrivateKeyPageOptions certificateAndPrivateKey = CertificateAndPrivateKeyPageOptions.getDefaultInstance();
        private CertificateChainPageOptions certificateChain = CertificateChainPageOptions.getDefaultInstance();
        private AcmeServicePageOptions acmeService = AcmeServicePageOptions.getDefaultInstance();
        private AcmeAccountPageOptions acmeAccount = AcmeAccountPageOptions.getDefaultInstance();
        private AcmeOrderPageOptions acmeOrder = AcmeOrderPageOptions.getDefaultInstance();
        private TrustedCertificatesPageOptions trustedCertificates = TrustedCertificatesPageOptions.getDefaultInstance();
        private SubjectAlternativeNamesPageOptions subjectAlternativeNames = SubjectAlternativeNamesPageOptions.getDefaultInstance();
        private RoutingDomainsPageOptions routingDomains = RoutingDomainsPageOptions.getDefaultInstance();
        private SbcFqdnPageOptions sbcFqdn = SbcFqdnPageOptions.getDefaultInstance();
        private MediaSourcesPageOptions mediaSources = MediaSourcesPageOptions.getDefaultInstance();
        private SiplbTargetsPageOptions siplbTargets = SiplbTargetsPageOptions.getDefaultInstance();
        private SiplbTargetOrderPageOptions siplbTargetOrder = SiplbTargetOrderPageOptions.getDefaultInstance();
        private MsTeamsTenantFqdnPageOptions msTeamsTenantFqdn = MsTeamsTenantFqdnPageOptions.getDefaultInstance();
        private MsTeamsCarrierNodePageOptions msTeamsCarrierNode = MsTeamsCarrierNodePageOptions.getDefaultInstance();
        private MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkController = MsTeamsInternalNetworkControllerPageOptions.getDefaultInstance();
        private MsOperatorConnectNodePageOptions msOperatorConnectNode = MsOperatorConnectNodePageOptions.getDefaultInstance();
        private DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasis = DeutscheTelekomNodeBasisPageOptions.getDefaultInstance();
        /**
         * Both trunk group fields start with the same default object, which is fine since each
         * field is replaced independently through its setter.
         */
        private TelstraTrunkGroupPageOptions telstra1thTrunkGroup = TelstraTrunkGroupPageOptions.getDefaultInstance();
        private TelstraTrunkGroupPageOptions telstra2ndTrunkGroup = TelstraTrunkGroupPageOptions.getDefaultInstance();
        private GoogleSpecificPageOptions googleSpecific = GoogleSpecificPageOptions.getDefaultInstance();
        private UcmaServiceConnectionPageOptions ucmaServiceConnection = UcmaServiceConnectionPageOptions.getDefaultInstance();
        private UcmaApplicationPageOptions ucmaApplication = UcmaApplicationPageOptions.getDefaultInstance();
        private UcmaEndpointsPageOptions ucmaEndpoints = UcmaEndpointsPageOptions.getDefaultInstance();
        private UcmaAttributeNamesPageOptions ucmaAttributeNames = UcmaAttributeNamesPageOptions.getDefaultInstance();
        private UcmaMediaPortsPageOptions ucmaMediaPorts = UcmaMediaPortsPageOptions.getDefaultInstance();
        private UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkController = UcmaMediaNetworkControllerPageOptions.getDefaultInstance();
        private WebrtcWebsocketConnectionPageOptions webrtcWebsocketConnection = WebrtcWebsocketConnectionPageOptions.getDefaultInstance();
        private WebrtcWebsocketAuthenticationPageOptions webrtcWebsocketAuthentication = WebrtcWebsocketAuthenticationPageOptions.getDefaultInstance();
        private WebrtcNumberAssignmentPageOptions webrtcNumberAssignment = WebrtcNumberAssignmentPageOptions.getDefaultInstance();

        /**
         * No work here; the field initializers already supply every default.
         */
        private Builder() {
        }

        /**
         * Copies references from an existing instance, so the new builder starts equal to the
         * source and building it straight away yields an instance equal to source.
         */
        private Builder(final PagesOptions source) {
            PbArguments.checkNotNull(source, "source");

            // The assignment list must cover every field; a missed one would keep its default and
            // make newBuilder().build() differ from the source.
            this.name = source.name;
            this.sipInterconnection = source.sipInterconnection;
            this.regionPageOptions = source.regionPageOptions;
            this.remoteSipDomain = source.remoteSipDomain;
            this.localSipDomain = source.localSipDomain;
            this.sipRegistration = source.sipRegistration;
            this.sipRegistrar = source.sipRegistrar;
            this.sipPhonesRegistrar = source.sipPhonesRegistrar;
            this.proxy = source.proxy;
            this.primaryAndSecondaryProxy = source.primaryAndSecondaryProxy;
            this.companyFlexProxy = source.companyFlexProxy;
            this.srvProxyAddress = source.srvProxyAddress;
            this.ciscoWebexEdgeProxyAddress = source.ciscoWebexEdgeProxyAddress;
            this.remoteStation = source.remoteStation;
            this.clientAuthentication = source.clientAuthentication;
            this.serverAuthentication = source.serverAuthentication;
            this.assertedAddress = source.assertedAddress;
            this.assertedFallbackAddress = source.assertedFallbackAddress;
            this.incomingManipulations = source.incomingManipulations;
            this.outgoingManipulations = source.outgoingManipulations;
            this.whitelist = source.whitelist;
            this.networkController = source.networkController;
            this.ports = source.ports;
            this.natTraversal = source.natTraversal;
            this.sipTransport = source.sipTransport;
            this.certificateAndPrivateKeySourceSelection = source.certificateAndPrivateKeySourceSelection;
            this.certificateAndPrivateKey = source.certificateAndPrivateKey;
            this.certificateChain = source.certificateChain;
            this.acmeService = source.acmeService;
            this.acmeAccount = source.acmeAccount;
            this.acmeOrder = source.acmeOrder;
            this.trustedCertificates = source.trustedCertificates;
            this.subjectAlternativeNames = source.subjectAlternativeNames;
            this.routingDomains = source.routingDomains;
            this.sbcFqdn = source.sbcFqdn;
            this.mediaSources = source.mediaSources;
            this.siplbTargets = source.siplbTargets;
            this.siplbTargetOrder = source.siplbTargetOrder;
            this.msTeamsTenantFqdn = source.msTeamsTenantFqdn;
            this.msTeamsCarrierNode = source.msTeamsCarrierNode;
            this.msTeamsInternalNetworkController = source.msTeamsInternalNetworkController;
            this.msOperatorConnectNode = source.msOperatorConnectNode;
            this.deutscheTelekomNodeBasis = source.deutscheTelekomNodeBasis;
            this.telstra1thTrunkGroup = source.telstra1thTrunkGroup;
            this.telstra2ndTrunkGroup = source.telstra2ndTrunkGroup;
            this.googleSpecific = source.googleSpecific;
            this.ucmaServiceConnection = source.ucmaServiceConnection;
            this.ucmaApplication = source.ucmaApplication;
            this.ucmaEndpoints = source.ucmaEndpoints;
            this.ucmaAttributeNames = source.ucmaAttributeNames;
            this.ucmaMediaPorts = source.ucmaMediaPorts;
            this.ucmaMediaNetworkController = source.ucmaMediaNetworkController;
            this.webrtcWebsocketConnection = source.webrtcWebsocketConnection;
            this.webrtcWebsocketAuthentication = source.webrtcWebsocketAuthentication;
            this.webrtcNumberAssignment = source.webrtcNumberAssignment;
        }

        // ====================================================================
        // accessors

        public NamePageOptions getName() {
            // Builder getters return the current object, which the preset factories use to derive
            // a changed copy of a default page.
            return name;
        }

        public Builder setName(final NamePageOptions name) {
            // Each setter rejects null before assigning, which is how builder fields stay
            // non-null, and returns this so calls can be chained.
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public SipInterconnectionPageOptions getSipInterconnection() {
            return sipInterconnection;
        }

        public Builder setSipInterconnection(final SipInterconnectionPageOptions sipInterconnection) {
            // Replacing this page also changes which interconnection type the whitelist conversion
            // uses in the built instance.
            PbArguments.checkNotNull(sipInterconnection, "sipInterconnection");
            this.sipInterconnection = sipInterconnection;
            return this;
        }

        public RegionPageOptions getRegionPageOptions() {
            return regionPageOptions;
        }

        public Builder setRegionPageOptions(final RegionPageOptions regionPageOptions) {
            // The setter keeps the PageOptions suffix of the field it sets.
            PbArguments.checkNotNull(regionPageOptions, "regionPageOptions");
            this.regionPageOptions = regionPageOptions;
            return this;
        }

        public RemoteSipDomainPageOptions getRemoteSipDomain() {
            return remoteSipDomain;
        }

        public Builder setRemoteSipDomain(final RemoteSipDomainPageOptions remoteSipDomain) {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
            this.remoteSipDomain = remoteSipDomain;
            return this;
        }

        public LocalSipDomainPageOptions getLocalSipDomain() {
            return localSipDomain;
        }

        public Builder setLocalSipDomain(final LocalSipDomainPageOptions localSipDomain) {
            PbArguments.checkNotNull(localSipDomain, "localSipDomain");
            this.localSipDomain = localSipDomain;
            return this;
        }

        public SipRegistrationPageOptions getSipRegistration() {
            return sipRegistration;
        }

        public Builder setSipRegistration(final SipRegistrationPageOptions sipRegistration) {
            // Restore hands this setter an already built page, so the builder never holds a nested
            // builder.
            PbArguments.checkNotNull(sipRegistration, "sipRegistration");
            this.sipRegistration = sipRegistration;
            return this;
        }

        public SipRegistrarPageOptions getSipRegistrar() {
            return sipRegistrar;
        }

        public Builder setSipRegistrar(final SipRegistrarPageOptions sipRegistrar) {
            PbArguments.checkNotNull(sipRegistrar, "sipRegistrar");
            this.sipRegistrar = sipRegistrar;
            return this;
        }

        public SipPhonesRegistrarPageOptions getSipPhonesRegistrar() {
            return sipPhonesRegistrar;
        }

        public Builder setSipPhonesRegistrar(final SipPhonesRegistrarPageOptions sipPhonesRegistrar) {
            PbArguments.checkNotNull(sipPhonesRegistrar, "sipPhonesRegistrar");
            this.sipPhonesRegistrar = sipPhonesRegistrar;
            return this;
        }

        public ProxyPageOptions getProxy() {
            return proxy;
        }

        public Builder setProxy(final ProxyPageOptions proxy) {
            PbArguments.checkNotNull(proxy, "proxy");
            this.proxy = proxy;
            return this;
        }

        public PrimaryAndSecondaryProxyPageOptions getPrimaryAndSecondaryProxy() {
            return primaryAndSecondaryProxy;
        }

        public Builder setPrimaryAndSecondaryProxy(final PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxy) {
            PbArguments.checkNotNull(primaryAndSecondaryProxy, "primaryAndSecondaryProxy");
            this.primaryAndSecondaryProxy = primaryAndSecondaryProxy;
            return this;
        }

        public CompanyFlexProxyPageOptions getCompanyFlexProxy() {
            return companyFlexProxy;
        }

        public Builder setCompanyFlexProxy(final CompanyFlexProxyPageOptions companyFlexProxy) {
            PbArguments.checkNotNull(companyFlexProxy, "companyFlexProxy");
            this.companyFlexProxy = companyFlexProxy;
            return this;
        }

        public SrvProxyAddressPageOptions getSrvProxyAddress() {
            return srvProxyAddress;
        }

        public Builder setSrvProxyAddress(final SrvProxyAddressPageOptions srvProxyAddress) {
            PbArguments.checkNotNull(srvProxyAddress, "srvProxyAddress");
            this.srvProxyAddress = srvProxyAddress;
            return this;
        }

        public CiscoWebexEdgeProxyAddressPageOptions getCiscoWebexEdgeProxyAddress() {
            return ciscoWebexEdgeProxyAddress;
        }

        public Builder setCiscoWebexEdgeProxyAddress(final CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddress) {
            PbArguments.checkNotNull(ciscoWebexEdgeProxyAddress, "ciscoWebexEdgeProxyAddress");
            this.ciscoWebexEdgeProxyAddress = ciscoWebexEdgeProxyAddress;
            return this;
        }

        public RemoteStationPageOptions getRemoteStation() {
            return remoteStation;
        }

        public Builder setRemoteStation(final RemoteStationPageOptions remoteStation) {
            PbArguments.checkNotNull(remoteStation, "remoteStation");
            this.remoteStation = remoteStation;
            return this;
        }

        public ClientAuthenticationPageOptions getClientAuthentication() {
            return clientAuthentication;
        }

        public Builder setClientAuthentication(final ClientAuthenticationPageOptions clientAuthentication) {
            PbArguments.checkNotNull(clientAuthentication, "clientAuthentication");
            this.clientAuthentication = clientAuthentication;
            return this;
        }

        public ServerAuthenticationPageOptions getServerAuthentication() {
            return serverAuthentication;
        }

        public Builder setServerAuthentication(final ServerAuthenticationPageOptions serverAuthentication) {
            PbArguments.checkNotNull(serverAuthentication, "serverAuthentication");
            this.serverAuthentication = serverAuthentication;
            return this;
        }

        public AssertedAddressPageOptions getAssertedAddress() {
            return assertedAddress;
        }

        public Builder setAssertedAddress(final AssertedAddressPageOptions assertedAddress) {
            PbArguments.checkNotNull(assertedAddress, "assertedAddress");
            this.assertedAddress = assertedAddress;
            return this;
        }

        public AssertedFallbackAddressPageOptions getAssertedFallbackAddress() {
            return assertedFallbackAddress;
        }

        public Builder setAssertedFallbackAddress(final AssertedFallbackAddressPageOptions assertedFallbackAddress) {
            PbArguments.checkNotNull(assertedFallbackAddress, "assertedFallbackAddress");
            this.assertedFallbackAddress = assertedFallbackAddress;
            return this;
        }

        public IncomingManipulationsPageOptions getIncomingManipulations() {
            return incomingManipulations;
        }

        public Builder setIncomingManipulations(final IncomingManipulationsPageOptions incomingManipulations) {
            PbArguments.checkNotNull(incomingManipulations, "incomingManipulations");
            this.incomingManipulations = incomingManipulations;
            return this;
        }

        public OutgoingManipulationsPageOptions getOutgoingManipulations() {
            return outgoingManipulations;
        }

        public Builder setOutgoingManipulations(final OutgoingManipulationsPageOptions outgoingManipulations) {
            PbArguments.checkNotNull(outgoingManipulations, "outgoingManipulations");
            this.outgoingManipulations = outgoingManipulations;
            return this;
        }

        public WhitelistPageOptions getWhitelist() {
            return whitelist;
        }

        public Builder setWhitelist(final WhitelistPageOptions whitelist) {
            // Setting the whitelist alone does not decide its node wizard form; the
            // interconnection page set on this builder takes part too.
            PbArguments.checkNotNull(whitelist, "whitelist");
            this.whitelist = whitelist;
            return this;
        }

        public NetworkControllerPageOptions getNetworkController() {
            return networkController;
        }

        public Builder setNetworkController(final NetworkControllerPageOptions networkController) {
            PbArguments.checkNotNull(networkController, "networkController");
            this.networkController = networkController;
            return this;
        }

        public PortsPageOptions getPorts() {
            return ports;
        }

        public Builder setPorts(final PortsPageOptions ports) {
            PbArguments.checkNotNull(ports, "ports");
            this.ports = ports;
            return this;
        }

        public NatTraversalPageOptions getNatTraversal() {
            return natTraversal;
        }

        public Builder setNatTraversal(final NatTraversalPageOptions natTraversal) {
            PbArguments.checkNotNull(natTraversal, "natTraversal");
            this.natTraversal = natTraversal;
            return this;
        }

        public SipTransportPageOptions getSipTransport() {
            return sipTransport;
        }

        public Builder setSipTransport(final SipTransportPageOptions sipTransport) {
            PbArguments.checkNotNull(sipTransport, "sipTransport");
            this.sipTransport = sipTransport;
            return this;
        }

        public CertificateAndPrivateKeySourceSelectionPageOptions getCertificateAndPrivateKeySourceSelection() {
            return certificateAndPrivateKeySourceSelection;
        }

        public Builder setCertificateAndPrivateKeySourceSelection(final CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelection) {
            PbArguments.checkNotNull(certificateAndPrivateKeySourceSelection, "certificateAndPrivateKeySourceSelection");
            this.certificateAndPrivateKeySourceSelection = certificateAndPrivateKeySourceSelection;
            return this;
        }

        public CertificateAndPrivateKeyPageOptions getCertificateAndPrivateKey() {
            return certificateAndPrivateKey;
        }

        public Builder setCertificateAndPrivateKey(final CertificateAndPrivateKeyPageOptions certificateAndPrivateKey) {
            PbArguments.checkNotNull(certificateAndPrivateKey, "certificateAndPrivateKey");
            // Whatever object is set here is what store later writes under the private-data flag.
            this.certificateAndPrivateKey = certificateAndPrivateKey;
            return this;
        }

        public CertificateChainPageOptions getCertificateChain() {
            return certificateChain;
        }

        public Builder setCertificateChain(final CertificateChainPageOptions certificateChain) {
            PbArguments.checkNotNull(certificateChain, "certificateChain");
            this.certificateChain = certificateChain;
            return this;
        }

        public AcmeServicePageOptions getAcmeService() {
            return acmeService;
        }

        public Builder setAcmeService(final AcmeServicePageOptions acmeService) {
            PbArguments.checkNotNull(acmeService, "acmeService");
            this.acmeService = acmeService;
            return this;
        }

        public AcmeAccountPageOptions getAcmeAccount() {
            return acmeAccount;
        }

        public Builder setAcmeAccount(final AcmeAccountPageOptions acmeAccount) {
            PbArguments.checkNotNull(acmeAccount, "acmeAccount");
            this.acmeAccount = acmeAccount;
            return this;
        }

        public AcmeOrderPageOptions getAcmeOrder() {
            return acmeOrder;
        }

        public Builder setAcmeOrder(final AcmeOrderPageOptions acmeOrder) {
            PbArguments.checkNotNull(acmeOrder, "acmeOrder");
            this.acmeOrder = acmeOrder;
            return this;
        }

        public TrustedCertificatesPageOptions getTrustedCertificates() {
            return trustedCertificates;
        }

        public Builder setTrustedCertificates(final TrustedCertificatesPageOptions trustedCertificates) {
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            this.trustedCertificates = trustedCertificates;
            return this;
        }

        public SubjectAlternativeNamesPageOptions getSubjectAlternativeNames() {
            return subjectAlternativeNames;
        }

        public Builder setSubjectAlternativeNames(final SubjectAlternativeNamesPageOptions subjectAlternativeNames) {
            PbArguments.checkNotNull(subjectAlternativeNames, "subjectAlternativeNames");
            this.subjectAlternativeNames = subjectAlternativeNames;
            return this;
        }

        public RoutingDomainsPageOptions getRoutingDomains() {
            return routingDomains;
        }

        public Builder setRoutingDomains(final RoutingDomainsPageOptions routingDomains) {
            PbArguments.checkNotNull(routingDomains, "routingDomains");
            this.routingDomains = routingDomains;
            return this;
        }

        public SbcFqdnPageOptions getSbcFqdn() {
            return sbcFqdn;
        }

        public Builder setSbcFqdn(final SbcFqdnPageOptions sbcFqdn) {
            PbArguments.checkNotNull(sbcFqdn, "sbcFqdn");
            this.sbcFqdn = sbcFqdn;
            return this;
        }

        public MediaSourcesPageOptions getMediaSources() {
            return mediaSources;
        }

        public Builder setMediaSources(final MediaSourcesPageOptions mediaSources) {
            PbArguments.checkNotNull(mediaSources, "mediaSources");
            this.mediaSources = mediaSources;
            return this;
        }

        public SiplbTargetsPageOptions getSiplbTargets() {
            return siplbTargets;
        }

        public Builder setSiplbTargets(final SiplbTargetsPageOptions siplbTargets) {
            PbArguments.checkNotNull(siplbTargets, "siplbTargets");
            this.siplbTargets = siplbTargets;
            return this;
        }

        public SiplbTargetOrderPageOptions getSiplbTargetOrder() {
            return siplbTargetOrder;
        }

        public Builder setSiplbTargetOrder(final SiplbTargetOrderPageOptions siplbTargetOrder) {
            PbArguments.checkNotNull(siplbTargetOrder, "siplbTargetOrder");
            this.siplbTargetOrder = siplbTargetOrder;
            return this;
        }

        public MsTeamsTenantFqdnPageOptions getMsTeamsTenantFqdn() {
            return msTeamsTenantFqdn;
        }

        public Builder setMsTeamsTenantFqdn(final MsTeamsTenantFqdnPageOptions msTeamsTenantFqdn) {
            PbArguments.checkNotNull(msTeamsTenantFqdn, "msTeamsTenantFqdn");
            this.msTeamsTenantFqdn = msTeamsTenantFqdn;
            return this;
        }

        public MsTeamsCarrierNodePageOptions getMsTeamsCarrierNode() {
            return msTeamsCarrierNode;
        }

        public Builder setMsTeamsCarrierNode(final MsTeamsCarrierNodePageOptions msTeamsCarrierNode) {
            PbArguments.checkNotNull(msTeamsCarrierNode, "msTeamsCarrierNode");
            this.msTeamsCarrierNode = msTeamsCarrierNode;
            return this;
        }

        public MsTeamsInternalNetworkControllerPageOptions getMsTeamsInternalNetworkController() {
            return msTeamsInternalNetworkController;
        }

        public Builder setMsTeamsInternalNetworkController(final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkController) {
            PbArguments.checkNotNull(msTeamsInternalNetworkController, "msTeamsInternalNetworkController");
            this.msTeamsInternalNetworkController = msTeamsInternalNetworkController;
            return this;
        }

        public MsOperatorConnectNodePageOptions getMsOperatorConnectNode() {
            return msOperatorConnectNode;
        }

        public Builder setMsOperatorConnectNode(final MsOperatorConnectNodePageOptions msOperatorConnectNode) {
            PbArguments.checkNotNull(msOperatorConnectNode, "msOperatorConnectNode");
            this.msOperatorConnectNode = msOperatorConnectNode;
            return this;
        }

        public DeutscheTelekomNodeBasisPageOptions getDeutscheTelekomNodeBasis() {
            return deutscheTelekomNodeBasis;
        }

        public Builder setDeutscheTelekomNodeBasis(final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasis) {
            PbArguments.checkNotNull(deutscheTelekomNodeBasis, "deutscheTelekomNodeBasis");
            this.deutscheTelekomNodeBasis = deutscheTelekomNodeBasis;
            return this;
        }

        public TelstraTrunkGroupPageOptions getTelstra1thTrunkGroup() {
            return telstra1thTrunkGroup;
        }

        public Builder setTelstra1thTrunkGroup(final TelstraTrunkGroupPageOptions telstra1thTrunkGroup) {
            // The two trunk group setters accept the same type; setting one never touches the
            // other.
            PbArguments.checkNotNull(telstra1thTrunkGroup, "telstra1thTrunkGroup");
            this.telstra1thTrunkGroup = telstra1thTrunkGroup;
            return this;
        }

        public TelstraTrunkGroupPageOptions getTelstra2ndTrunkGroup() {
            return telstra2ndTrunkGroup;
        }

        public Builder setTelstra2ndTrunkGroup(final TelstraTrunkGroupPageOptions telstra2ndTrunkGroup) {
            PbArguments.checkNotNull(telstra2ndTrunkGroup, "telstra2ndTrunkGroup");
            this.telstra2ndTrunkGroup = telstra2ndTrunkGroup;
            return this;
        }

        public GoogleSpecificPageOptions getGoogleSpecific() {
            return googleSpecific;
        }

        public Builder setGoogleSpecific(final GoogleSpecificPageOptions googleSpecific) {
            PbArguments.checkNotNull(googleSpecific, "googleSpecific");
            this.googleSpecific = googleSpecific;
            return this;
        }

        public UcmaServiceConnectionPageOptions getUcmaServiceConnection() {
            return ucmaServiceConnection;
        }

        public Builder setUcmaServiceConnection(final UcmaServiceConnectionPageOptions ucmaServiceConnection) {
            PbArguments.checkNotNull(ucmaServiceConnection, "ucmaServiceConnection");
            // This page gets both flags when stored, so what it writes may differ between storing
            // options.
            this.ucmaServiceConnection = ucmaServiceConnection;
            return this;
        }

        public UcmaApplicationPageOptions getUcmaApplication() {
            return ucmaApplication;
        }

        public Builder setUcmaApplication(final UcmaApplicationPageOptions ucmaApplication) {
            PbArguments.checkNotNull(ucmaApplication, "ucmaApplication");
            this.ucmaApplication = ucmaApplication;
            return this;
        }

        public UcmaEndpointsPageOptions getUcmaEndpoints() {
            return ucmaEndpoints;
        }

        public Builder setUcmaEndpoints(final UcmaEndpointsPageOptions ucmaEndpoints) {
            PbArguments.checkNotNull(ucmaEndpoints, "ucmaEndpoints");
            this.ucmaEndpoints = ucmaEndpoints;
            return this;
        }

        public UcmaAttributeNamesPageOptions getUcmaAttributeNames() {
            return ucmaAttributeNames;
        }

        public Builder setUcmaAttributeNames(final UcmaAttributeNamesPageOptions ucmaAttributeNames) {
            PbArguments.checkNotNull(ucmaAttributeNames, "ucmaAttributeNames");
            this.ucmaAttributeNames = ucmaAttributeNames;
            return this;
        }

        public UcmaMediaPortsPageOptions getUcmaMediaPorts() {
            return ucmaMediaPorts;
        }

        public Builder setUcmaMediaPorts(final UcmaMediaPortsPageOptions ucmaMediaPorts) {
            PbArguments.checkNotNull(ucmaMediaPorts, "ucmaMediaPorts");
            this.ucmaMediaPorts = ucmaMediaPorts;
            return this;
        }

        public UcmaMediaNetworkControllerPageOptions getUcmaMediaNetworkController() {
            return ucmaMediaNetworkController;
        }

        public Builder setUcmaMediaNetworkController(final UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkController) {
            PbArguments.checkNotNull(ucmaMediaNetworkController, "ucmaMediaNetworkController");
            this.ucmaMediaNetworkController = ucmaMediaNetworkController;
            return this;
        }

        public WebrtcWebsocketConnectionPageOptions getWebrtcWebsocketConnection() {
            return webrtcWebsocketConnection;
        }

        public Builder setWebrtcWebsocketConnection(final WebrtcWebsocketConnectionPageOptions webrtcWebsocketConnection) {
            PbArguments.checkNotNull(webrtcWebsocketConnection, "webrtcWebsocketConnection");
            this.webrtcWebsocketConnection = webrtcWebsocketConnection;
            return this;
        }

        public WebrtcWebsocketAuthenticationPageOptions getWebrtcWebsocketAuthentication() {
            return webrtcWebsocketAuthentication;
        }

        public Builder setWebrtcWebsocketAuthentication(final WebrtcWebsocketAuthenticationPageOptions webrtcWebsocketAuthentication) {
            PbArguments.checkNotNull(webrtcWebsocketAuthentication, "webrtcWebsocketAuthentication");
            this.webrtcWebsocketAuthentication = webrtcWebsocketAuthentication;
            return this;
        }

        public WebrtcNumberAssignmentPageOptions getWebrtcNumberAssignment() {
            return webrtcNumberAssignment;
        }

        public Builder setWebrtcNumberAssignment(final WebrtcNumberAssignmentPageOptions webrtcNumberAssignment) {
            PbArguments.checkNotNull(webrtcNumberAssignment, "webrtcNumberAssignment");
            // Last setter; like all the others it returns the builder for chaining.
            this.webrtcNumberAssignment = webrtcNumberAssignment;
            return this;
        }

        // ====================================================================

        public PagesOptions build() {
            // Every call makes a new instance with its own empty hash cache; the builder stays
            // usable and later changes do not reach instances already built.
            return new PagesOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            // Storing from a builder means building first, so the result equals what the built
            // instance would write with the same options.
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Each call builds a new instance and hashes it, so the value follows the builder's
            // current pages and changes after any setter that replaces a page with an unequal one.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // A builder always equals itself without being built.
            if (this == obj) {
                return true;
            }
            // Only builders compare equal here, so a builder never equals a built PagesOptions
            // even if it holds the same pages.
            if (!(obj instanceof Builder)) {
                return false;
            }
            // Both builders are built and compared page by page, which matches hashCode since both
            // go through built instances.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            // Delegates to a built instance, so the text is the store form of the builder's
            // current pages.
            return build().toString();
        }

    }

    // ========================================================================

    /**
     * Each address string is the persisted key of its page and must stay stable for stored
     * presets to restore.
     */
    private static enum Stores implements PbStoreField {
        /**
         * Each key spells the Java field name, but the field can be renamed without touching its
         * key, and changing a key string stops existing stores from restoring that page.
         */
        NAME("name"),
        SIP_INTERCONNECTION("sipInterconnection"),
        REGION_PAGE_OPTIONS("regionPageOptions"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        LOCAL_SIP_DOMAIN("localSipDomain"),
        SIP_REGISTRATION("sipRegistration"),
        SIP_REGISTRAR("sipRegistrar"),
        SIP_PHONES_REGISTRAR("sipPhonesRegistrar"),
        PROXY("proxy"),
        PRIMARY_AND_SECONDARY_PROXY("primaryAndSecondaryProxy"),
        COMPANY_FLEX_PROXY("companyFlexProxy"),
        SRV_PROXY_ADDRESS("srvProxyAddress"),
        CISCO_WEBEX_EDGE_PROXY_ADDRESS("ciscoWebexEdgeProxyAddress"),
        REMOTE_STATION("remoteStation"),
        CLIENT_AUTHENTICATION("clientAuthentication"),
        SERVER_AUTHENTICATION("serverAuthentication"),
        ASSERTED_ADDRESS("assertedAddress"),
        ASSERTED_FALLBACK_ADDRESS("assertedFallbackAddress"),
        INCOMING_MANIPULATIONS("incomingManipulations"),
        OUTGOING_MANIPULATIONS("outgoingManipulations"),
        WHITELIST("whitelist"),
        NETWORK_CONTROLLER("networkController"),
        PORTS("ports"),
        NAT_TRAVERSAL("natTraversal"),
        SIP_TRANSPORT("sipTransport"),
        CERTIFICATE_AND_PRIVATE_KEY_SOURCE_SELECTION("certificateAndPrivateKeySourceSelection"),
        CERTIFICATE_AND_PRIVATE_KEY("certificateAndPrivateKey"),
        CERTIFICATE_CHAIN("certificateChain"),
        ACME_SERVICE("acmeService"),
        ACME_ACCOUNT("acmeAccount"),
        ACME_ORDER("acmeOrder"),
        TRUSTED_CERTIFICATES("trustedCertificates"),
        SUBJECT_ALTERNATIVE_NAMES("subjectAlternativeNames"),
        ROUTING_DOMAINS("routingDomains"),
        SBC_FQDN("sbcFqdn"),
        MEDIA_SOURCES("mediaSources"),
        SIPLB_TARGETS("siplbTargets"),
        SIPLB_TARGET_ORDER("siplbTargetOrder"),
        MS_TEAMS_TENANT_FQDN("msTeamsTenantFqdn"),
        MS_TEAMS_CARRIER_NODE("msTeamsCarrierNode"),
        MS_TEAMS_INTERNAL_NETWORK_CONTROLLER("msTeamsInternalNetworkController"),
        MS_OPERATOR_CONNECT_NODE("msOperatorConnectNode"),
        DEUTSCHE_TELEKOM_NODE_BASIS("deutscheTelekomNodeBasis"),
        /**
         * The two trunk group constants keep the two same-typed pages apart in the store; merging
         * their keys would make one overwrite the other.
         */
        TELSTRA1TH_TRUNK_GROUP("telstra1thTrunkGroup"),
        TELSTRA2ND_TRUNK_GROUP("telstra2ndTrunkGroup"),
        GOOGLE_SPECIFIC("googleSpecific"),
        UCMA_SERVICE_CONNECTION("ucmaServiceConnection"),
        UCMA_APPLICATION("ucmaApplication"),
        UCMA_ENDPOINTS("ucmaEndpoints"),
        UCMA_ATTRIBUTE_NAMES("ucmaAttributeNames"),
        UCMA_MEDIA_PORTS("ucmaMediaPorts"),
        UCMA_MEDIA_NETWORK_CONTROLLER("ucmaMediaNetworkController"),
        WEBRTC_WEBSOCKET_CONNECTION("webrtcWebsocketConnection"),
        WEBRTC_WEBSOCKET_AUTHENTICATION("webrtcWebsocketAuthentication"),
        /**
         * Every page field has one constant here, used both when storing and when restoring.
         */
        WEBRTC_NUMBER_ASSIGNMENT("webrtcNumberAssignment");

        /**
         * The address is made once per constant when the enum is initialized and reused for every
         * store and restore call.
         */
        private final PbStoreAddress address;

        private Stores(final String address) {
            // A null key would fail when the enum class is initialized, before any store or
            // restore can run.
            PbArguments.checkNotNull(address, "address");
            // The plain string is turned into a library store address here, so callers work only
            // with the address object.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            // Returns the same address object every time, so store and restore look up a page
            // under the same key.
            return address;
        }

    }

}
