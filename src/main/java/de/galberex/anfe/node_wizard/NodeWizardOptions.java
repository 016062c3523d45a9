/*
 * Holds one options object for each page the node wizard can show, and a nested Builder assembles
 * it. A Builder starts either with each page at its type's getDefaultInstance value (newInstance)
 * or with the page objects of an existing instance (copyOf, newBuilder). Each setter replaces one
 * page and returns the same builder, and build copies the current references into a new holder
 * whose fields are all final. Any change therefore goes through newBuilder, setters and build, and
 * the original instance keeps its pages. Page objects are passed by reference, so a built
 * instance, its builder and copies made from it share the same page objects.
 */
package de.galberex.anfe.node_wizard;

import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.AssertedFallbackAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.CertificateChainPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.CompanyFlexProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.GoogleSpecificPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PrimaryAndSecondaryProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RegionPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteStationPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SiplbTargetOrderPageOptions;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.WebrtcNumberAssignmentPageOptions;
import de.galberex.anfe.config.telephony.presets.WebrtcWebsocketAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.WebrtcWebsocketConnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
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
import de.galberex.pb.PbArguments;

/**
 * What the user chose on the pages of the node wizard, one options object per page. The
 * algorithms of the node wizard build the configuration objects of a new node from it. A preset
 * fills it from its pages (TelephonyStackPreset.toNodeWizardOptions); a page that was not shown
 * keeps its default.
 */
public final class NodeWizardOptions {

    /**
     * Built once, when the class is initialized, from a fresh Builder, so every page holds its
     * type's default. The constructor is private, so this field and Builder.build are the only
     * places in the file that create an instance. Because no field of the result can be
     * reassigned, every caller that needs an all-default starting point can share this one object.
     */
    private static final NodeWizardOptions DEFAULT_INSTANCE = new NodeWizardOptions(Builder.newInstance());

    /**
     * Returns the same shared object on every call. To start a wizard run from it, call newBuilder
     * on the result; that copies its page references into a new builder and leaves the shared
     * instance as it is.
     */
    public static NodeWizardOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * One final field per wizard page, each set once by the constructor from the builder field of
     * the same name. Some page types come from the telephony presets package and others from the
     * node wizard pages package, as the imports show. The field order here matches the builder
     * fields, the constructor and the copy constructor, so a missing line stands out when a page
     * is added.
     */
    private final NamePageOptions namePage;
    private final SipInterconnectionPageOptions sipInterconnectionPage;
    /**
     * This field keeps the name regionPageOptions, unlike most of its neighbours, which end in
     * Page. Its getter and both builder methods use that same name, so search for
     * getRegionPageOptions, not a form ending in Page.
     */
    private final RegionPageOptions regionPageOptions;
    private final RemoteSipDomainPageOptions remoteSipDomainPage;
    private final LocalSipDomainPageOptions localSipDomainPage;
    /**
     * Registration, registrar and phones registrar are three pages of three distinct types. Each
     * setter accepts only its own type, so the compiler keeps these pages from being swapped,
     * unlike the two trunk group fields further down.
     */
    private final SipRegistrationPageOptions sipRegistrationPage;
    private final SipRegistrarPageOptions sipRegistrarPage;
    private final SipPhonesRegistrarPageOptions sipPhonesRegistrarPage;
    private final ProxyPageOptions proxyPage;
    private final PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxyPage;
    private final CompanyFlexProxyPageOptions companyFlexProxyPage;
    private final SrvProxyAddressPageOptions srvProxyAddressPage;
    private final CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage;
    private final RemoteStationPageOptions remoteStationPage;
    /**
     * Client and server authentication are stored separately and their classes come from different
     * packages. The client page type is imported from the telephony presets package and the server
     * page type from the node wizard pages package. Setting one never touches the other.
     */
    private final ClientAuthenticationPageOptions clientAuthenticationPage;
    private final ServerAuthenticationPageOptions serverAuthenticationPage;
    private final AssertedAddressPageOptions assertedAddressPage;
    private final AssertedFallbackAddressPageOptions assertedFallbackAddressPage;
    private final IncomingManipulationsPageOptions incomingManipulationsPage;
    private final OutgoingManipulationsPageOptions outgoingManipulationsPage;
    private final WhitelistPageOptions whitelistPage;
    private final NetworkControllerPageOptions networkControllerPage;
    private final PortsPageOptions portsPage;
    private final NatTraversalPageOptions natTraversalPage;
    /**
     * The certificate source selection page and the certificate, chain and three ACME pages after
     * it are all kept side by side. The holder does not tie one to another, so every one of them
     * is present whatever source was selected, and which ones matter is left to the code that
     * reads them.
     */
    private final CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelectionPage;
    private final CertificateAndPrivateKeyPageOptions certificateAndPrivateKeyPage;
    private final CertificateChainPageOptions certificateChainPage;
    private final AcmeServicePageOptions acmeServicePage;
    private final AcmeAccountPageOptions acmeAccountPage;
    private final AcmeOrderPageOptions acmeOrderPage;
    private final RoutingDomainsPageOptions routingDomainsPage;
    private final SbcFqdnPageOptions sbcFqdnPage;
    private final MediaSourcesPageOptions mediaSourcesPage;
    /**
     * This field and the next one leave out the Page suffix, as do the three WebRTC fields at the
     * end. Their getters and setters follow the field names exactly, for example getSiplbTargets
     * and setSiplbTargetOrder.
     */
    private final SiplbTargetsPageOptions siplbTargets;
    private final SiplbTargetOrderPageOptions siplbTargetOrder;
    private final MsTeamsTenantFqdnPageOptions msTeamsTenantFqdnPage;
    private final MsTeamsCarrierNodePageOptions msTeamsCarrierNodePage;
    private final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkControllerPage;
    private final MsOperatorConnectNodePageOptions msOperatorConnectNodePage;
    private final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage;
    /**
     * This field and the next share one page options type, so the compiler cannot tell them apart.
     * Passing the second group's options to the first group's setter compiles and swaps the groups
     * without any error. Only the digits in the names separate the two.
     */
    private final TelstraTrunkGroupPageOptions telstra1thTrunkGroup;
    private final TelstraTrunkGroupPageOptions telstra2ndTrunkGroup;
    private final GoogleSpecificPageOptions googleSpecificPage;
    /**
     * The five fields whose names begin with ucma are independent of each other. Each one is
     * replaced on its own by its own setter and read back by its own getter.
     */
    private final UcmaApplicationPageOptions ucmaApplicationPage;
    private final UcmaEndpointsPageOptions ucmaEndpointsPage;
    private final UcmaAttributeNamesPageOptions ucmaAttributeNamesPage;
    private final UcmaMediaPortsPageOptions ucmaMediaPortsPage;
    private final UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkControllerPage;
    /**
     * The last three fields hold the WebRTC websocket connection, websocket authentication and
     * number assignment pages. Like siplbTargets, their names lack the Page suffix, and their
     * getters and setters repeat those names unchanged.
     */
    private final WebrtcWebsocketConnectionPageOptions webrtcWebsocketConnection;
    private final WebrtcWebsocketAuthenticationPageOptions webrtcWebsocketAuthentication;
    private final WebrtcNumberAssignmentPageOptions webrtcNumberAssignment;

    /**
     * Copies each page reference the builder holds at this moment into the final fields. The
     * builder is passed to PbArguments.checkNotNull before any of its fields is read; a null
     * builder that got past that call would raise a NullPointerException at the first assignment.
     * Only Builder.build and the static default reach this private constructor.
     */
    private NodeWizardOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Each line reads the builder's private field directly, which a nested class allows. Only
        // references are copied, so setters called on the builder later change the builder and not
        // this instance. Example: build once, call setPortsPage(p) on the same builder, then build
        // again; the two instances differ in their ports page and share every other page object.
        this.namePage = builder.namePage;
        this.sipInterconnectionPage = builder.sipInterconnectionPage;
        this.regionPageOptions = builder.regionPageOptions;
        this.remoteSipDomainPage = builder.remoteSipDomainPage;
        this.localSipDomainPage = builder.localSipDomainPage;
        this.sipRegistrationPage = builder.sipRegistrationPage;
        this.sipRegistrarPage = builder.sipRegistrarPage;
        this.sipPhonesRegistrarPage = builder.sipPhonesRegistrarPage;
        this.proxyPage = builder.proxyPage;
        this.primaryAndSecondaryProxyPage = builder.primaryAndSecondaryProxyPage;
        this.companyFlexProxyPage = builder.companyFlexProxyPage;
        this.srvProxyAddressPage = builder.srvProxyAddressPage;
        this.ciscoWebexEdgeProxyAddressPage = builder.ciscoWebexEdgeProxyAddressPage;
        this.remoteStationPage = builder.remoteStationPage;
        this.clientAuthenticationPage = builder.clientAuthenticationPage;
        this.serverAuthenticationPage = builder.serverAuthenticationPage;
        this.assertedAddressPage = builder.assertedAddressPage;
        this.assertedFallbackAddressPage = builder.assertedFallbackAddressPage;
        this.incomingManipulationsPage = builder.incomingManipulationsPage;
        this.outgoingManipulationsPage = builder.outgoingManipulationsPage;
        this.whitelistPage = builder.whitelistPage;
        this.networkControllerPage = builder.networkControllerPage;
        this.portsPage = builder.portsPage;
        this.natTraversalPage = builder.natTraversalPage;
        // All fields are final, so leaving out an assignment like this one fails compilation, and
        // the constructor cannot silently drop a page. The builder's copy constructor has no such
        // guard, because builder fields are not final.
        this.certificateAndPrivateKeySourceSelectionPage = builder.certificateAndPrivateKeySourceSelectionPage;
        this.certificateAndPrivateKeyPage = builder.certificateAndPrivateKeyPage;
        this.certificateChainPage = builder.certificateChainPage;
        this.acmeServicePage = builder.acmeServicePage;
        this.acmeAccountPage = builder.acmeAccountPage;
        this.acmeOrderPage = builder.acmeOrderPage;
        this.routingDomainsPage = builder.routingDomainsPage;
        this.sbcFqdnPage = builder.sbcFqdnPage;
        this.mediaSourcesPage = builder.mediaSourcesPage;
        this.siplbTargets = builder.siplbTargets;
        this.siplbTargetOrder = builder.siplbTargetOrder;
        this.msTeamsTenantFqdnPage = builder.msTeamsTenantFqdnPage;
        this.msTeamsCarrierNodePage = builder.msTeamsCarrierNodePage;
        this.msTeamsInternalNetworkControllerPage = builder.msTeamsInternalNetworkControllerPage;
        this.msOperatorConnectNodePage = builder.msOperatorConnectNodePage;
        this.deutscheTelekomNodeBasisPage = builder.deutscheTelekomNodeBasisPage;
        this.telstra1thTrunkGroup = builder.telstra1thTrunkGroup;
        this.telstra2ndTrunkGroup = builder.telstra2ndTrunkGroup;
        this.googleSpecificPage = builder.googleSpecificPage;
        this.ucmaApplicationPage = builder.ucmaApplicationPage;
        this.ucmaEndpointsPage = builder.ucmaEndpointsPage;
        this.ucmaAttributeNamesPage = builder.ucmaAttributeNamesPage;
        this.ucmaMediaPortsPage = builder.ucmaMediaPortsPage;
        this.ucmaMediaNetworkControllerPage = builder.ucmaMediaNetworkControllerPage;
        this.webrtcWebsocketConnection = builder.webrtcWebsocketConnection;
        this.webrtcWebsocketAuthentication = builder.webrtcWebsocketAuthentication;
        // Last assignment. Its position mirrors the last builder field, the last copy constructor
        // line and the last getter, so the four lists can be compared side by side when a page is
        // added.
        this.webrtcNumberAssignment = builder.webrtcNumberAssignment;
    }

    /**
     * Each getter returns the stored page object itself, not a copy. Any use of it acts on the
     * same object that a builder made from this instance, or another instance built from that
     * builder, also holds.
     */
    public NamePageOptions getNamePage() {
        return namePage;
    }

    public SipInterconnectionPageOptions getSipInterconnectionPage() {
        return sipInterconnectionPage;
    }

    /**
     * Named after the field regionPageOptions. The matching builder methods are
     * getRegionPageOptions and setRegionPageOptions.
     */
    public RegionPageOptions getRegionPageOptions() {
        return regionPageOptions;
    }

    public RemoteSipDomainPageOptions getRemoteSipDomainPage() {
        return remoteSipDomainPage;
    }

    public LocalSipDomainPageOptions getLocalSipDomainPage() {
        return localSipDomainPage;
    }

    public SipRegistrationPageOptions getSipRegistrationPage() {
        return sipRegistrationPage;
    }

    public SipRegistrarPageOptions getSipRegistrarPage() {
        return sipRegistrarPage;
    }

    public SipPhonesRegistrarPageOptions getSipPhonesRegistrarPage() {
        return sipPhonesRegistrarPage;
    }

    /**
     * The single proxy, primary and secondary proxy, company flex proxy, SRV proxy address and
     * edge proxy address pages are all stored at once. This class does not record which page the
     * wizard showed. A page that was never set returns its type's default if the builder came from
     * newInstance, or the source's value if it came from copyOf.
     */
    public ProxyPageOptions getProxyPage() {
        return proxyPage;
    }

    public PrimaryAndSecondaryProxyPageOptions getPrimaryAndSecondaryProxyPage() {
        return primaryAndSecondaryProxyPage;
    }

    public CompanyFlexProxyPageOptions getCompanyFlexProxyPage() {
        return companyFlexProxyPage;
    }

    public SrvProxyAddressPageOptions getSrvProxyAddressPage() {
        return srvProxyAddressPage;
    }

    public CiscoWebexEdgeProxyAddressPageOptions getCiscoWebexEdgeProxyAddressPage() {
        return ciscoWebexEdgeProxyAddressPage;
    }

    public RemoteStationPageOptions getRemoteStationPage() {
        return remoteStationPage;
    }

    public ClientAuthenticationPageOptions getClientAuthenticationPage() {
        return clientAuthenticationPage;
    }

    public ServerAuthenticationPageOptions getServerAuthenticationPage() {
        return serverAuthenticationPage;
    }

    public AssertedAddressPageOptions getAssertedAddressPage() {
        return assertedAddressPage;
    }

    /**
     * Read independently of getAssertedAddressPage. Both values are always present here, so
     * anything that uses only one of them decides that for itself.
     */
    public AssertedFallbackAddressPageOptions getAssertedFallbackAddressPage() {
        return assertedFallbackAddressPage;
    }

    public IncomingManipulationsPageOptions getIncomingManipulationsPage() {
        return incomingManipulationsPage;
    }

    public OutgoingManipulationsPageOptions getOutgoingManipulationsPage() {
        return outgoingManipulationsPage;
    }

    public WhitelistPageOptions getWhitelistPage() {
        return whitelistPage;
    }

    public NetworkControllerPageOptions getNetworkControllerPage() {
        return networkControllerPage;
    }

    public PortsPageOptions getPortsPage() {
        return portsPage;
    }

    public NatTraversalPageOptions getNatTraversalPage() {
        return natTraversalPage;
    }

    /**
     * Returns the page that recorded the chosen source of certificate and private key. The
     * certificate, chain and ACME pages each keep their own value here, whatever this page holds.
     */
    public CertificateAndPrivateKeySourceSelectionPageOptions getCertificateAndPrivateKeySourceSelectionPage() {
        return certificateAndPrivateKeySourceSelectionPage;
    }

    public CertificateAndPrivateKeyPageOptions getCertificateAndPrivateKeyPage() {
        return certificateAndPrivateKeyPage;
    }

    public CertificateChainPageOptions getCertificateChainPage() {
        return certificateChainPage;
    }

    public AcmeServicePageOptions getAcmeServicePage() {
        return acmeServicePage;
    }

    public AcmeAccountPageOptions getAcmeAccountPage() {
        return acmeAccountPage;
    }

    public AcmeOrderPageOptions getAcmeOrderPage() {
        return acmeOrderPage;
    }

    public RoutingDomainsPageOptions getRoutingDomainsPage() {
        return routingDomainsPage;
    }

    public SbcFqdnPageOptions getSbcFqdnPage() {
        return sbcFqdnPage;
    }

    public MediaSourcesPageOptions getMediaSourcesPage() {
        return mediaSourcesPage;
    }

    /**
     * Returns the siplbTargets field. Like getSiplbTargetOrder, the method name has no Page
     * suffix.
     */
    public SiplbTargetsPageOptions getSiplbTargets() {
        return siplbTargets;
    }

    public SiplbTargetOrderPageOptions getSiplbTargetOrder() {
        return siplbTargetOrder;
    }

    public MsTeamsTenantFqdnPageOptions getMsTeamsTenantFqdnPage() {
        return msTeamsTenantFqdnPage;
    }

    public MsTeamsCarrierNodePageOptions getMsTeamsCarrierNodePage() {
        return msTeamsCarrierNodePage;
    }

    public MsTeamsInternalNetworkControllerPageOptions getMsTeamsInternalNetworkControllerPage() {
        return msTeamsInternalNetworkControllerPage;
    }

    public MsOperatorConnectNodePageOptions getMsOperatorConnectNodePage() {
        return msOperatorConnectNodePage;
    }

    public DeutscheTelekomNodeBasisPageOptions getDeutscheTelekomNodeBasisPage() {
        return deutscheTelekomNodeBasisPage;
    }

    /**
     * Returns the first of the two trunk group pages that share one type; getTelstra2ndTrunkGroup
     * returns the second. Nothing in this class checks that the two differ or that either was set.
     */
    public TelstraTrunkGroupPageOptions getTelstra1thTrunkGroup() {
        return telstra1thTrunkGroup;
    }

    /**
     * Second trunk group page. It is stored and copied through its own field, so a builder change
     * to the first group leaves this one as it was.
     */
    public TelstraTrunkGroupPageOptions getTelstra2ndTrunkGroup() {
        return telstra2ndTrunkGroup;
    }

    public GoogleSpecificPageOptions getGoogleSpecificPage() {
        return googleSpecificPage;
    }

    public UcmaApplicationPageOptions getUcmaApplicationPage() {
        return ucmaApplicationPage;
    }

    public UcmaEndpointsPageOptions getUcmaEndpointsPage() {
        return ucmaEndpointsPage;
    }

    public UcmaAttributeNamesPageOptions getUcmaAttributeNamesPage() {
        return ucmaAttributeNamesPage;
    }

    public UcmaMediaPortsPageOptions getUcmaMediaPortsPage() {
        return ucmaMediaPortsPage;
    }

    public UcmaMediaNetworkControllerPageOptions getUcmaMediaNetworkControllerPage() {
        return ucmaMediaNetworkControllerPage;
    }

    /**
     * The three WebRTC getters return their pages without a Page suffix in the name, matching the
     * field names and the builder setters.
     */
    public WebrtcWebsocketConnectionPageOptions getWebrtcWebsocketConnection() {
        return webrtcWebsocketConnection;
    }

    public WebrtcWebsocketAuthenticationPageOptions getWebrtcWebsocketAuthentication() {
        return webrtcWebsocketAuthentication;
    }

    public WebrtcNumberAssignmentPageOptions getWebrtcNumberAssignment() {
        return webrtcNumberAssignment;
    }

    /**
     * Starts a builder from this instance's pages, which is the usual way to change one page. For
     * example, options.newBuilder().setPortsPage(ports).build() returns a new instance with the
     * new ports page and every other page reference taken from options. Because its fields are
     * final, options itself keeps its old ports page.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Mutable counterpart that assembles a NodeWizardOptions page by page, reached only through
     * newInstance and copyOf. Each setter passes its argument to PbArguments.checkNotNull before
     * storing it and returns this builder, so calls can be chained. build can run any number of
     * times, and each call makes a new instance from the references held at that moment.
     */
    public static final class Builder {

        /**
         * Every field keeps its initializer value, the page type's getDefaultInstance result.
         * DEFAULT_INSTANCE is made this way.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from the source's page references instead of the defaults; newBuilder delegates
         * here. The null check on the source happens in the private constructor, not in this
         * method.
         */
        public static Builder copyOf(final NodeWizardOptions source) {
            return new Builder(source);
        }

        /**
         * Each field starts from its page type's getDefaultInstance, so a page never given to a
         * setter reaches build with that default. These initializers run before the body of both
         * constructors. The copy constructor then overwrites each of them, so a source's values
         * replace the defaults.
         */
        private NamePageOptions namePage = NamePageOptions.getDefaultInstance();
        private SipInterconnectionPageOptions sipInterconnectionPage = SipInterconnectionPageOptions.getDefaultInstance();
        private RegionPageOptions regionPageOptions = RegionPageOptions.getDefaultInstance();
        private RemoteSipDomainPageOptions remoteSipDomainPage = RemoteSipDomainPageOptions.getDefaultInstance();
        private LocalSipDomainPageOptions localSipDomainPage = LocalSipDomainPageOptions.getDefaultInstance();
        private SipRegistrationPageOptions sipRegistrationPage = SipRegistrationPageOptions.getDefaultInstance();
        private SipRegistrarPageOptions sipRegistrarPage = SipRegistrarPageOptions.getDefaultInstance();
        private SipPhonesRegistrarPageOptions sipPhonesRegistrarPage = SipPhonesRegistrarPageOptions.getDefaultInstance();
        private ProxyPageOptions proxyPage = ProxyPageOptions.getDefaultInstance();
        private PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxyPage = PrimaryAndSecondaryProxyPageOptions.getDefaultInstance();
        private CompanyFlexProxyPageOptions companyFlexProxyPage = CompanyFlexProxyPageOptions.getDefaultInstance();
        private SrvProxyAddressPageOptions srvProxyAddressPage = SrvProxyAddressPageOptions.getDefaultInstance();
        private CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage = CiscoWebexEdgeProxyAddressPageOptions.getDefaultInstance();
        private RemoteStationPageOptions remoteStationPage = RemoteStationPageOptions.getDefaultInstance();
        private ClientAuthenticationPageOptions clientAuthenticationPage = ClientAuthenticationPageOptions.getDefaultInstance();
        private ServerAuthenticationPageOptions serverAuthenticationPage = ServerAuthenticationPageOptions.getDefaultInstance();
        private AssertedAddressPageOptions assertedAddressPage = AssertedAddressPageOptions.getDefaultInstance();
        private AssertedFallbackAddressPageOptions assertedFallbackAddressPage = AssertedFallbackAddressPageOptions.getDefaultInstance();
        private IncomingManipulationsPageOptions incomingManipulationsPage = IncomingManipulationsPageOptions.getDefaultInstance();
        private OutgoingManipulationsPageOptions outgoingManipulationsPage = OutgoingManipulationsPageOptions.getDefaultInstance();
        private WhitelistPageOptions whitelistPage = WhitelistPageOptions.getDefaultInstance();
        private NetworkControllerPageOptions networkControllerPage = NetworkControllerPageOptions.getDefaultInstance();
        private PortsPageOptions portsPage = PortsPageOptions.getDefaultInstance();
        private NatTraversalPageOptions natTraversalPage = NatTraversalPageOptions.getDefaultInstance();
        private CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelectionPage = CertificateAndPrivateKeySourceSelectionPageOptions.getDefaultInstance();
        private CertificateAndPrivateKeyPageOptions certificateAndPrivateKeyPage = CertificateAndPrivateKeyPageOptions.getDefaultInstance();
        private CertificateChainPageOptions certificateChainPage = CertificateChainPageOptions.getDefaultInstance();
        private AcmeServicePageOptions acmeServicePage = AcmeServicePageOptions.getDefaultInstance();
        private AcmeAccountPageOptions acmeAccountPage = AcmeAccountPageOptions.getDefaultInstance();
        private AcmeOrderPageOptions acmeOrderPage = AcmeOrderPageOptions.getDefaultInstance();
        private RoutingDomainsPageOptions routingDomainsPage = RoutingDomainsPageOptions.getDefaultInstance();
        private SbcFqdnPageOptions sbcFqdnPage = SbcFqdnPageOptions.getDefaultInstance();
        private MediaSourcesPageOptions mediaSourcesPage = MediaSourcesPageOptions.getDefaultInstance();
        private SiplbTargetsPageOptions siplbTargets = SiplbTargetsPageOptions.getDefaultInstance();
        private SiplbTargetOrderPageOptions siplbTargetOrder = SiplbTargetOrderPageOptions.getDefaultInstance();
        private MsTeamsTenantFqdnPageOptions msTeamsTenantFqdnPage = MsTeamsTenantFqdnPageOptions.getDefaultInstance();
        private MsTeamsCarrierNodePageOptions msTeamsCarrierNodePage = MsTeamsCarrierNodePageOptions.getDefaultInstance();
        private MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkControllerPage = MsTeamsInternalNetworkControllerPageOptions.getDefaultInstance();
        private MsOperatorConnectNodePageOptions msOperatorConnectNodePage = MsOperatorConnectNodePageOptions.getDefaultInstance();
        private DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage = DeutscheTelekomNodeBasisPageOptions.getDefaultInstance();
        /**
         * The two trunk group fields each get their own getDefaultInstance call. Setting one of
         * them leaves the other at its default or copied value.
         */
        private TelstraTrunkGroupPageOptions telstra1thTrunkGroup = TelstraTrunkGroupPageOptions.getDefaultInstance();
        private TelstraTrunkGroupPageOptions telstra2ndTrunkGroup = TelstraTrunkGroupPageOptions.getDefaultInstance();
        private GoogleSpecificPageOptions googleSpecificPage = GoogleSpecificPageOptions.getDefaultInstance();
        private UcmaApplicationPageOptions ucmaApplicationPage = UcmaApplicationPageOptions.getDefaultInstance();
        private UcmaEndpointsPageOptions ucmaEndpointsPage = UcmaEndpointsPageOptions.getDefaultInstance();
        private UcmaAttributeNamesPageOptions ucmaAttributeNamesPage = UcmaAttributeNamesPageOptions.getDefaultInstance();
        private UcmaMediaPortsPageOptions ucmaMediaPortsPage = UcmaMediaPortsPageOptions.getDefaultInstance();
        private UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkControllerPage = UcmaMediaNetworkControllerPageOptions.getDefaultInstance();
        private WebrtcWebsocketConnectionPageOptions webrtcWebsocketConnection = WebrtcWebsocketConnectionPageOptions.getDefaultInstance();
        private WebrtcWebsocketAuthenticationPageOptions webrtcWebsocketAuthentication = WebrtcWebsocketAuthenticationPageOptions.getDefaultInstance();
        private WebrtcNumberAssignmentPageOptions webrtcNumberAssignment = WebrtcNumberAssignmentPageOptions.getDefaultInstance();

        /**
         * Used by newInstance. The body is empty because the field initializers already hold the
         * defaults.
         */
        private Builder() {
        }

        /**
         * Runs after the field initializers have set every page to its default, then replaces each
         * page with the source's reference. The source is passed to PbArguments.checkNotNull
         * before any of its fields is read.
         */
        private Builder(final NodeWizardOptions source) {
            PbArguments.checkNotNull(source, "source");

            // These builder fields are not final, so a page missing from this list still compiles
            // and would quietly keep its default when an instance goes through newBuilder. A new
            // page therefore needs a line here as well as in the outer constructor. Example:
            // without the portsPage line, options.newBuilder().build() would carry the default
            // ports page instead of the one in options.
            this.namePage = source.namePage;
            this.sipInterconnectionPage = source.sipInterconnectionPage;
            this.regionPageOptions = source.regionPageOptions;
            this.remoteSipDomainPage = source.remoteSipDomainPage;
            this.localSipDomainPage = source.localSipDomainPage;
            this.sipRegistrationPage = source.sipRegistrationPage;
            this.sipRegistrarPage = source.sipRegistrarPage;
            this.sipPhonesRegistrarPage = source.sipPhonesRegistrarPage;
            this.proxyPage = source.proxyPage;
            this.primaryAndSecondaryProxyPage = source.primaryAndSecondaryProxyPage;
            this.companyFlexProxyPage = source.companyFlexProxyPage;
            this.srvProxyAddressPage = source.srvProxyAddressPage;
            this.ciscoWebexEdgeProxyAddressPage = source.ciscoWebexEdgeProxyAddressPage;
            this.remoteStationPage = source.remoteStationPage;
            this.clientAuthenticationPage = source.clientAuthenticationPage;
            this.serverAuthenticationPage = source.serverAuthenticationPage;
            this.assertedAddressPage = source.assertedAddressPage;
            this.assertedFallbackAddressPage = source.assertedFallbackAddressPage;
            this.incomingManipulationsPage = source.incomingManipulationsPage;
            this.outgoingManipulationsPage = source.outgoingManipulationsPage;
            this.whitelistPage = source.whitelistPage;
            this.networkControllerPage = source.networkControllerPage;
            this.portsPage = source.portsPage;
            this.natTraversalPage = source.natTraversalPage;
            this.certificateAndPrivateKeySourceSelectionPage = source.certificateAndPrivateKeySourceSelectionPage;
            this.certificateAndPrivateKeyPage = source.certificateAndPrivateKeyPage;
            this.certificateChainPage = source.certificateChainPage;
            this.acmeServicePage = source.acmeServicePage;
            this.acmeAccountPage = source.acmeAccountPage;
            this.acmeOrderPage = source.acmeOrderPage;
            this.routingDomainsPage = source.routingDomainsPage;
            this.sbcFqdnPage = source.sbcFqdnPage;
            this.mediaSourcesPage = source.mediaSourcesPage;
            this.siplbTargets = source.siplbTargets;
            this.siplbTargetOrder = source.siplbTargetOrder;
            this.msTeamsTenantFqdnPage = source.msTeamsTenantFqdnPage;
            this.msTeamsCarrierNodePage = source.msTeamsCarrierNodePage;
            this.msTeamsInternalNetworkControllerPage = source.msTeamsInternalNetworkControllerPage;
            this.msOperatorConnectNodePage = source.msOperatorConnectNodePage;
            this.deutscheTelekomNodeBasisPage = source.deutscheTelekomNodeBasisPage;
            this.telstra1thTrunkGroup = source.telstra1thTrunkGroup;
            this.telstra2ndTrunkGroup = source.telstra2ndTrunkGroup;
            this.googleSpecificPage = source.googleSpecificPage;
            this.ucmaApplicationPage = source.ucmaApplicationPage;
            this.ucmaEndpointsPage = source.ucmaEndpointsPage;
            this.ucmaAttributeNamesPage = source.ucmaAttributeNamesPage;
            this.ucmaMediaPortsPage = source.ucmaMediaPortsPage;
            this.ucmaMediaNetworkControllerPage = source.ucmaMediaNetworkControllerPage;
            this.webrtcWebsocketConnection = source.webrtcWebsocketConnection;
            this.webrtcWebsocketAuthentication = source.webrtcWebsocketAuthentication;
            // Last copy line. After it, every builder field holds the source's reference, so
            // building an untouched copy gives an instance whose getters return the same objects
            // as the source's.
            this.webrtcNumberAssignment = source.webrtcNumberAssignment;
        }

        /**
         * The builder getters expose the current value before build. A caller can read a page,
         * derive a changed page from it and set it back without building an intermediate instance.
         */
        public NamePageOptions getNamePage() {
            return namePage;
        }

        /**
         * Checks the page with PbArguments.checkNotNull, stores it and returns this builder, as in
         * setNamePage(a).setPortsPage(b).build(). A later call for the same page replaces the
         * earlier value. Nothing records whether a page was set, so setting a page to its default
         * looks the same as never setting it.
         */
        public Builder setNamePage(final NamePageOptions namePage) {
            PbArguments.checkNotNull(namePage, "namePage");
            this.namePage = namePage;
            return this;
        }

        public SipInterconnectionPageOptions getSipInterconnectionPage() {
            return sipInterconnectionPage;
        }

        public Builder setSipInterconnectionPage(final SipInterconnectionPageOptions sipInterconnectionPage) {
            PbArguments.checkNotNull(sipInterconnectionPage, "sipInterconnectionPage");
            this.sipInterconnectionPage = sipInterconnectionPage;
            return this;
        }

        public RegionPageOptions getRegionPageOptions() {
            return regionPageOptions;
        }

        /**
         * Named after the field regionPageOptions. Like every setter here, it accepts only its own
         * page type, so the options of another page cannot be passed by mistake, except between
         * the two trunk group setters.
         */
        public Builder setRegionPageOptions(final RegionPageOptions regionPageOptions) {
            PbArguments.checkNotNull(regionPageOptions, "regionPageOptions");
            this.regionPageOptions = regionPageOptions;
            return this;
        }

        public RemoteSipDomainPageOptions getRemoteSipDomainPage() {
            return remoteSipDomainPage;
        }

        public Builder setRemoteSipDomainPage(final RemoteSipDomainPageOptions remoteSipDomainPage) {
            PbArguments.checkNotNull(remoteSipDomainPage, "remoteSipDomainPage");
            this.remoteSipDomainPage = remoteSipDomainPage;
            return this;
        }

        public LocalSipDomainPageOptions getLocalSipDomainPage() {
            return localSipDomainPage;
        }

        public Builder setLocalSipDomainPage(final LocalSipDomainPageOptions localSipDomainPage) {
            PbArguments.checkNotNull(localSipDomainPage, "localSipDomainPage");
            this.localSipDomainPage = localSipDomainPage;
            return this;
        }

        public SipRegistrationPageOptions getSipRegistrationPage() {
            return sipRegistrationPage;
        }

        public Builder setSipRegistrationPage(final SipRegistrationPageOptions sipRegistrationPage) {
            PbArguments.checkNotNull(sipRegistrationPage, "sipRegistrationPage");
            this.sipRegistrationPage = sipRegistrationPage;
            return this;
        }

        public SipRegistrarPageOptions getSipRegistrarPage() {
            return sipRegistrarPage;
        }

        public Builder setSipRegistrarPage(final SipRegistrarPageOptions sipRegistrarPage) {
            PbArguments.checkNotNull(sipRegistrarPage, "sipRegistrarPage");
            this.sipRegistrarPage = sipRegistrarPage;
            return this;
        }

        public SipPhonesRegistrarPageOptions getSipPhonesRegistrarPage() {
            return sipPhonesRegistrarPage;
        }

        public Builder setSipPhonesRegistrarPage(final SipPhonesRegistrarPageOptions sipPhonesRegistrarPage) {
            PbArguments.checkNotNull(sipPhonesRegistrarPage, "sipPhonesRegistrarPage");
            this.sipPhonesRegistrarPage = sipPhonesRegistrarPage;
            return this;
        }

        public ProxyPageOptions getProxyPage() {
            return proxyPage;
        }

        public Builder setProxyPage(final ProxyPageOptions proxyPage) {
            PbArguments.checkNotNull(proxyPage, "proxyPage");
            this.proxyPage = proxyPage;
            return this;
        }

        public PrimaryAndSecondaryProxyPageOptions getPrimaryAndSecondaryProxyPage() {
            return primaryAndSecondaryProxyPage;
        }

        /**
         * Replaces the primary and secondary proxy page as one object. The builder has no separate
         * fields for the two proxies, so both change together.
         */
        public Builder setPrimaryAndSecondaryProxyPage(final PrimaryAndSecondaryProxyPageOptions primaryAndSecondaryProxyPage) {
            PbArguments.checkNotNull(primaryAndSecondaryProxyPage, "primaryAndSecondaryProxyPage");
            this.primaryAndSecondaryProxyPage = primaryAndSecondaryProxyPage;
            return this;
        }

        public CompanyFlexProxyPageOptions getCompanyFlexProxyPage() {
            return companyFlexProxyPage;
        }

        public Builder setCompanyFlexProxyPage(final CompanyFlexProxyPageOptions companyFlexProxyPage) {
            PbArguments.checkNotNull(companyFlexProxyPage, "companyFlexProxyPage");
            this.companyFlexProxyPage = companyFlexProxyPage;
            return this;
        }

        public SrvProxyAddressPageOptions getSrvProxyAddressPage() {
            return srvProxyAddressPage;
        }

        public Builder setSrvProxyAddressPage(final SrvProxyAddressPageOptions srvProxyAddressPage) {
            PbArguments.checkNotNull(srvProxyAddressPage, "srvProxyAddressPage");
            this.srvProxyAddressPage = srvProxyAddressPage;
            return this;
        }

        public CiscoWebexEdgeProxyAddressPageOptions getCiscoWebexEdgeProxyAddressPage() {
            return ciscoWebexEdgeProxyAddressPage;
        }

        public Builder setCiscoWebexEdgeProxyAddressPage(final CiscoWebexEdgeProxyAddressPageOptions ciscoWebexEdgeProxyAddressPage) {
            PbArguments.checkNotNull(ciscoWebexEdgeProxyAddressPage, "ciscoWebexEdgeProxyAddressPage");
            this.ciscoWebexEdgeProxyAddressPage = ciscoWebexEdgeProxyAddressPage;
            return this;
        }

        public RemoteStationPageOptions getRemoteStationPage() {
            return remoteStationPage;
        }

        public Builder setRemoteStationPage(final RemoteStationPageOptions remoteStationPage) {
            PbArguments.checkNotNull(remoteStationPage, "remoteStationPage");
            this.remoteStationPage = remoteStationPage;
            return this;
        }

        public ClientAuthenticationPageOptions getClientAuthenticationPage() {
            return clientAuthenticationPage;
        }

        public Builder setClientAuthenticationPage(final ClientAuthenticationPageOptions clientAuthenticationPage) {
            PbArguments.checkNotNull(clientAuthenticationPage, "clientAuthenticationPage");
            this.clientAuthenticationPage = clientAuthenticationPage;
            return this;
        }

        public ServerAuthenticationPageOptions getServerAuthenticationPage() {
            return serverAuthenticationPage;
        }

        public Builder setServerAuthenticationPage(final ServerAuthenticationPageOptions serverAuthenticationPage) {
            PbArguments.checkNotNull(serverAuthenticationPage, "serverAuthenticationPage");
            this.serverAuthenticationPage = serverAuthenticationPage;
            return this;
        }

        public AssertedAddressPageOptions getAssertedAddressPage() {
            return assertedAddressPage;
        }

        public Builder setAssertedAddressPage(final AssertedAddressPageOptions assertedAddressPage) {
            PbArguments.checkNotNull(assertedAddressPage, "assertedAddressPage");
            this.assertedAddressPage = assertedAddressPage;
            return this;
        }

        public AssertedFallbackAddressPageOptions getAssertedFallbackAddressPage() {
            return assertedFallbackAddressPage;
        }

        /**
         * Stored apart from the asserted address page above. Setting one leaves the other
         * untouched, so a caller that changes both needs two setter calls.
         */
        public Builder setAssertedFallbackAddressPage(final AssertedFallbackAddressPageOptions assertedFallbackAddressPage) {
            PbArguments.checkNotNull(assertedFallbackAddressPage, "assertedFallbackAddressPage");
            this.assertedFallbackAddressPage = assertedFallbackAddressPage;
            return this;
        }

        public IncomingManipulationsPageOptions getIncomingManipulationsPage() {
            return incomingManipulationsPage;
        }

        /**
         * Incoming and outgoing manipulations are separate fields of separate types. Setting this
         * one has no effect on the outgoing page below.
         */
        public Builder setIncomingManipulationsPage(final IncomingManipulationsPageOptions incomingManipulationsPage) {
            PbArguments.checkNotNull(incomingManipulationsPage, "incomingManipulationsPage");
            this.incomingManipulationsPage = incomingManipulationsPage;
            return this;
        }

        public OutgoingManipulationsPageOptions getOutgoingManipulationsPage() {
            return outgoingManipulationsPage;
        }

        public Builder setOutgoingManipulationsPage(final OutgoingManipulationsPageOptions outgoingManipulationsPage) {
            PbArguments.checkNotNull(outgoingManipulationsPage, "outgoingManipulationsPage");
            this.outgoingManipulationsPage = outgoingManipulationsPage;
            return this;
        }

        public WhitelistPageOptions getWhitelistPage() {
            return whitelistPage;
        }

        public Builder setWhitelistPage(final WhitelistPageOptions whitelistPage) {
            PbArguments.checkNotNull(whitelistPage, "whitelistPage");
            this.whitelistPage = whitelistPage;
            return this;
        }

        public NetworkControllerPageOptions getNetworkControllerPage() {
            return networkControllerPage;
        }

        public Builder setNetworkControllerPage(final NetworkControllerPageOptions networkControllerPage) {
            PbArguments.checkNotNull(networkControllerPage, "networkControllerPage");
            this.networkControllerPage = networkControllerPage;
            return this;
        }

        public PortsPageOptions getPortsPage() {
            return portsPage;
        }

        public Builder setPortsPage(final PortsPageOptions portsPage) {
            PbArguments.checkNotNull(portsPage, "portsPage");
            this.portsPage = portsPage;
            return this;
        }

        public NatTraversalPageOptions getNatTraversalPage() {
            return natTraversalPage;
        }

        public Builder setNatTraversalPage(final NatTraversalPageOptions natTraversalPage) {
            PbArguments.checkNotNull(natTraversalPage, "natTraversalPage");
            this.natTraversalPage = natTraversalPage;
            return this;
        }

        public CertificateAndPrivateKeySourceSelectionPageOptions getCertificateAndPrivateKeySourceSelectionPage() {
            return certificateAndPrivateKeySourceSelectionPage;
        }

        /**
         * Stores only the selection. It does not clear or reset the certificate, chain or ACME
         * pages, which keep whatever values this builder already holds for them.
         */
        public Builder setCertificateAndPrivateKeySourceSelectionPage(final CertificateAndPrivateKeySourceSelectionPageOptions certificateAndPrivateKeySourceSelectionPage) {
            PbArguments.checkNotNull(certificateAndPrivateKeySourceSelectionPage, "certificateAndPrivateKeySourceSelectionPage");
            this.certificateAndPrivateKeySourceSelectionPage = certificateAndPrivateKeySourceSelectionPage;
            return this;
        }

        public CertificateAndPrivateKeyPageOptions getCertificateAndPrivateKeyPage() {
            return certificateAndPrivateKeyPage;
        }

        public Builder setCertificateAndPrivateKeyPage(final CertificateAndPrivateKeyPageOptions certificateAndPrivateKeyPage) {
            PbArguments.checkNotNull(certificateAndPrivateKeyPage, "certificateAndPrivateKeyPage");
            this.certificateAndPrivateKeyPage = certificateAndPrivateKeyPage;
            return this;
        }

        public CertificateChainPageOptions getCertificateChainPage() {
            return certificateChainPage;
        }

        public Builder setCertificateChainPage(final CertificateChainPageOptions certificateChainPage) {
            PbArguments.checkNotNull(certificateChainPage, "certificateChainPage");
            this.certificateChainPage = certificateChainPage;
            return this;
        }

        public AcmeServicePageOptions getAcmeServicePage() {
            return acmeServicePage;
        }

        /**
         * The three ACME pages are set and checked one at a time. The builder does not check that
         * the service, account and order pages belong together.
         */
        public Builder setAcmeServicePage(final AcmeServicePageOptions acmeServicePage) {
            PbArguments.checkNotNull(acmeServicePage, "acmeServicePage");
            this.acmeServicePage = acmeServicePage;
            return this;
        }

        public AcmeAccountPageOptions getAcmeAccountPage() {
            return acmeAccountPage;
        }

        public Builder setAcmeAccountPage(final AcmeAccountPageOptions acmeAccountPage) {
            PbArguments.checkNotNull(acmeAccountPage, "acmeAccountPage");
            this.acmeAccountPage = acmeAccountPage;
            return this;
        }

        public AcmeOrderPageOptions getAcmeOrderPage() {
            return acmeOrderPage;
        }

        public Builder setAcmeOrderPage(final AcmeOrderPageOptions acmeOrderPage) {
            PbArguments.checkNotNull(acmeOrderPage, "acmeOrderPage");
            this.acmeOrderPage = acmeOrderPage;
            return this;
        }

        public RoutingDomainsPageOptions getRoutingDomainsPage() {
            return routingDomainsPage;
        }

        public Builder setRoutingDomainsPage(final RoutingDomainsPageOptions routingDomainsPage) {
            PbArguments.checkNotNull(routingDomainsPage, "routingDomainsPage");
            this.routingDomainsPage = routingDomainsPage;
            return this;
        }

        public SbcFqdnPageOptions getSbcFqdnPage() {
            return sbcFqdnPage;
        }

        public Builder setSbcFqdnPage(final SbcFqdnPageOptions sbcFqdnPage) {
            PbArguments.checkNotNull(sbcFqdnPage, "sbcFqdnPage");
            this.sbcFqdnPage = sbcFqdnPage;
            return this;
        }

        public MediaSourcesPageOptions getMediaSourcesPage() {
            return mediaSourcesPage;
        }

        public Builder setMediaSourcesPage(final MediaSourcesPageOptions mediaSourcesPage) {
            PbArguments.checkNotNull(mediaSourcesPage, "mediaSourcesPage");
            this.mediaSourcesPage = mediaSourcesPage;
            return this;
        }

        public SiplbTargetsPageOptions getSiplbTargets() {
            return siplbTargets;
        }

        /**
         * Targets and target order are separate fields. Replacing the targets here does not adjust
         * the order page, which keeps its previous value until its own setter is called.
         */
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

        public MsTeamsTenantFqdnPageOptions getMsTeamsTenantFqdnPage() {
            return msTeamsTenantFqdnPage;
        }

        /**
         * The tenant page, carrier node page and internal network controller page are three
         * separate fields. Setting one of them leaves the other two as they were.
         */
        public Builder setMsTeamsTenantFqdnPage(final MsTeamsTenantFqdnPageOptions msTeamsTenantFqdnPage) {
            PbArguments.checkNotNull(msTeamsTenantFqdnPage, "msTeamsTenantFqdnPage");
            this.msTeamsTenantFqdnPage = msTeamsTenantFqdnPage;
            return this;
        }

        public MsTeamsCarrierNodePageOptions getMsTeamsCarrierNodePage() {
            return msTeamsCarrierNodePage;
        }

        public Builder setMsTeamsCarrierNodePage(final MsTeamsCarrierNodePageOptions msTeamsCarrierNodePage) {
            PbArguments.checkNotNull(msTeamsCarrierNodePage, "msTeamsCarrierNodePage");
            this.msTeamsCarrierNodePage = msTeamsCarrierNodePage;
            return this;
        }

        public MsTeamsInternalNetworkControllerPageOptions getMsTeamsInternalNetworkControllerPage() {
            return msTeamsInternalNetworkControllerPage;
        }

        public Builder setMsTeamsInternalNetworkControllerPage(final MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkControllerPage) {
            PbArguments.checkNotNull(msTeamsInternalNetworkControllerPage, "msTeamsInternalNetworkControllerPage");
            this.msTeamsInternalNetworkControllerPage = msTeamsInternalNetworkControllerPage;
            return this;
        }

        public MsOperatorConnectNodePageOptions getMsOperatorConnectNodePage() {
            return msOperatorConnectNodePage;
        }

        public Builder setMsOperatorConnectNodePage(final MsOperatorConnectNodePageOptions msOperatorConnectNodePage) {
            PbArguments.checkNotNull(msOperatorConnectNodePage, "msOperatorConnectNodePage");
            this.msOperatorConnectNodePage = msOperatorConnectNodePage;
            return this;
        }

        public DeutscheTelekomNodeBasisPageOptions getDeutscheTelekomNodeBasisPage() {
            return deutscheTelekomNodeBasisPage;
        }

        public Builder setDeutscheTelekomNodeBasisPage(final DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasisPage) {
            PbArguments.checkNotNull(deutscheTelekomNodeBasisPage, "deutscheTelekomNodeBasisPage");
            this.deutscheTelekomNodeBasisPage = deutscheTelekomNodeBasisPage;
            return this;
        }

        public TelstraTrunkGroupPageOptions getTelstra1thTrunkGroup() {
            return telstra1thTrunkGroup;
        }

        /**
         * Stores only into the first group's field. Its argument type is the same as the second
         * group's setter, so swapping the two calls compiles and exchanges the groups.
         */
        public Builder setTelstra1thTrunkGroup(final TelstraTrunkGroupPageOptions telstra1thTrunkGroup) {
            PbArguments.checkNotNull(telstra1thTrunkGroup, "telstra1thTrunkGroup");
            this.telstra1thTrunkGroup = telstra1thTrunkGroup;
            return this;
        }

        public TelstraTrunkGroupPageOptions getTelstra2ndTrunkGroup() {
            return telstra2ndTrunkGroup;
        }

        /**
         * Second trunk group setter. Calling it leaves the first group's value unchanged.
         */
        public Builder setTelstra2ndTrunkGroup(final TelstraTrunkGroupPageOptions telstra2ndTrunkGroup) {
            PbArguments.checkNotNull(telstra2ndTrunkGroup, "telstra2ndTrunkGroup");
            this.telstra2ndTrunkGroup = telstra2ndTrunkGroup;
            return this;
        }

        public GoogleSpecificPageOptions getGoogleSpecificPage() {
            return googleSpecificPage;
        }

        public Builder setGoogleSpecificPage(final GoogleSpecificPageOptions googleSpecificPage) {
            PbArguments.checkNotNull(googleSpecificPage, "googleSpecificPage");
            this.googleSpecificPage = googleSpecificPage;
            return this;
        }

        public UcmaApplicationPageOptions getUcmaApplicationPage() {
            return ucmaApplicationPage;
        }

        /**
         * The pages from the application page to the media network controller page are independent
         * fields, each replaced alone by its setter and checked alone by PbArguments.checkNotNull.
         */
        public Builder setUcmaApplicationPage(final UcmaApplicationPageOptions ucmaApplicationPage) {
            PbArguments.checkNotNull(ucmaApplicationPage, "ucmaApplicationPage");
            this.ucmaApplicationPage = ucmaApplicationPage;
            return this;
        }

        public UcmaEndpointsPageOptions getUcmaEndpointsPage() {
            return ucmaEndpointsPage;
        }

        public Builder setUcmaEndpointsPage(final UcmaEndpointsPageOptions ucmaEndpointsPage) {
            PbArguments.checkNotNull(ucmaEndpointsPage, "ucmaEndpointsPage");
            this.ucmaEndpointsPage = ucmaEndpointsPage;
            return this;
        }

        public UcmaAttributeNamesPageOptions getUcmaAttributeNamesPage() {
            return ucmaAttributeNamesPage;
        }

        public Builder setUcmaAttributeNamesPage(final UcmaAttributeNamesPageOptions ucmaAttributeNamesPage) {
            PbArguments.checkNotNull(ucmaAttributeNamesPage, "ucmaAttributeNamesPage");
            this.ucmaAttributeNamesPage = ucmaAttributeNamesPage;
            return this;
        }

        public UcmaMediaPortsPageOptions getUcmaMediaPortsPage() {
            return ucmaMediaPortsPage;
        }

        public Builder setUcmaMediaPortsPage(final UcmaMediaPortsPageOptions ucmaMediaPortsPage) {
            PbArguments.checkNotNull(ucmaMediaPortsPage, "ucmaMediaPortsPage");
            this.ucmaMediaPortsPage = ucmaMediaPortsPage;
            return this;
        }

        public UcmaMediaNetworkControllerPageOptions getUcmaMediaNetworkControllerPage() {
            return ucmaMediaNetworkControllerPage;
        }

        public Builder setUcmaMediaNetworkControllerPage(final UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkControllerPage) {
            PbArguments.checkNotNull(ucmaMediaNetworkControllerPage, "ucmaMediaNetworkControllerPage");
            this.ucmaMediaNetworkControllerPage = ucmaMediaNetworkControllerPage;
            return this;
        }

        public WebrtcWebsocketConnectionPageOptions getWebrtcWebsocketConnection() {
            return webrtcWebsocketConnection;
        }

        /**
         * The three WebRTC setters keep the names of their suffix-less fields. Each replaces only
         * its own page and returns this builder for chaining.
         */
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

        /**
         * Last setter. Like the others, it runs its check before the assignment, so the stored
         * value changes only after that call returns.
         */
        public Builder setWebrtcNumberAssignment(final WebrtcNumberAssignmentPageOptions webrtcNumberAssignment) {
            PbArguments.checkNotNull(webrtcNumberAssignment, "webrtcNumberAssignment");
            this.webrtcNumberAssignment = webrtcNumberAssignment;
            return this;
        }

        /**
         * Hands this builder to the private constructor, which copies the current references, and
         * the builder stays usable afterwards. Example: after b.setNamePage(n1), x = b.build(),
         * b.setNamePage(n2) and y = b.build(), x has n1 and y has n2, and both share every other
         * page object. No cross-page checks run here; any combination of pages the setters
         * accepted is built as it is.
         */
        public NodeWizardOptions build() {
            return new NodeWizardOptions(this);
        }

    }

}
