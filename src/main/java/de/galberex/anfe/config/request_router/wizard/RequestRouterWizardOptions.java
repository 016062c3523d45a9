/*
 * Holds the state of a multi-page request-router wizard as one immutable value made of six page
 * option objects. store() writes each page under its own named sub-store, and toString renders
 * that store. Values come only from the nested Builder. It starts from each page's default
 * instance or copies an existing value, then takes non-null replacements page by page before
 * build() freezes them. The builder also has helpers that work across pages: setComments copies
 * one comment into two pages, proposeUniquePorts fills the ports page from the SIP stack table,
 * and adjustValues re-derives visibility flags, ports, FQDN, additional SAN and load-balancer
 * targets from the other pages and the object table. adjustValues reads whatever page values are
 * set when it runs, so it must come after the pages it depends on.
 */
package de.galberex.anfe.config.request_router.wizard;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.SipStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509StackIdentityMode;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnIriList;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.siptp.SiptpFlag;

import java.util.Iterator;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;

/**
 * Immutable apart from the lazily cached hash; equality and hashing always cover all six page
 * options.
 */
public class RequestRouterWizardOptions {

    /**
     * Built from a fresh builder, so every page holds its own default instance; this one instance
     * is shared by every caller of getDefaultInstance.
     */
    private static final RequestRouterWizardOptions DEFAULT_INSTANCE = new RequestRouterWizardOptions(
            Builder.newInstance());

    public static RequestRouterWizardOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a value from whatever Builder.restore returns, so a null store fails in that method's
     * argument check.
     */
    public static RequestRouterWizardOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final LocalNodeTargetPageOptions localNodeTargetOptions;
    private final NetworkControllerPageOptions networkControllerPageOptions;
    private final PortsPageOptions portsPageOptions;
    private final LoadBalancerTargetsPageOptions loadBalancerTargetsPageOptions;
    private final FqdnPageOptions fqdnPageOptions;
    private final CommentPageOptions commentPageOptions;

    /**
     * Zero means "not computed yet". A value whose real hash is zero is therefore recomputed on
     * every call. Concurrent callers may each compute it, but they store the same result.
     */
    private int hash;

    /**
     * Copies the fields without checks; the builder's constructors and setters already keep every
     * page non-null.
     */
    private RequestRouterWizardOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        localNodeTargetOptions = builder.localNodeTargetOptions;
        networkControllerPageOptions = builder.networkControllerPageOptions;
        portsPageOptions = builder.portsPageOptions;
        loadBalancerTargetsPageOptions = builder.loadBalancerTargetsPageOptions;
        fqdnPageOptions = builder.fqdnPageOptions;
        commentPageOptions = builder.commentPageOptions;
    }

    public LocalNodeTargetPageOptions getLocalNodeTargetOptions() {
        return localNodeTargetOptions;
    }

    public NetworkControllerPageOptions getNetworkControllerPageOptions() {
        return networkControllerPageOptions;
    }

    public PortsPageOptions getPortsPageOptions() {
        return portsPageOptions;
    }

    public LoadBalancerTargetsPageOptions getLoadBalancerTargetsPageOptions() {
        return loadBalancerTargetsPageOptions;
    }

    public FqdnPageOptions getFqdnPageOptions() {
        return fqdnPageOptions;
    }

    public CommentPageOptions getCommentPageOptions() {
        return commentPageOptions;
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local once, so a concurrent write cannot change the value between
        // the test and the return.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + localNodeTargetOptions.hashCode();
            result = prime * result + networkControllerPageOptions.hashCode();
            result = prime * result + portsPageOptions.hashCode();
            result = prime * result + loadBalancerTargetsPageOptions.hashCode();
            result = prime * result + fqdnPageOptions.hashCode();
            result = prime * result + commentPageOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RequestRouterWizardOptions)) {
            return false;
        }

        final RequestRouterWizardOptions other = (RequestRouterWizardOptions) obj;

        // Shortcut: two cached hashes that differ prove inequality. Equal hashes prove nothing, so
        // the field comparisons below still run.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!localNodeTargetOptions.equals(other.localNodeTargetOptions)) {
            return false;
        }

        if (!networkControllerPageOptions.equals(other.networkControllerPageOptions)) {
            return false;
        }

        if (!portsPageOptions.equals(other.portsPageOptions)) {
            return false;
        }

        if (!loadBalancerTargetsPageOptions.equals(other.loadBalancerTargetsPageOptions)) {
            return false;
        }

        if (!fqdnPageOptions.equals(other.fqdnPageOptions)) {
            return false;
        }

        if (!commentPageOptions.equals(other.commentPageOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the serialized store, so the text shows every page under its store address.
        return store().toString();
    }

    /**
     * Each page goes under the address of its Stores constant. Changing a constant's string
     * changes the key under which that page is written.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.TARGET_SELECTION_PAGE_OPTIONS.getAddress(),
                localNodeTargetOptions.store());

        storeBuilder.setStore(Stores.NETWORK_CONTROLLER_PAGE_OPTIONS.getAddress(),
                networkControllerPageOptions.store());

        storeBuilder.setStore(Stores.PORTS_PAGE_OPTIONS.getAddress(),
                portsPageOptions.store());

        storeBuilder.setStore(Stores.LOAD_BALANCER_TARGETS_PAGE_OPTIONS.getAddress(),
                loadBalancerTargetsPageOptions.store());

        storeBuilder.setStore(Stores.FQDN_PAGE_OPTIONS.getAddress(),
                fqdnPageOptions.store());

        storeBuilder.setStore(Stores.COMMENT_PAGE_OPTIONS.getAddress(),
                commentPageOptions.store());

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this value's pages; changing it never alters this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(RequestRouterWizardOptions source) {
            return new Builder(source);
        }

        /**
         * Rejects a null store, then starts from a builder with every page at its default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            return newInstance();
        }

        private LocalNodeTargetPageOptions localNodeTargetOptions;
        private NetworkControllerPageOptions networkControllerPageOptions;
        private PortsPageOptions portsPageOptions;
        private LoadBalancerTargetsPageOptions loadBalancerTargetsPageOptions;
        private FqdnPageOptions fqdnPageOptions;
        private CommentPageOptions commentPageOptions;

        /**
         * Every page starts at its own default instance, so build() on a fresh builder equals
         * getDefaultInstance().
         */
        private Builder() {
            localNodeTargetOptions = LocalNodeTargetPageOptions.getDefaultInstance();
            networkControllerPageOptions = NetworkControllerPageOptions.getDefaultInstance();
            portsPageOptions = PortsPageOptions.getDefaultInstance();
            loadBalancerTargetsPageOptions = LoadBalancerTargetsPageOptions.getDefaultInstance();
            fqdnPageOptions = FqdnPageOptions.getDefaultInstance();
            commentPageOptions = CommentPageOptions.getDefaultInstance();
        }

        /**
         * Shares the source's page option objects rather than copying them.
         */
        private Builder(RequestRouterWizardOptions source) {
            PbArguments.checkNotNull(source, "source");

            localNodeTargetOptions = source.localNodeTargetOptions;
            networkControllerPageOptions = source.networkControllerPageOptions;
            portsPageOptions = source.portsPageOptions;
            loadBalancerTargetsPageOptions = source.loadBalancerTargetsPageOptions;
            fqdnPageOptions = source.fqdnPageOptions;
            commentPageOptions = source.commentPageOptions;
        }

        public LocalNodeTargetPageOptions getLocalNodeTargetOptions() {
            return localNodeTargetOptions;
        }

        /**
         * Setters reject null so that build(), hashCode and equals can dereference every page
         * without checks; each setter returns this for chaining.
         */
        public Builder setLocalNodeTargetOptions(LocalNodeTargetPageOptions localNodeTargetOptions) {
            PbArguments.checkNotNull(localNodeTargetOptions, "localNodeTargetOptions");

            this.localNodeTargetOptions = localNodeTargetOptions;
            return this;
        }

        public NetworkControllerPageOptions getNetworkControllerPageOptions() {
            return networkControllerPageOptions;
        }

        public Builder setNetworkControllerPageOptions(NetworkControllerPageOptions networkControllerPageOptions) {
            PbArguments.checkNotNull(networkControllerPageOptions, "networkControllerPageOptions");

            this.networkControllerPageOptions = networkControllerPageOptions;
            return this;
        }

        public PortsPageOptions getPortsPageOptions() {
            return portsPageOptions;
        }

        public Builder setPortsPageOptions(PortsPageOptions portsPageOptions) {
            PbArguments.checkNotNull(portsPageOptions, "portsPageOptions");

            this.portsPageOptions = portsPageOptions;
            return this;
        }

        public LoadBalancerTargetsPageOptions getLoadBalancerTargetsPageOptions() {
            return loadBalancerTargetsPageOptions;
        }

        public Builder setLoadBalancerTargetsPageOptions(
                LoadBalancerTargetsPageOptions loadBalancerTargetsPageOptions) {
            PbArguments.checkNotNull(loadBalancerTargetsPageOptions, "loadBalancerTargetsPageOptions");

            this.loadBalancerTargetsPageOptions = loadBalancerTargetsPageOptions;
            return this;
        }

        public FqdnPageOptions getFqdnPageOptions() {
            return fqdnPageOptions;
        }

        public Builder setFqdnPageOptions(FqdnPageOptions fqdnPageOptions) {
            PbArguments.checkNotNull(fqdnPageOptions, "fqdnPageOptions");

            this.fqdnPageOptions = fqdnPageOptions;
            return this;
        }

        public CommentPageOptions getCommentPageOptions() {
            return commentPageOptions;
        }

        public Builder setCommentPageOptions(CommentPageOptions commentPageOptions) {
            PbArguments.checkNotNull(commentPageOptions, "commentPageOptions");

            this.commentPageOptions = commentPageOptions;
            return this;
        }

        /**
         * Creates a new value on each call from the current fields; the builder stays usable and
         * later changes do not reach values already built.
         */
        public RequestRouterWizardOptions build() {
            return new RequestRouterWizardOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Hashes a freshly built value, so the hash follows the builder's current state. A builder
         * kept in a hash-based collection changes its hash whenever a page is replaced.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Writes the same comment into two places: the network controller page's comment for a
         * newly created instance, and the comment page. All other settings on both pages are kept.
         */
        public Builder setComments(String comment) {
            networkControllerPageOptions = networkControllerPageOptions.newBuilder()
                    .setNewInstanceComment(comment)
                    .build();

            commentPageOptions = commentPageOptions.newBuilder()
                    .setComment(comment)
                    .build();

            return this;
        }

        /**
         * Takes a plain and a TLS port from the pair that the SIP stack table reports as
         * unassigned and stores both on the ports page; other ports-page settings stay as they
         * are.
         */
        public Builder proposeUniquePorts(ConfigStatusObjectTable objectTable) {
            final SipStackTable.PortPair ports = objectTable.sipStacks().getUnassignedPortPairIgnoreAddress(
                    true, true, true);

            portsPageOptions = portsPageOptions.newBuilder()
                    .setTransportPort(ports.getPort())
                    .setTransportTlsPort(ports.getTlsPort())
                    .build();

            return this;
        }

        /**
         * Steps run in a fixed order: port-range visibility, then network-controller port ranges,
         * then (only with a selected local node) transport port, FQDN, target IRI and additional
         * SAN. Later steps read the pages written by earlier ones. previousFqdn names the FQDN
         * whose load-balancer entries should be purged.
         */
        public Builder adjustValues(ConfigStatusObjectTable objectTable, PbOptional<SipsnHost> previousFqdn) {
            final PbOptional<CsObjectRecordName> selectedNodeName = localNodeTargetOptions.getLocalSipNodeName();


            // The else branch only hides the port range; it leaves the additional-SAN visibility
            // as it was.
            if (localNodeTargetOptions.getSelection() == TargetSelection.REMOTE_NODES) {
                // For remote nodes, hide the additional SAN field in the DNS-SAN page
                // and show the port range.
                fqdnPageOptions = fqdnPageOptions.newBuilder()
                        .setAdditionalSanVisible(false)
                        .build();

                portsPageOptions = portsPageOptions.newBuilder()
                        .setPortRangeVisible(true)
                        .build();
            } else {
                portsPageOptions = portsPageOptions.newBuilder()
                        .setPortRangeVisible(false)
                        .build();
            }

            // Only when a new controller is being created are port ranges copied, and only if a
            // controller with the chosen new-instance stack name already exists in the table.
            // Missing TCP or UDP options fall back to the defaults before their port range is
            // read.
            if (networkControllerPageOptions.getSelection() == NetworkControllerSelection.CREATE_NEW) {
                portsPageOptions = portsPageOptions.newBuilder()
                        .setNewNetworkControllerInstance(true)
                        .build();

                final PbOptional<NetworkController> networkController = objectTable.networkControllers()
                        .get(networkControllerPageOptions.getNewInstanceStackName());

                if (networkController.isPresent()) {
                    final NetworkControllerOptions networkControllerOptions = networkController.get().getConfig();

                    portsPageOptions = portsPageOptions.newBuilder()
                            .setTcpPortRange(
                                    networkControllerOptions.getTcpOptions()
                                            .orDefault(NetworkControllerOptions.getTcpOptionsDefault()).getPortRange())
                            .setUdpPortRange(
                                    networkControllerOptions.getUdpOptions()
                                            .orDefault(NetworkControllerOptions.getUdpOptionsDefault()).getPortRange())
                            .build();
                }
            } else {
                portsPageOptions = portsPageOptions.newBuilder()
                        .setNewNetworkControllerInstance(false)
                        .build();
            }

            // Everything up to the matching else needs a selected local SIP node; without one,
            // only the purge of previous-FQDN targets below can run.
            if (selectedNodeName.isPresent()) {
                final PbOptional<SipStack> sipTransport = NodeUtils.getSipTransport(selectedNodeName.get(),
                        objectTable);

                if (sipTransport.isPresent()) {
                    final SipOptions sipTransportOptions = sipTransport.get().getConfig();
                    final SipTransportLayerOptions sipTransportLayerOptions =
                            sipTransportOptions.getTransportOptions();

                    // Take the transport port from the SIP stack if none is set yet
                    PbOptional<SipsnPort> port = PbOptional.empty();
                    // Fills the transport port only when the target page has none, so a port the
                    // user already chose is never overwritten. The stack's port, or the layer
                    // default, is used.
                    if (!localNodeTargetOptions.getLocalSipTransportPort().isPresent()) {
                        port = PbOptional.of(sipTransportLayerOptions.getPort()
                                .orDefault(SipTransportLayerOptions.getPortDefault()));

                        localNodeTargetOptions = localNodeTargetOptions.newBuilder()
                                .setLocalSipTransportPort(port)
                                .build();
                    }

                    // If there's no Fqdn set, assume the SipStack one.
                    PbOptional<SipsnHost> fqdn = PbOptional.empty();
                    // An FQDN already on the page wins. Otherwise the stack's override host is
                    // taken; when that is absent too, fqdn stays empty and no target IRI is built.
                    if (!fqdnPageOptions.getFqdn().isPresent()) {
                        fqdn = sipTransportLayerOptions.getOverrideHost();
                        if (fqdn.isPresent()) {
                            fqdnPageOptions = fqdnPageOptions.newBuilder().setFqdn(fqdn).build();
                        }
                    } else {
                        fqdn = fqdnPageOptions.getFqdn();
                    }

                    if (fqdn.isPresent()) {
                        final PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                                NodeUtils.getSipTransportNetworkSecurityProfile(
                                selectedNodeName.get(), objectTable);

                        // Decides whether the target IRI uses the TLS port; it stays false when no
                        // security profile or no identity-and-trust options are found.
                        boolean hasCertificates = false;

                        if (networkSecurityProfile.isPresent()) {
                            final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions =
                                    networkSecurityProfile.get().getConfig()
                                            .getRelevantDigitalIdentityAndTrustOptions(objectTable);

                            if (digitalIdentityAndTrustOptions.isPresent()) {
                                final CryX509StackIdentityMode identityMode =
                                        digitalIdentityAndTrustOptions.get().getIdentityMode()
                                                .orDefault(DigitalIdentityAndTrustOptions.getIdentityModeDefault());

                                // FIXED counts only if the configured identity carries a
                                // certificate. GENERATE always counts. VAULT counts when a vault
                                // identifier is set. Any other constant throws
                                // UnimplementedEnumError, so a new identity mode needs a case
                                // here.
                                switch (identityMode) {
                                    case FIXED:
                                        final PbOptional<CryX509Identity> identity =
                                                digitalIdentityAndTrustOptions.get().getIdentity();

                                        if (identity.isPresent()) {
                                            hasCertificates = identity.get().getCertificate().isPresent();
                                        }
                                        break;
                                    case GENERATE:
                                        hasCertificates = true;
                                        break;
                                    case VAULT:
                                        hasCertificates = digitalIdentityAndTrustOptions.get()
                                                .getIdentityVaultIdentifier().isPresent();
                                        break;
                                    default:
                                        throw new UnimplementedEnumError(identityMode);
                                }
                            }
                        }

                        // Both ports come from the ports page, not from the SIP stack, and fall
                        // back to the transport-layer defaults when unset.
                        final SipsnPort tcpPort =
                                portsPageOptions.getTransportPort()
                                        .orDefault(SipTransportLayerOptions.getPortDefault());

                        final SipsnPort tlsPort =
                                portsPageOptions.getTransportTlsPort()
                                        .orDefault(SipTransportLayerOptions.getTlsPortDefault());

                        PbOptional<SipsnIri> targetIri = PbOptional.empty();

                        // Uses TLS only when the effective flags lack DISABLE_TLS and a
                        // certificate source was found. For example, fqdn "host.example" with
                        // tlsPort 5061 gives "sip:host.example:5061"; otherwise the plain port is
                        // used.
                        if (!sipTransportLayerOptions.getFlags()
                                .orDefault(SipTransportLayerOptions
                                        .getFlagsDefault(sipTransportLayerOptions.getDefaults())).getKnownFlags()
                                        .contains(SiptpFlag.DISABLE_TLS) && hasCertificates) {

                            targetIri = SipsnIri.fromString("sip:" + fqdn.get() + ":" + tlsPort.intValue());
                        } else {
                            targetIri = SipsnIri.fromString("sip:" + fqdn.get() + ":" + tcpPort.intValue());
                        }

                        // When fromString yields no IRI, the target list is left untouched.
                        if (targetIri.isPresent()) {
                            final SipsnIriList.Builder targetIrisBuilder =
                                    loadBalancerTargetsPageOptions.getTargetIris().newBuilder();

                            // Clean up the list by removing entries of the previous fqdn:

                            final Iterator<SipsnIri> targetsIterator =
                                    targetIrisBuilder.iterator();

                            // Removes every IRI whose text contains the previous FQDN, or the
                            // current one when no previous FQDN is given. The match is by
                            // substring, so previous "a.example" also removes
                            // "sip:a.example.org:5060". Removal goes through the builder's
                            // iterator and edits the builder itself.
                            while (targetsIterator.hasNext()) {
                                final SipsnIri iri = targetsIterator.next();

                                if (iri.toString().contains(previousFqdn.orElse(fqdn.get()).toString())) {
                                    targetsIterator.remove();
                                }
                            }

                            // A LOCAL_NODE selection appends the new IRI. Any other selection
                            // removes that exact IRI in case it was listed.
                            if (localNodeTargetOptions.getSelection() == TargetSelection.LOCAL_NODE) {
                                // when local is selected, auto-add the iri

                                targetIrisBuilder.add(targetIri.get());
                            } else {
                                targetIrisBuilder.remove(targetIri.get());
                            }

                            // Replaces the whole target list with the edited copy; other
                            // load-balancer page settings are kept.
                            loadBalancerTargetsPageOptions = loadBalancerTargetsPageOptions.newBuilder()
                                    .setTargetIris(targetIrisBuilder.build())
                                    .build();
                        }
                    }
                }

                // Determine the additional SAN from the digital identity and trust options

                if (!fqdnPageOptions.getAdditionalSan().isPresent()) {
                    // Runs only while no additional SAN is set. It uses getNetworkSecurityProfile,
                    // a separate lookup from the transport profile used for certificates above.
                    // Because it runs after the remote-node branch, finding a SAN makes the field
                    // visible even when that branch hid it.
                    final PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                            NodeUtils.getNetworkSecurityProfile(selectedNodeName.get(), objectTable);

                    if (networkSecurityProfile.isPresent()) {
                        final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions =
                                networkSecurityProfile.get().getConfig()
                                        .getRelevantDigitalIdentityAndTrustOptions(objectTable);

                        // The first trusted SAN is proposed and the field is shown. If trust
                        // options exist but list no SANs, the field is hidden. Without a profile
                        // or options, both the flag and the SAN stay unchanged.
                        if (digitalIdentityAndTrustOptions.isPresent() &&
                                !digitalIdentityAndTrustOptions.get().getTrustedSans().isEmpty()) {
                            final CryX509San san = digitalIdentityAndTrustOptions.get().getTrustedSans().get(0);

                            fqdnPageOptions = fqdnPageOptions.newBuilder()
                                    .setAdditionalSan(san)
                                    .setAdditionalSanVisible(true)
                                    .build();
                        } else if (digitalIdentityAndTrustOptions.isPresent()) {
                            fqdnPageOptions = fqdnPageOptions.newBuilder()
                                    .setAdditionalSanVisible(false)
                                    .build();
                        }
                    }
                }
            } else if (previousFqdn.isPresent()) {
                // When there is no local Node selection,
                // remove the old lb-targets entries.

                final SipsnIriList.Builder targetIrisBuilder =
                        loadBalancerTargetsPageOptions.getTargetIris().newBuilder();

                // Clean up the list by removing entries of the previous fqdn:

                final Iterator<SipsnIri> targetsIterator =
                        targetIrisBuilder.iterator();

                // With no local node selected, entries containing the previous FQDN are purged by
                // substring, as above, and no new target is added.
                while (targetsIterator.hasNext()) {
                    final SipsnIri iri = targetsIterator.next();

                    if (iri.toString().contains(previousFqdn.get().toString())) {
                        targetsIterator.remove();
                    }
                }

                // Stores the purged list back; other load-balancer page settings are kept.
                loadBalancerTargetsPageOptions = loadBalancerTargetsPageOptions.newBuilder()
                        .setTargetIris(targetIrisBuilder.build())
                        .build();
            }

            return this;
        }
    }

    @SuppressWarnings("unused")
    private enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Each string is the key a page is stored under. TARGET_SELECTION_PAGE_OPTIONS writes to
     * "localNodeTargetOptions", matching the field name rather than the constant name.
     */
    private enum Stores implements PbStoreField {
        TARGET_SELECTION_PAGE_OPTIONS("localNodeTargetOptions"),
        NETWORK_CONTROLLER_PAGE_OPTIONS("networkControllerPageOptions"),
        PORTS_PAGE_OPTIONS("portsPageOptions"),
        LOAD_BALANCER_TARGETS_PAGE_OPTIONS("loadBalancerTargetsPageOptions"),
        FQDN_PAGE_OPTIONS("fqdnPageOptions"),
        COMMENT_PAGE_OPTIONS("commentPageOptions");

        private final PbStoreAddress address;

        /**
         * Rejects a null key and converts it once into the address returned by getAddress.
         */
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
