/*
 * Holds a provider node's settings as immutable optionals and converts them to and from a PbStore
 * tree. The settings cover SIP trunk, network controller, ports, NAT, authentication, peer
 * whitelist, dial-string rewriting, region and routing domains. Values are collected in a mutable
 * Builder, and build copies the builder's current optionals into a new template. newBuilder and
 * copyOf start a builder from an existing template so that a modified copy can be made. store
 * writes each present field under a key from the Values or Stores enum, and Builder.restore reads
 * those same keys back. equals, hashCode and toString cover every field, and the builder's
 * versions of them first build a fresh template.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelMatchExtensionRange;
import de.galberex.anfe_ipcx.dial_string_rewriting.AnfeIpcxTelRewriteList;
import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Immutable settings record in which every entry is an optional; an empty optional means "not
 * configured" rather than a default value. Instances are created only from a Builder, and the
 * class round-trips through PbStore with store and restore.
 */
public class AnfeIpcxProviderTemplate
    implements
    PbToStoreConvertible
{

    /**
     * Shared instance with every field empty, built through the same constructor as any other
     * template. It is created during class initialisation, so the Builder and both field enums
     * must be usable at that point.
     */
    private static final AnfeIpcxProviderTemplate DEFAULT_INSTANCE =
        new AnfeIpcxProviderTemplate(Builder.newInstance());

    /**
     * Returns the same empty instance on every call; callers derive from it via newBuilder rather
     * than changing it.
     */
    public static AnfeIpcxProviderTemplate getDefaultInstance()
    {
        // Every call returns this one object. It was built from an untouched builder, so each of
        // its getters returns an empty optional and store on it yields a store with no keys.
        return DEFAULT_INSTANCE;
    }

    /**
     * Inverse of store: every key absent from the store leaves the matching field empty. Only the
     * nested restore calls and the fromString and fromInt conversions can raise
     * PbRestorationException.
     */
    public static AnfeIpcxProviderTemplate restore(
        final PbStore store)
        throws PbRestorationException
    {
        // Builder.restore reads the keys one at a time and build runs once at the end. If any
        // conversion throws, the exception leaves both methods, so the caller never receives a
        // partly restored template.
        return Builder.restore(store).build();
    }

    /**
     * Plain string, written under the id key without any change; nothing in this class checks its
     * format or whether it is unique.
     */
    private final PbOptional<String> id;
    /**
     * Nested value. It is persisted as a sub-store through its own argument-less store and rebuilt
     * with AnfeIpcxTelMatchExtensionRange.restore.
     */
    private final PbOptional<AnfeIpcxTelMatchExtensionRange> deutscheTelekomNumberExtensionRange;
    /**
     * Tri-state flag: empty, true or false. store writes it with setValueBool whenever it is
     * present, so a stored false comes back as a present false rather than becoming empty.
     */
    private final PbOptional<Boolean> createNewDeutscheTelekomSipTrunk;
    /**
     * The trunk name and the trunk id on the next line share the CsObjectRecordName type and the
     * same string conversion. Which field a record name lands in depends only on which setter or
     * key is used.
     */
    private final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName;
    private final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId;
    /**
     * Only presence decides whether this flag is written, and no other field is checked against
     * it. The display name and interface fields below may therefore be present while this flag is
     * empty or false.
     */
    private final PbOptional<Boolean> createNewNetworkController;
    private final PbOptional<String> networkControllerDisplayName;
    /**
     * Each of the three filter fields round-trips through its own toString and fromString pair. A
     * change to either form inside those classes therefore changes what this template persists.
     */
    private final PbOptional<InInterfaceIdentifierFilter> networkControllerInterface;
    private final PbOptional<InAddressVersionFilter> networkControllerIpVersion;
    private final PbOptional<InAddressFilter> networkControllerIpAddress;
    private final PbOptional<Boolean> enableReverseDnsLookup;
    /**
     * A third CsObjectRecordName field, converted exactly like the two Deutsche Telekom trunk
     * fields.
     */
    private final PbOptional<CsObjectRecordName> networkControllerId;
    /**
     * For example, a SipsnPort whose intValue is 5060 appears in the store as the int 5060 under
     * the udpTcpPort key.
     */
    private final PbOptional<SipsnPort> udpTcpPort;
    private final PbOptional<SipsnPort> tlsPort;
    /**
     * Port ranges are nested objects, so each one becomes its own sub-store under a Stores key
     * rather than a single value.
     */
    private final PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
    private final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
    private final PbOptional<Boolean> activateNatTraversal;
    /**
     * Persisted as text through toString and parsed back with InMapStaticOptionsHost.fromString.
     */
    private final PbOptional<InMapStaticOptionsHost> externalHost;
    private final PbOptional<Boolean> natDeviceHasFixedPortMapping;
    /**
     * Uses the same SipsnPort int encoding as udpTcpPort and tlsPort, under separate keys, so
     * fixed and non-fixed ports never overwrite each other.
     */
    private final PbOptional<SipsnPort> fixedUdpTcpPort;
    private final PbOptional<SipsnPort> fixedTlsPort;
    private final PbOptional<UdpPort> fixedUdpPortRangeStart;
    /**
     * Typed as TcpPort rather than SipsnPort, so restore converts its int with TcpPort.fromInt.
     */
    private final PbOptional<TcpPort> fixedTcpPortRangeStart;
    private final PbOptional<Boolean> nodeViaSipTrunking;
    /**
     * One of the four nested fields whose store call receives the caller's PbStoreOptions; its
     * restore call takes only the sub-store.
     */
    private final PbOptional<AnfeIpcxAddNodeSipDomainOptions > remoteSipDomain;
    /**
     * Host value parsed from text with SipsnHost.fromString on restore; assertedUriHost uses the
     * same type and conversion.
     */
    private final PbOptional<SipsnHost> localSipDomain;
    private final PbOptional<Boolean> activateClientAuthentication;
    /**
     * Written as a nested sub-store under the credentials key through the argument-less store, so
     * the caller's options do not reach it.
     */
    private final PbOptional<AnfeIpcxSipauthCredentials> credentials;
    /**
     * The registrar and both proxy fields are SIP IRIs. They are written through toString and
     * parsed back with SipsnIri.fromString.
     */
    private final PbOptional<SipsnIri> registrarUri;
    /**
     * Unlike the IRI fields around it, the address of record stays an unparsed String and is
     * written without any conversion.
     */
    private final PbOptional<String> addressOfRecord;
    private final PbOptional<SipsnIri> proxyUri;
    private final PbOptional<SipsnIri> primaryProxyUri;
    /**
     * defineAssertedUri, assertedUri and assertedUriHost are independent optionals. Nothing here
     * requires the two values to be present when the flag is true, or empty when it is false.
     */
    private final PbOptional<Boolean> defineAssertedUri;
    private final PbOptional<String> assertedUri;
    private final PbOptional<SipsnHost> assertedUriHost;
    /**
     * The four whitelist flags and the list itself are set independently. For example,
     * includeProxyInWhitelist may be present while useNetworkPeerWhitelist is empty.
     */
    private final PbOptional<Boolean> useNetworkPeerWhitelist;
    private final PbOptional<Boolean> includeRemoteSipDomainInWhitelist;
    private final PbOptional<Boolean> includeSipRegistrarInWhitelist;
    private final PbOptional<Boolean> includeProxyInWhitelist;
    /**
     * Nested list, stored with the caller's options and rebuilt by
     * AnfeIpcxInFilterEntryList.restore.
     */
    private final PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist;
    private final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp;
    /**
     * The incoming and outgoing rules share one type but have separate Stores keys. Swapping the
     * two key strings would swap the rule sets on restore.
     */
    private final PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules;
    private final PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules;
    /**
     * Persisted by its string form under the region key.
     */
    private final PbOptional<AnfeIpcxRegion> region;
    /**
     * Both trunk-group fields share one type and one restore method; only their Stores keys keep
     * them apart.
     */
    private final PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra1thTrunkGroup;
    private final PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra2ndTrunkGroup;
    /**
     * A set of record names, written as a sub-store through the argument-less store and rebuilt by
     * CsObjectRecordNameSet.restore.
     */
    private final PbOptional<CsObjectRecordNameSet> routingDomains;
    /**
     * Separate from networkControllerDisplayName. Each has its own key, and neither value is
     * derived from the other.
     */
    private final PbOptional<String> displayName;

    /**
     * Lazily filled hash cache; 0 means "not computed". It is the only mutable field of the class.
     */
    private int hash;

    /**
     * Copies the builder's current optionals by reference. Later setter calls on the same builder
     * replace the builder's fields, not this object's, so a built template does not change
     * afterwards.
     */
    public AnfeIpcxProviderTemplate(
        final Builder builder)
    {
        // Each builder field is set to PbOptional.empty() at creation, and every setter rejects
        // null, so no template field can be null. hashCode and equals rely on that.
        PbArguments.checkNotNull(builder, "builder");

        // Java requires each final field to be assigned exactly once in the constructor. A field
        // added to the class but not copied here therefore fails to compile instead of staying
        // null.
        this.id = builder.id;
        this.deutscheTelekomNumberExtensionRange = builder.deutscheTelekomNumberExtensionRange;
        this.createNewDeutscheTelekomSipTrunk = builder.createNewDeutscheTelekomSipTrunk;
        this.deutscheTelekomSipTrunkName = builder.deutscheTelekomSipTrunkName;
        this.deutscheTelekomSipTrunkId = builder.deutscheTelekomSipTrunkId;
        this.createNewNetworkController = builder.createNewNetworkController;
        this.networkControllerDisplayName = builder.networkControllerDisplayName;
        this.networkControllerInterface = builder.networkControllerInterface;
        this.networkControllerIpVersion = builder.networkControllerIpVersion;
        this.networkControllerIpAddress = builder.networkControllerIpAddress;
        this.enableReverseDnsLookup = builder.enableReverseDnsLookup;
        this.networkControllerId = builder.networkControllerId;
        this.udpTcpPort = builder.udpTcpPort;
        this.tlsPort = builder.tlsPort;
        this.udpPortRange = builder.udpPortRange;
        this.tcpPortRange = builder.tcpPortRange;
        this.activateNatTraversal = builder.activateNatTraversal;
        this.externalHost = builder.externalHost;
        this.natDeviceHasFixedPortMapping = builder.natDeviceHasFixedPortMapping;
        this.fixedUdpTcpPort = builder.fixedUdpTcpPort;
        this.fixedTlsPort = builder.fixedTlsPort;
        this.fixedUdpPortRangeStart = builder.fixedUdpPortRangeStart;
        this.fixedTcpPortRangeStart = builder.fixedTcpPortRangeStart;
        this.nodeViaSipTrunking = builder.nodeViaSipTrunking;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.localSipDomain = builder.localSipDomain;
        this.activateClientAuthentication = builder.activateClientAuthentication;
        this.credentials = builder.credentials;
        this.registrarUri = builder.registrarUri;
        this.addressOfRecord = builder.addressOfRecord;
        this.proxyUri = builder.proxyUri;
        this.primaryProxyUri = builder.primaryProxyUri;
        this.defineAssertedUri = builder.defineAssertedUri;
        this.assertedUri = builder.assertedUri;
        this.assertedUriHost = builder.assertedUriHost;
        this.useNetworkPeerWhitelist = builder.useNetworkPeerWhitelist;
        this.includeRemoteSipDomainInWhitelist = builder.includeRemoteSipDomainInWhitelist;
        this.includeSipRegistrarInWhitelist = builder.includeSipRegistrarInWhitelist;
        this.includeProxyInWhitelist = builder.includeProxyInWhitelist;
        this.networkPeerWhitelist = builder.networkPeerWhitelist;
        this.allowOnlyNegotiatedPeersForRtpRtcp = builder.allowOnlyNegotiatedPeersForRtpRtcp;
        this.incomingDialStringRewriteRules = builder.incomingDialStringRewriteRules;
        this.outgoingDialStringRewriteRules = builder.outgoingDialStringRewriteRules;
        this.region = builder.region;
        this.telstra1thTrunkGroup = builder.telstra1thTrunkGroup;
        this.telstra2ndTrunkGroup = builder.telstra2ndTrunkGroup;
        this.routingDomains = builder.routingDomains;
        // The hash field is not touched here, so it starts at the int default 0, which hashCode
        // reads as not yet computed.
        this.displayName = builder.displayName;
    }

    /**
     * Returns the stored optional itself. It is empty when the builder never set the value or when
     * restore found no id key.
     */
    public PbOptional<String> getId()
    {
        return id;
    }

    /**
     * Holds either the range set on the builder or the one rebuilt by
     * AnfeIpcxTelMatchExtensionRange.restore; it is empty when neither happened.
     */
    public PbOptional<AnfeIpcxTelMatchExtensionRange> getDeutscheTelekomNumberExtensionRange()
    {
        return deutscheTelekomNumberExtensionRange;
    }

    /**
     * A present false is distinct from empty here: the first was written to the store explicitly,
     * the second means the key was absent.
     */
    public PbOptional<Boolean> getCreateNewDeutscheTelekomSipTrunk()
    {
        return createNewDeutscheTelekomSipTrunk;
    }

    /**
     * Returns the record name parsed by CsObjectRecordName.fromString during restore, or the one a
     * caller set directly.
     */
    public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkName()
    {
        return deutscheTelekomSipTrunkName;
    }

    public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkId()
    {
        return deutscheTelekomSipTrunkId;
    }

    public PbOptional<Boolean> getCreateNewNetworkController()
    {
        return createNewNetworkController;
    }

    /**
     * The display name comes back exactly as it was set or read, because no conversion is applied
     * to String fields.
     */
    public PbOptional<String> getNetworkControllerDisplayName()
    {
        return networkControllerDisplayName;
    }

    public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface()
    {
        return networkControllerInterface;
    }

    public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion()
    {
        return networkControllerIpVersion;
    }

    public PbOptional<InAddressFilter> getNetworkControllerIpAddress()
    {
        return networkControllerIpAddress;
    }

    public PbOptional<Boolean> getEnableReverseDnsLookup()
    {
        return enableReverseDnsLookup;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerId()
    {
        return networkControllerId;
    }

    /**
     * The port comes back as the SipsnPort that was set or restored; this class applies no range
     * check of its own.
     */
    public PbOptional<SipsnPort> getUdpTcpPort()
    {
        return udpTcpPort;
    }

    public PbOptional<SipsnPort> getTlsPort()
    {
        return tlsPort;
    }

    /**
     * Returns the nested range object, which restore rebuilt from its own sub-store.
     */
    public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange()
    {
        return udpPortRange;
    }

    public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange()
    {
        return tcpPortRange;
    }

    public PbOptional<Boolean> getActivateNatTraversal()
    {
        return activateNatTraversal;
    }

    public PbOptional<InMapStaticOptionsHost> getExternalHost()
    {
        return externalHost;
    }

    public PbOptional<Boolean> getNatDeviceHasFixedPortMapping()
    {
        return natDeviceHasFixedPortMapping;
    }

    public PbOptional<SipsnPort> getFixedUdpTcpPort()
    {
        return fixedUdpTcpPort;
    }

    public PbOptional<SipsnPort> getFixedTlsPort()
    {
        return fixedTlsPort;
    }

    public PbOptional<UdpPort> getFixedUdpPortRangeStart()
    {
        return fixedUdpPortRangeStart;
    }

    public PbOptional<TcpPort> getFixedTcpPortRangeStart()
    {
        return fixedTcpPortRangeStart;
    }

    /**
     * As with the other getters, repeated calls return the same optional object and change no
     * state.
     */
    public PbOptional<Boolean> getNodeViaSipTrunking()
    {
        return nodeViaSipTrunking;
    }

    /**
     * Returns the nested options object whose store, unlike most nested fields here, is given the
     * caller's options.
     */
    public PbOptional<AnfeIpcxAddNodeSipDomainOptions > getRemoteSipDomain()
    {
        return remoteSipDomain;
    }

    public PbOptional<SipsnHost> getLocalSipDomain()
    {
        return localSipDomain;
    }

    public PbOptional<Boolean> getActivateClientAuthentication()
    {
        return activateClientAuthentication;
    }

    /**
     * Empty unless credentials were set or a credentials sub-store was present at restore.
     */
    public PbOptional<AnfeIpcxSipauthCredentials> getCredentials()
    {
        return credentials;
    }

    public PbOptional<SipsnIri> getRegistrarUri()
    {
        return registrarUri;
    }

    public PbOptional<String> getAddressOfRecord()
    {
        return addressOfRecord;
    }

    public PbOptional<SipsnIri> getProxyUri()
    {
        return proxyUri;
    }

    public PbOptional<SipsnIri> getPrimaryProxyUri()
    {
        return primaryProxyUri;
    }

    public PbOptional<Boolean> getDefineAssertedUri()
    {
        return defineAssertedUri;
    }

    /**
     * Returns the raw asserted URI string; it is not parsed, unlike the related assertedUriHost.
     */
    public PbOptional<String> getAssertedUri()
    {
        return assertedUri;
    }

    public PbOptional<SipsnHost> getAssertedUriHost()
    {
        return assertedUriHost;
    }

    public PbOptional<Boolean> getUseNetworkPeerWhitelist()
    {
        return useNetworkPeerWhitelist;
    }

    public PbOptional<Boolean> getIncludeRemoteSipDomainInWhitelist()
    {
        return includeRemoteSipDomainInWhitelist;
    }

    public PbOptional<Boolean> getIncludeSipRegistrarInWhitelist()
    {
        return includeSipRegistrarInWhitelist;
    }

    public PbOptional<Boolean> getIncludeProxyInWhitelist()
    {
        return includeProxyInWhitelist;
    }

    public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist()
    {
        return networkPeerWhitelist;
    }

    public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp()
    {
        return allowOnlyNegotiatedPeersForRtpRtcp;
    }

    public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules()
    {
        return incomingDialStringRewriteRules;
    }

    public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules()
    {
        return outgoingDialStringRewriteRules;
    }

    /**
     * Returns the region that AnfeIpcxRegion.fromString produced on restore, or the value set
     * directly on the builder.
     */
    public PbOptional<AnfeIpcxRegion> getRegion()
    {
        return region;
    }

    public PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> getTelstra1thTrunkGroup()
    {
        return telstra1thTrunkGroup;
    }

    public PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> getTelstra2ndTrunkGroup()
    {
        return telstra2ndTrunkGroup;
    }

    /**
     * Returns the routing-domain set rebuilt from its sub-store, or empty if none was stored.
     */
    public PbOptional<CsObjectRecordNameSet> getRoutingDomains()
    {
        return routingDomains;
    }

    public PbOptional<String> getDisplayName()
    {
        return displayName;
    }

    /**
     * Writes only the present fields, so an all-empty template produces an empty store. Scalars go
     * under Values keys and nested objects become sub-stores under Stores keys. Each key string is
     * the persisted name, so renaming one makes older stores restore with that field missing.
     */
    @Override
    public PbStore store(
        final PbStoreOptions options)
    {
        // Each call starts a fresh PbStore builder, so two store calls produce two separate stores
        // and the template itself is never modified.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each block first tests presence. An empty optional skips the key entirely instead of
        // writing a placeholder, and that is what lets restore tell "not configured" apart from a
        // value.
        if (this.id.isPresent())
        {
            storeBuilder.setValue(
                Values.ID.getAddress(),
                this.id.get());
        }

        // Nested values serialise themselves. This class chooses only the key, so the layout
        // inside the sub-store belongs to AnfeIpcxTelMatchExtensionRange.
        if (this.deutscheTelekomNumberExtensionRange.isPresent())
        {
            storeBuilder.setStore(
                Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress(),
                this.deutscheTelekomNumberExtensionRange.get().store());
        }

        // The write method used here has to pair with the read method in Builder.restore, which
        // for this key is getValueBool.
        if (this.createNewDeutscheTelekomSipTrunk.isPresent())
        {
            storeBuilder.setValueBool(
                Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.getAddress(),
                this.createNewDeutscheTelekomSipTrunk.get());
        }

        if (this.deutscheTelekomSipTrunkName.isPresent())
        {
            // Record names are persisted as their string form and parsed back with
            // CsObjectRecordName.fromString in restore.
            storeBuilder.setValue(
                Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.getAddress(),
                this.deutscheTelekomSipTrunkName.get().toString());
        }

        // The trunk id is a CsObjectRecordName like the name above and uses the same string
        // conversion.
        if (this.deutscheTelekomSipTrunkId.isPresent())
        {
            storeBuilder.setValue(
                Values.DEUTSCHE_TELEKOM_SIP_TRUNK_ID.getAddress(),
                this.deutscheTelekomSipTrunkId.get().toString());
        }

        // Boolean field written with setValueBool; both true and false are stored whenever the
        // optional is present.
        if (this.createNewNetworkController.isPresent())
        {
            storeBuilder.setValueBool(
                Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress(),
                this.createNewNetworkController.get());
        }

        // The display name is already a String, so it is written without conversion.
        if (this.networkControllerDisplayName.isPresent())
        {
            storeBuilder.setValue(
                Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress(),
                this.networkControllerDisplayName.get());
        }

        // Written as text. Restore reads the raw string and passes it to
        // InInterfaceIdentifierFilter.fromString.
        if (this.networkControllerInterface.isPresent())
        {
            storeBuilder.setValue(
                Values.NETWORK_CONTROLLER_INTERFACE.getAddress(),
                this.networkControllerInterface.get().toString());
        }

        // Written as text and parsed back with InAddressVersionFilter.fromString.
        if (this.networkControllerIpVersion.isPresent())
        {
            storeBuilder.setValue(
                Values.NETWORK_CONTROLLER_IP_VERSION.getAddress(),
                this.networkControllerIpVersion.get().toString());
        }

        // Written as text and parsed back with InAddressFilter.fromString.
        if (this.networkControllerIpAddress.isPresent())
        {
            storeBuilder.setValue(
                Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress(),
                this.networkControllerIpAddress.get().toString());
        }

        // Written only when present, as a boolean paired with getValueBool on restore.
        if (this.enableReverseDnsLookup.isPresent())
        {
            storeBuilder.setValueBool(
                Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress(),
                this.enableReverseDnsLookup.get());
        }

        // Uses the same record-name string conversion as the trunk name and trunk id.
        if (this.networkControllerId.isPresent())
        {
            storeBuilder.setValue(
                Values.NETWORK_CONTROLLER_ID.getAddress(),
                this.networkControllerId.get().toString());
        }

        if (this.udpTcpPort.isPresent())
        {
            // Ports are persisted as plain ints; restore turns them back into ports with
            // SipsnPort.fromInt.
            storeBuilder.setValueInt(
                Values.UDP_TCP_PORT.getAddress(),
                this.udpTcpPort.get().intValue());
        }

        // The TLS port uses the same int encoding as udpTcpPort, under its own key.
        if (this.tlsPort.isPresent())
        {
            storeBuilder.setValueInt(
                Values.TLS_PORT.getAddress(),
                this.tlsPort.get().intValue());
        }

        // Port ranges serialise themselves into sub-stores through their argument-less store.
        if (this.udpPortRange.isPresent())
        {
            storeBuilder.setStore(
                Stores.UDP_PORT_RANGE.getAddress(),
                this.udpPortRange.get().store());
        }

        // The TCP range mirrors the UDP range under a separate key.
        if (this.tcpPortRange.isPresent())
        {
            storeBuilder.setStore(
                Stores.TCP_PORT_RANGE.getAddress(),
                this.tcpPortRange.get().store());
        }

        // The NAT flag is stored as a boolean value.
        if (this.activateNatTraversal.isPresent())
        {
            storeBuilder.setValueBool(
                Values.ACTIVATE_NAT_TRAVERSAL.getAddress(),
                this.activateNatTraversal.get());
        }

        // The external host is written as its string form and parsed back with
        // InMapStaticOptionsHost.fromString.
        if (this.externalHost.isPresent())
        {
            storeBuilder.setValue(
                Values.EXTERNAL_HOST.getAddress(),
                this.externalHost.get().toString());
        }

        // Stored as a boolean; restore reads it with getValueBool.
        if (this.natDeviceHasFixedPortMapping.isPresent())
        {
            storeBuilder.setValueBool(
                Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.getAddress(),
                this.natDeviceHasFixedPortMapping.get());
        }

        // The fixed ports follow the same SipsnPort int encoding as the non-fixed ports.
        if (this.fixedUdpTcpPort.isPresent())
        {
            storeBuilder.setValueInt(
                Values.FIXED_UDP_TCP_PORT.getAddress(),
                this.fixedUdpTcpPort.get().intValue());
        }

        // The fixed TLS port has its own key, so it never shares storage with tlsPort.
        if (this.fixedTlsPort.isPresent())
        {
            storeBuilder.setValueInt(
                Values.FIXED_TLS_PORT.getAddress(),
                this.fixedTlsPort.get().intValue());
        }

        if (this.fixedUdpPortRangeStart.isPresent())
        {
            storeBuilder.setValue(
                Values.FIXED_UDP_PORT_RANGE_START.getAddress(),
                this.fixedUdpPortRangeStart.get().toString());
        }

        // The TcpPort is written through intValue and read back with getValueInt and
        // TcpPort.fromInt.
        if (this.fixedTcpPortRangeStart.isPresent())
        {
            storeBuilder.setValueInt(
                Values.FIXED_TCP_PORT_RANGE_START.getAddress(),
                this.fixedTcpPortRangeStart.get().intValue());
        }

        // Stored as a boolean under the nodeViaSipTrunking key.
        if (this.nodeViaSipTrunking.isPresent())
        {
            storeBuilder.setValueBool(
                Values.NODE_VIA_SIP_TRUNKING.getAddress(),
                this.nodeViaSipTrunking.get());
        }

        if (this.remoteSipDomain.isPresent())
        {
            // Only some nested objects receive the caller's options; the others use their
            // argument-less store.
            storeBuilder.setStore(
                Stores.REMOTE_SIP_DOMAIN.getAddress(),
                this.remoteSipDomain.get().store(options));
        }

        // The local domain is written as host text; restore parses it with SipsnHost.fromString.
        if (this.localSipDomain.isPresent())
        {
            storeBuilder.setValue(
                Values.LOCAL_SIP_DOMAIN.getAddress(),
                this.localSipDomain.get().toString());
        }

        // Stored as a boolean under the activateClientAuthentication key.
        if (this.activateClientAuthentication.isPresent())
        {
            storeBuilder.setValueBool(
                Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress(),
                this.activateClientAuthentication.get());
        }

        // Credentials use the argument-less store, so options such as the toString instance are
        // not passed into them.
        if (this.credentials.isPresent())
        {
            storeBuilder.setStore(
                Stores.CREDENTIALS.getAddress(),
                this.credentials.get().store());
        }

        // The registrar IRI is written as text and parsed back with SipsnIri.fromString.
        if (this.registrarUri.isPresent())
        {
            storeBuilder.setValue(
                Values.REGISTRAR_URI.getAddress(),
                this.registrarUri.get().toString());
        }

        // Plain string, written as it is.
        if (this.addressOfRecord.isPresent())
        {
            storeBuilder.setValue(
                Values.ADDRESS_OF_RECORD.getAddress(),
                this.addressOfRecord.get());
        }

        // The proxy IRI is written as text and parsed back the same way as the registrar.
        if (this.proxyUri.isPresent())
        {
            storeBuilder.setValue(
                Values.PROXY_URI.getAddress(),
                this.proxyUri.get().toString());
        }

        // Handled exactly like proxyUri, under its own key.
        if (this.primaryProxyUri.isPresent())
        {
            storeBuilder.setValue(
                Values.PRIMARY_PROXY_URI.getAddress(),
                this.primaryProxyUri.get().toString());
        }

        // Stored as a boolean, independent of whether assertedUri or assertedUriHost are present.
        if (this.defineAssertedUri.isPresent())
        {
            storeBuilder.setValueBool(
                Values.DEFINE_ASSERTED_URI.getAddress(),
                this.defineAssertedUri.get());
        }

        // Stored as a raw string, unlike the IRI fields, so restore does no parsing for it.
        if (this.assertedUri.isPresent())
        {
            storeBuilder.setValue(
                Values.ASSERTED_URI.getAddress(),
                this.assertedUri.get());
        }

        // The host form is written as text and parsed back with SipsnHost.fromString.
        if (this.assertedUriHost.isPresent())
        {
            storeBuilder.setValue(
                Values.ASSERTED_URI_HOST.getAddress(),
                this.assertedUriHost.get().toString());
        }

        // Whitelist flags are stored as booleans and are written even when the whitelist list
        // itself is empty.
        if (this.useNetworkPeerWhitelist.isPresent())
        {
            storeBuilder.setValueBool(
                Values.USE_NETWORK_PEER_WHITELIST.getAddress(),
                this.useNetworkPeerWhitelist.get());
        }

        // Stored as a boolean under its own key.
        if (this.includeRemoteSipDomainInWhitelist.isPresent())
        {
            storeBuilder.setValueBool(
                Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress(),
                this.includeRemoteSipDomainInWhitelist.get());
        }

        // Stored as a boolean under its own key.
        if (this.includeSipRegistrarInWhitelist.isPresent())
        {
            storeBuilder.setValueBool(
                Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress(),
                this.includeSipRegistrarInWhitelist.get());
        }

        // Stored as a boolean under its own key.
        if (this.includeProxyInWhitelist.isPresent())
        {
            storeBuilder.setValueBool(
                Values.INCLUDE_PROXY_IN_WHITELIST.getAddress(),
                this.includeProxyInWhitelist.get());
        }

        // The whitelist receives the caller's options, like remoteSipDomain and both rewrite
        // lists.
        if (this.networkPeerWhitelist.isPresent())
        {
            storeBuilder.setStore(
                Stores.NETWORK_PEER_WHITELIST.getAddress(),
                this.networkPeerWhitelist.get().store(options));
        }

        // Stored as a boolean under the allowOnlyNegotiatedPeersForRtpRtcp key.
        if (this.allowOnlyNegotiatedPeersForRtpRtcp.isPresent())
        {
            storeBuilder.setValueBool(
                Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress(),
                this.allowOnlyNegotiatedPeersForRtpRtcp.get());
        }

        // The incoming rules are a nested list stored with the caller's options.
        if (this.incomingDialStringRewriteRules.isPresent())
        {
            storeBuilder.setStore(
                Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress(),
                this.incomingDialStringRewriteRules.get().store(options));
        }

        // The outgoing rules sit under their own key; restore uses AnfeIpcxTelRewriteList.restore
        // for both rule lists.
        if (this.outgoingDialStringRewriteRules.isPresent())
        {
            storeBuilder.setStore(
                Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress(),
                this.outgoingDialStringRewriteRules.get().store(options));
        }

        // The region is written by its toString and read back through AnfeIpcxRegion.fromString,
        // so the two forms have to match.
        if (this.region.isPresent())
        {
            storeBuilder.setValue(
                Values.REGION.getAddress(),
                this.region.get().toString());
        }

        // The first trunk group is written through the argument-less store under the
        // telstra1thTrunkGroup key.
        if (this.telstra1thTrunkGroup.isPresent())
        {
            storeBuilder.setStore(
                Stores.TELSTRA1TH_TRUNK_GROUP.getAddress(),
                this.telstra1thTrunkGroup.get().store());
        }

        // The second trunk group uses the same type and method but a different key.
        if (this.telstra2ndTrunkGroup.isPresent())
        {
            storeBuilder.setStore(
                Stores.TELSTRA2ND_TRUNK_GROUP.getAddress(),
                this.telstra2ndTrunkGroup.get().store());
        }

        // The routing-domain set is written as a sub-store.
        if (this.routingDomains.isPresent())
        {
            storeBuilder.setStore(
                Stores.ROUTING_DOMAINS.getAddress(),
                this.routingDomains.get().store());
        }

        // displayName is the last key written.
        if (this.displayName.isPresent())
        {
            storeBuilder.setValue(
                Values.DISPLAY_NAME.getAddress(),
                this.displayName.get());
        }

        // Fields are written in declaration order, which also fixes the order in which toString
        // lists them.
        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this template's values, for producing a modified copy; this
     * template stays unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // The hash is computed lazily and cached in a plain, non-volatile field. Concurrent
        // callers can at worst each compute the same value, because every field is final. A
        // template whose hash really works out to 0 is recomputed on every call, since 0 also
        // means "not cached".
        int result = this.hash;
        // A cached non-zero value is returned without reading any field.
        if (result == 0)
        {
            // Standard 31-multiplier fold over every field, in declaration order. Any field added
            // to equals must be added here too, or equal templates could hash differently. With
            // one field only, the result would be 31 * 1 + h, so id alone with hash 5 gives 36.
            final int prime = 31;
            // Continuing the example, with two fields hashing 5 and 7 the fold runs 1, then 31 * 1
            // + 5 = 36, then 31 * 36 + 7 = 1123.
            result = 1;
            // Each step uses PbOptional.hashCode, so the result depends on how that class hashes
            // empty and present optionals.
            result = prime * result + this.id.hashCode();
            result = prime * result + this.deutscheTelekomNumberExtensionRange.hashCode();
            result = prime * result + this.createNewDeutscheTelekomSipTrunk.hashCode();
            result = prime * result + this.deutscheTelekomSipTrunkName.hashCode();
            result = prime * result + this.deutscheTelekomSipTrunkId.hashCode();
            result = prime * result + this.createNewNetworkController.hashCode();
            result = prime * result + this.networkControllerDisplayName.hashCode();
            result = prime * result + this.networkControllerInterface.hashCode();
            result = prime * result + this.networkControllerIpVersion.hashCode();
            result = prime * result + this.networkControllerIpAddress.hashCode();
            result = prime * result + this.enableReverseDnsLookup.hashCode();
            result = prime * result + this.networkControllerId.hashCode();
            result = prime * result + this.udpTcpPort.hashCode();
            result = prime * result + this.tlsPort.hashCode();
            result = prime * result + this.udpPortRange.hashCode();
            result = prime * result + this.tcpPortRange.hashCode();
            result = prime * result + this.activateNatTraversal.hashCode();
            result = prime * result + this.externalHost.hashCode();
            result = prime * result + this.natDeviceHasFixedPortMapping.hashCode();
            result = prime * result + this.fixedUdpTcpPort.hashCode();
            result = prime * result + this.fixedTlsPort.hashCode();
            result = prime * result + this.fixedUdpPortRangeStart.hashCode();
            result = prime * result + this.fixedTcpPortRangeStart.hashCode();
            result = prime * result + this.nodeViaSipTrunking.hashCode();
            result = prime * result + this.remoteSipDomain.hashCode();
            result = prime * result + this.localSipDomain.hashCode();
            result = prime * result + this.activateClientAuthentication.hashCode();
            result = prime * result + this.credentials.hashCode();
            result = prime * result + this.registrarUri.hashCode();
            result = prime * result + this.addressOfRecord.hashCode();
            result = prime * result + this.proxyUri.hashCode();
            result = prime * result + this.primaryProxyUri.hashCode();
            result = prime * result + this.defineAssertedUri.hashCode();
            result = prime * result + this.assertedUri.hashCode();
            result = prime * result + this.assertedUriHost.hashCode();
            result = prime * result + this.useNetworkPeerWhitelist.hashCode();
            result = prime * result + this.includeRemoteSipDomainInWhitelist.hashCode();
            result = prime * result + this.includeSipRegistrarInWhitelist.hashCode();
            result = prime * result + this.includeProxyInWhitelist.hashCode();
            result = prime * result + this.networkPeerWhitelist.hashCode();
            result = prime * result + this.allowOnlyNegotiatedPeersForRtpRtcp.hashCode();
            result = prime * result + this.incomingDialStringRewriteRules.hashCode();
            result = prime * result + this.outgoingDialStringRewriteRules.hashCode();
            result = prime * result + this.region.hashCode();
            result = prime * result + this.telstra1thTrunkGroup.hashCode();
            result = prime * result + this.telstra2ndTrunkGroup.hashCode();
            result = prime * result + this.routingDomains.hashCode();
            // int arithmetic wraps silently on overflow, which is normal for this kind of fold;
            // only whether two results are equal matters, not their size.
            result = prime * result + this.displayName.hashCode();
            // Storing after the full fold means a reader never sees a partial sum; it sees either
            // 0 or the final value.
            this.hash = result;
        }
        // Returns the local copy, so a concurrent write to hash between the check and the return
        // cannot change the value this call reports.
        return result;
    }

    /**
     * Compares every field in the same order as hashCode. Any instance of the class is accepted,
     * and a null argument fails the instanceof test and returns false.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Identity shortcut, which also covers comparing DEFAULT_INSTANCE with itself.
        if (this == obj)
        {
            return true;
        }
        // instanceof also admits subclasses of this class; the comparisons below then run on the
        // fields declared here.
        if (false == (obj instanceof AnfeIpcxProviderTemplate))
        {
            return false;
        }
        // The cast is guarded by the instanceof check above.
        final AnfeIpcxProviderTemplate other = (AnfeIpcxProviderTemplate) obj;

        // Cached hashes are compared only when both sides have computed them; zero means "not yet
        // computed", so an uncached side falls through to the field-by-field check. Two different
        // cached values prove inequality because equal templates must hash the same.
        if ((this.hash != 0)
            && (other.hash != 0)
            && (this.hash != other.hash))
        {
            return false;
        }

        // Fields are compared in the same order as in hashCode, and the first unequal pair returns
        // false. Two templates that differ only in displayName pass every earlier check.
        if (false == this.id.equals(other.id))
        {
            return false;
        }
        if (false == this.deutscheTelekomNumberExtensionRange.equals(other.deutscheTelekomNumberExtensionRange))
        {
            return false;
        }
        if (false == this.createNewDeutscheTelekomSipTrunk.equals(other.createNewDeutscheTelekomSipTrunk))
        {
            return false;
        }
        if (false == this.deutscheTelekomSipTrunkName.equals(other.deutscheTelekomSipTrunkName))
        {
            return false;
        }
        if (false == this.deutscheTelekomSipTrunkId.equals(other.deutscheTelekomSipTrunkId))
        {
            return false;
        }
        if (false == this.createNewNetworkController.equals(other.createNewNetworkController))
        {
            return false;
        }
        if (false == this.networkControllerDisplayName.equals(other.networkControllerDisplayName))
        {
            return false;
        }
        if (false == this.networkControllerInterface.equals(other.networkControllerInterface))
        {
            return false;
        }
        if (false == this.networkControllerIpVersion.equals(other.networkControllerIpVersion))
        {
            return false;
        }
        if (false == this.networkControllerIpAddress.equals(other.networkControllerIpAddress))
        {
            return false;
        }
        if (false == this.enableReverseDnsLookup.equals(other.enableReverseDnsLookup))
        {
            return false;
        }
        if (false == this.networkControllerId.equals(other.networkControllerId))
        {
            return false;
        }
        if (false == this.udpTcpPort.equals(other.udpTcpPort))
        {
            return false;
        }
        if (false == this.tlsPort.equals(other.tlsPort))
        {
            return false;
        }
        if (false == this.udpPortRange.equals(other.udpPortRange))
        {
            return false;
        }
        if (false == this.tcpPortRange.equals(other.tcpPortRange))
        {
            return false;
        }
        if (false == this.activateNatTraversal.equals(other.activateNatTraversal))
        {
            return false;
        }
        if (false == this.externalHost.equals(other.externalHost))
        {
            return false;
        }
        if (false == this.natDeviceHasFixedPortMapping.equals(other.natDeviceHasFixedPortMapping))
        {
            return false;
        }
        if (false == this.fixedUdpTcpPort.equals(other.fixedUdpTcpPort))
        {
            return false;
        }
        if (false == this.fixedTlsPort.equals(other.fixedTlsPort))
        {
            return false;
        }
        if (false == this.fixedUdpPortRangeStart.equals(other.fixedUdpPortRangeStart))
        {
            return false;
        }
        if (false == this.fixedTcpPortRangeStart.equals(other.fixedTcpPortRangeStart))
        {
            return false;
        }
        if (false == this.nodeViaSipTrunking.equals(other.nodeViaSipTrunking))
        {
            return false;
        }
        // The nested options object is compared through its own equals, wrapped in the optional's
        // equals.
        if (false == this.remoteSipDomain.equals(other.remoteSipDomain))
        {
            return false;
        }
        if (false == this.localSipDomain.equals(other.localSipDomain))
        {
            return false;
        }
        if (false == this.activateClientAuthentication.equals(other.activateClientAuthentication))
        {
            return false;
        }
        if (false == this.credentials.equals(other.credentials))
        {
            return false;
        }
        if (false == this.registrarUri.equals(other.registrarUri))
        {
            return false;
        }
        if (false == this.addressOfRecord.equals(other.addressOfRecord))
        {
            return false;
        }
        if (false == this.proxyUri.equals(other.proxyUri))
        {
            return false;
        }
        if (false == this.primaryProxyUri.equals(other.primaryProxyUri))
        {
            return false;
        }
        if (false == this.defineAssertedUri.equals(other.defineAssertedUri))
        {
            return false;
        }
        if (false == this.assertedUri.equals(other.assertedUri))
        {
            return false;
        }
        if (false == this.assertedUriHost.equals(other.assertedUriHost))
        {
            return false;
        }
        if (false == this.useNetworkPeerWhitelist.equals(other.useNetworkPeerWhitelist))
        {
            return false;
        }
        if (false == this.includeRemoteSipDomainInWhitelist.equals(other.includeRemoteSipDomainInWhitelist))
        {
            return false;
        }
        if (false == this.includeSipRegistrarInWhitelist.equals(other.includeSipRegistrarInWhitelist))
        {
            return false;
        }
        if (false == this.includeProxyInWhitelist.equals(other.includeProxyInWhitelist))
        {
            return false;
        }
        if (false == this.networkPeerWhitelist.equals(other.networkPeerWhitelist))
        {
            return false;
        }
        if (false == this.allowOnlyNegotiatedPeersForRtpRtcp.equals(other.allowOnlyNegotiatedPeersForRtpRtcp))
        {
            return false;
        }
        if (false == this.incomingDialStringRewriteRules.equals(other.incomingDialStringRewriteRules))
        {
            return false;
        }
        if (false == this.outgoingDialStringRewriteRules.equals(other.outgoingDialStringRewriteRules))
        {
            return false;
        }
        if (false == this.region.equals(other.region))
        {
            return false;
        }
        if (false == this.telstra1thTrunkGroup.equals(other.telstra1thTrunkGroup))
        {
            return false;
        }
        if (false == this.telstra2ndTrunkGroup.equals(other.telstra2ndTrunkGroup))
        {
            return false;
        }
        if (false == this.routingDomains.equals(other.routingDomains))
        {
            return false;
        }
        if (false == this.displayName.equals(other.displayName))
        {
            return false;
        }

        // Reached only when all 48 field pairs are equal.
        return true;
    }

    /**
     * Renders the template through store with the toString options, so the text shows the
     * persisted keys and omits empty fields.
     */
    @Override
    public String toString()
    {
        // TO_STRING_INSTANCE is passed on only to remoteSipDomain, the whitelist and both rewrite
        // lists; the other nested objects use their argument-less store here as well.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Keys for fields persisted as nested stores. The enum is private, so only this class reads or
     * writes those keys.
     */
    private enum Stores
        implements
        PbStoreField
    {
        /**
         * Each constant maps one nested field to its persisted key. restore reads the same string
         * again, so it must stay unchanged for existing stores to restore.
         */
        DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE("deutscheTelekomNumberExtensionRange"),
        UDP_PORT_RANGE("udpPortRange"),
        TCP_PORT_RANGE("tcpPortRange"),
        REMOTE_SIP_DOMAIN("remoteSipDomain"),
        CREDENTIALS("credentials"),
        INCOMING_DIAL_STRING_REWRITE_RULES("incomingDialStringRewriteRules"),
        OUTGOING_DIAL_STRING_REWRITE_RULES("outgoingDialStringRewriteRules"),
        NETWORK_PEER_WHITELIST("networkPeerWhitelist"),
        /**
         * The key strings match the Java field names letter for letter, but they are separate
         * literals, so renaming a field does not rename its key.
         */
        TELSTRA1TH_TRUNK_GROUP("telstra1thTrunkGroup"),
        TELSTRA2ND_TRUNK_GROUP("telstra2ndTrunkGroup"),
        /**
         * There are eleven nested fields; the other 37 of the 48 fields are scalars under Values.
         */
        ROUTING_DOMAINS("routingDomains");

        /**
         * Parsed address shared by every store and restore call for this key.
         */
        private final PbStoreAddress address;

        /**
         * The key is parsed once when the enum is initialised, so a bad name fails class loading
         * rather than a later store call.
         */
        private Stores(
            final String address)
        {
            PbArguments.checkNotNull(address, "address");
            // If PbStoreAddress.newInstance throws, the enum fails to initialise, and every later
            // use of Stores then fails as well.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            // Returns the address parsed once at initialisation.
            return this.address;
        }
    }

    /**
     * Keys for scalar fields persisted as store values. The enum is public, so other code can
     * address single values in a stored template; the strings themselves are the persisted format.
     */
    public enum Values
        implements
        PbStoreField
    {
        /**
         * There are 37 scalar keys, which together with the 11 in Stores give one key per field.
         * Because this enum is public, outside code reading a key must know whether store wrote it
         * as text, boolean or int, which depends on the field type.
         */
        ID("id"),
        CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK("createNewDeutscheTelekomSipTrunk"),
        DEUTSCHE_TELEKOM_SIP_TRUNK_NAME("deutscheTelekomSipTrunkName"),
        DEUTSCHE_TELEKOM_SIP_TRUNK_ID("deutscheTelekomSipTrunkId"),
        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        NETWORK_CONTROLLER_DISPLAY_NAME("networkControllerDisplayName"),
        NETWORK_CONTROLLER_INTERFACE("networkControllerInterface"),
        NETWORK_CONTROLLER_IP_VERSION("networkControllerIpVersion"),
        NETWORK_CONTROLLER_IP_ADDRESS("networkControllerIpAddress"),
        ENABLE_REVERSE_DNS_LOOKUP("enableReverseDnsLookup"),
        NETWORK_CONTROLLER_ID("networkControllerId"),
        UDP_TCP_PORT("udpTcpPort"),
        TLS_PORT("tlsPort"),
        ACTIVATE_NAT_TRAVERSAL("activateNatTraversal"),
        EXTERNAL_HOST("externalHost"),
        NAT_DEVICE_HAS_FIXED_PORT_MAPPING("natDeviceHasFixedPortMapping"),
        FIXED_UDP_TCP_PORT("fixedUdpTcpPort"),
        FIXED_TLS_PORT("fixedTlsPort"),
        FIXED_UDP_PORT_RANGE_START("fixedUdpPortRangeStart"),
        FIXED_TCP_PORT_RANGE_START("fixedTcpPortRangeStart"),
        NODE_VIA_SIP_TRUNKING("nodeViaSipTrunking"),
        LOCAL_SIP_DOMAIN("localSipDomain"),
        ACTIVATE_CLIENT_AUTHENTICATION("activateClientAuthentication"),
        REGISTRAR_URI("registrarUri"),
        ADDRESS_OF_RECORD("addressOfRecord"),
        PROXY_URI("proxyUri"),
        PRIMARY_PROXY_URI("primaryProxyUri"),
        DEFINE_ASSERTED_URI("defineAssertedUri"),
        ASSERTED_URI("assertedUri"),
        ASSERTED_URI_HOST("assertedUriHost"),
        USE_NETWORK_PEER_WHITELIST("useNetworkPeerWhitelist"),
        INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST("includeRemoteSipDomainInWhitelist"),
        INCLUDE_SIP_REGISTRAR_IN_WHITELIST("includeSipRegistrarInWhitelist"),
        INCLUDE_PROXY_IN_WHITELIST("includeProxyInWhitelist"),
        ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP("allowOnlyNegotiatedPeersForRtpRtcp"),
        REGION("region"),
        /**
         * DISPLAY_NAME ends the list. A new scalar field needs a constant here plus matching
         * blocks in store and in Builder.restore.
         */
        DISPLAY_NAME("displayName");

        /**
         * Parsed once per constant, as in Stores.
         */
        private final PbStoreAddress address;

        private Values(
            final String address)
        {
            // Null check before parsing; a constant declared with a null key would fail enum
            // initialisation here.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            // Returns the address parsed when the enum was initialised.
            return this.address;
        }
    }

    /**
     * Mutable, non-thread-safe builder. Its getters hand out the same optionals that build passes
     * to the template.
     */
    public static final class Builder
    {

        /**
         * Each field starts as PbOptional.empty(), so building straight away gives a template with
         * the same all-empty content as getDefaultInstance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * The null check runs in the private constructor, so copyOf(null) fails there.
         */
        public static Builder copyOf(
            final AnfeIpcxProviderTemplate source)
        {
            return new Builder(source);
        }

        /**
         * Each block reads one key and calls the setter only when the key exists, so missing keys
         * keep the builder's empty defaults. The blocks follow the field order used by store.
         */
        public static Builder restore(
            final PbStore store)
            throws PbRestorationException
        {
            // A null store is rejected before any key is read.
            PbArguments.checkNotNull(store, "store");

            // Starts from an empty builder so that keys missing from the store keep their empty
            // defaults.
            final Builder builder = Builder.newInstance();
            {
                // The setter runs only when getValue yields a present value, so a missing key
                // leaves id empty.
                final PbOptional<String> id = store.getValue(Values.ID.getAddress());
                if (id.isPresent())
                {
                    builder.setId(id.get());
                }
            }
            {
                // getStore yields the sub-store for a nested key. Its restore may throw
                // PbRestorationException, which leaves this method at once.
                final PbOptional<PbStore> deutscheTelekomNumberExtensionRangeStore =
                    store.getStore(Stores.DEUTSCHE_TELEKOM_NUMBER_EXTENSION_RANGE.getAddress());
                if (deutscheTelekomNumberExtensionRangeStore.isPresent())
                {
                    builder.setDeutscheTelekomNumberExtensionRange(
                        AnfeIpcxTelMatchExtensionRange.restore(deutscheTelekomNumberExtensionRangeStore.get()));
                }
            }
            {
                // Read with getValueBool to match the setValueBool used in store.
                final PbOptional<Boolean> createNewDeutscheTelekomSipTrunk =
                    store.getValueBool(Values.CREATE_NEW_DEUTSCHE_TELEKOM_SIP_TRUNK.getAddress());
                if (createNewDeutscheTelekomSipTrunk.isPresent())
                {
                    builder.setCreateNewDeutscheTelekomSipTrunk(createNewDeutscheTelekomSipTrunk.get());
                }
            }
            {
                // fromString receives the optional itself, so an absent key yields an empty name
                // and the field stays unset.
                final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName =
                    CsObjectRecordName.fromString(store.getValue(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_NAME.getAddress()));
                if (deutscheTelekomSipTrunkName.isPresent())
                {
                    builder.setDeutscheTelekomSipTrunkName(deutscheTelekomSipTrunkName.get());
                }
            }
            {
                // Uses the same optional-in, optional-out conversion as the trunk name above.
                final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId =
                    CsObjectRecordName.fromString(store.getValue(Values.DEUTSCHE_TELEKOM_SIP_TRUNK_ID.getAddress()));
                if (deutscheTelekomSipTrunkId.isPresent())
                {
                    builder.setDeutscheTelekomSipTrunkId(deutscheTelekomSipTrunkId.get());
                }
            }
            {
                // Boolean read; only a present value reaches the setter.
                final PbOptional<Boolean> createNewNetworkController =
                    store.getValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
                if (createNewNetworkController.isPresent())
                {
                    builder.setCreateNewNetworkController(createNewNetworkController.get());
                }
            }
            {
                // String values need no conversion and go straight to the setter.
                final PbOptional<String> networkControllerDisplayName =
                    store.getValue(Values.NETWORK_CONTROLLER_DISPLAY_NAME.getAddress());
                if (networkControllerDisplayName.isPresent())
                {
                    builder.setNetworkControllerDisplayName(networkControllerDisplayName.get());
                }
            }
            {
                // Presence is tested on the raw string first. The value from fromString then goes
                // straight to the setter without a second presence check, unlike the record-name
                // blocks.
                final PbOptional<String> networkControllerInterface =
                    store.getValue(Values.NETWORK_CONTROLLER_INTERFACE.getAddress());
                if (networkControllerInterface.isPresent())
                {
                    builder.setNetworkControllerInterface(InInterfaceIdentifierFilter.fromString(networkControllerInterface));
                }
            }
            {
                // Same pattern as the interface block, using InAddressVersionFilter.fromString.
                final PbOptional<String> networkControllerIpVersion =
                    store.getValue(Values.NETWORK_CONTROLLER_IP_VERSION.getAddress());
                if (networkControllerIpVersion.isPresent())
                {
                    builder.setNetworkControllerIpVersion(InAddressVersionFilter.fromString(networkControllerIpVersion));
                }
            }
            {
                // Same pattern, using InAddressFilter.fromString.
                final PbOptional<String> networkControllerIpAddress =
                    store.getValue(Values.NETWORK_CONTROLLER_IP_ADDRESS.getAddress());
                if (networkControllerIpAddress.isPresent())
                {
                    builder.setNetworkControllerIpAddress(InAddressFilter.fromString(networkControllerIpAddress));
                }
            }
            {
                // Boolean read with getValueBool.
                final PbOptional<Boolean> enableReverseDnsLookup =
                    store.getValueBool(Values.ENABLE_REVERSE_DNS_LOOKUP.getAddress());
                if (enableReverseDnsLookup.isPresent())
                {
                    builder.setEnableReverseDnsLookup(enableReverseDnsLookup.get());
                }
            }
            {
                // Uses the record-name conversion shared with both trunk fields.
                final PbOptional<CsObjectRecordName> networkControllerId =
                    CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_ID.getAddress()));
                if (networkControllerId.isPresent())
                {
                    builder.setNetworkControllerId(networkControllerId.get());
                }
            }
            {
                // fromInt also receives an optional; an absent value stays empty through the
                // conversion.
                final PbOptional<SipsnPort> udpTcpPort =
                    SipsnPort.fromInt(store.getValueInt(Values.UDP_TCP_PORT.getAddress()));
                if (udpTcpPort.isPresent())
                {
                    builder.setUdpTcpPort(udpTcpPort.get());
                }
            }
            {
                // The TLS port uses the same int-to-port conversion as udpTcpPort.
                final PbOptional<SipsnPort> tlsPort =
                    SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
                if (tlsPort.isPresent())
                {
                    builder.setTlsPort(tlsPort.get());
                }
            }
            {
                // A present sub-store means a port range was written, and
                // AnfeIpcxUdpPortRange.restore rebuilds it.
                final PbOptional<PbStore> udpPortRangeStore =
                    store.getStore(Stores.UDP_PORT_RANGE.getAddress());
                if (udpPortRangeStore.isPresent())
                {
                    builder.setUdpPortRange(AnfeIpcxUdpPortRange.restore(udpPortRangeStore.get()));
                }
            }
            {
                // The TCP range is rebuilt the same way with AnfeIpcxTcpPortRange.restore.
                final PbOptional<PbStore> tcpPortRangeStore =
                    store.getStore(Stores.TCP_PORT_RANGE.getAddress());
                if (tcpPortRangeStore.isPresent())
                {
                    builder.setTcpPortRange(AnfeIpcxTcpPortRange.restore(tcpPortRangeStore.get()));
                }
            }
            {
                // Boolean read; an absent key leaves the NAT flag empty.
                final PbOptional<Boolean> activateNatTraversal =
                    store.getValueBool(Values.ACTIVATE_NAT_TRAVERSAL.getAddress());
                if (activateNatTraversal.isPresent())
                {
                    builder.setActivateNatTraversal(activateNatTraversal.get());
                }
            }
            {
                // Optional-in conversion: an absent key gives an empty host, so the setter is
                // skipped.
                final PbOptional<InMapStaticOptionsHost> externalHost =
                    InMapStaticOptionsHost.fromString(store.getValue(Values.EXTERNAL_HOST.getAddress()));
                if (externalHost.isPresent())
                {
                    builder.setExternalHost(externalHost.get());
                }
            }
            {
                // Boolean read with getValueBool.
                final PbOptional<Boolean> natDeviceHasFixedPortMapping =
                    store.getValueBool(Values.NAT_DEVICE_HAS_FIXED_PORT_MAPPING.getAddress());
                if (natDeviceHasFixedPortMapping.isPresent())
                {
                    builder.setNatDeviceHasFixedPortMapping(natDeviceHasFixedPortMapping.get());
                }
            }
            {
                // The fixed ports use SipsnPort.fromInt like the non-fixed ones, under their own
                // keys.
                final PbOptional<SipsnPort> fixedUdpTcpPort =
                    SipsnPort.fromInt(store.getValueInt(Values.FIXED_UDP_TCP_PORT.getAddress()));
                if (fixedUdpTcpPort.isPresent())
                {
                    builder.setFixedUdpTcpPort(fixedUdpTcpPort.get());
                }
            }
            {
                // The fixed TLS port is converted the same way as fixedUdpTcpPort.
                final PbOptional<SipsnPort> fixedTlsPort =
                    SipsnPort.fromInt(store.getValueInt(Values.FIXED_TLS_PORT.getAddress()));
                if (fixedTlsPort.isPresent())
                {
                    builder.setFixedTlsPort(fixedTlsPort.get());
                }
            }
            {
                final PbOptional<UdpPort> fixedUdpPortRangeStart =
                    UdpPort.fromInt(store.getValueInt(Values.FIXED_UDP_PORT_RANGE_START.getAddress()));
                if (fixedUdpPortRangeStart.isPresent())
                {
                    builder.setFixedUdpPortRangeStart(fixedUdpPortRangeStart.get());
                }
            }
            {
                // getValueInt matches the setValueInt that store uses for this key, and
                // TcpPort.fromInt converts the optional int.
                final PbOptional<TcpPort> fixedTcpPortRangeStart =
                    TcpPort.fromInt(store.getValueInt(Values.FIXED_TCP_PORT_RANGE_START.getAddress()));
                if (fixedTcpPortRangeStart.isPresent())
                {
                    builder.setFixedTcpPortRangeStart(fixedTcpPortRangeStart.get());
                }
            }
            {
                // Boolean read with getValueBool.
                final PbOptional<Boolean> nodeViaSipTrunking =
                    store.getValueBool(Values.NODE_VIA_SIP_TRUNKING.getAddress());
                if (nodeViaSipTrunking.isPresent())
                {
                    builder.setNodeViaSipTrunking(nodeViaSipTrunking.get());
                }
            }
            {
                // restore here receives only the sub-store, with no options argument.
                final PbOptional<PbStore> remoteSipDomainStore =
                    store.getStore(Stores.REMOTE_SIP_DOMAIN.getAddress());
                if (remoteSipDomainStore.isPresent())
                {
                    builder.setRemoteSipDomain(AnfeIpcxAddNodeSipDomainOptions .restore(remoteSipDomainStore.get()));
                }
            }
            {
                // Host parsed from text; an absent key leaves localSipDomain empty.
                final PbOptional<SipsnHost> localSipDomain =
                    SipsnHost.fromString(store.getValue(Values.LOCAL_SIP_DOMAIN.getAddress()));
                if (localSipDomain.isPresent())
                {
                    builder.setLocalSipDomain(localSipDomain.get());
                }
            }
            {
                // Boolean read with getValueBool.
                final PbOptional<Boolean> activateClientAuthentication =
                    store.getValueBool(Values.ACTIVATE_CLIENT_AUTHENTICATION.getAddress());
                if (activateClientAuthentication.isPresent())
                {
                    builder.setActivateClientAuthentication(activateClientAuthentication.get());
                }
            }
            {
                // The credentials are restored from their own sub-store.
                final PbOptional<PbStore> credentialsStore =
                    store.getStore(Stores.CREDENTIALS.getAddress());
                if (credentialsStore.isPresent())
                {
                    builder.setCredentials(AnfeIpcxSipauthCredentials.restore(credentialsStore.get()));
                }
            }
            {
                // IRI parsing is shared by the registrar key and both proxy keys.
                final PbOptional<SipsnIri> registrarUri =
                    SipsnIri.fromString(store.getValue(Values.REGISTRAR_URI.getAddress()));
                if (registrarUri.isPresent())
                {
                    builder.setRegistrarUri(registrarUri.get());
                }
            }
            {
                // Kept as the raw string.
                final PbOptional<String> addressOfRecord =
                    store.getValue(Values.ADDRESS_OF_RECORD.getAddress());
                if (addressOfRecord.isPresent())
                {
                    builder.setAddressOfRecord(addressOfRecord.get());
                }
            }
            {
                // Parsed with SipsnIri.fromString, like the registrar.
                final PbOptional<SipsnIri> proxyUri =
                    SipsnIri.fromString(store.getValue(Values.PROXY_URI.getAddress()));
                if (proxyUri.isPresent())
                {
                    builder.setProxyUri(proxyUri.get());
                }
            }
            {
                // Same IRI conversion, under the primary proxy key.
                final PbOptional<SipsnIri> primaryProxyUri =
                    SipsnIri.fromString(store.getValue(Values.PRIMARY_PROXY_URI.getAddress()));
                if (primaryProxyUri.isPresent())
                {
                    builder.setPrimaryProxyUri(primaryProxyUri.get());
                }
            }
            {
                // Boolean read; independent of the two asserted URI values that follow.
                final PbOptional<Boolean> defineAssertedUri =
                    store.getValueBool(Values.DEFINE_ASSERTED_URI.getAddress());
                if (defineAssertedUri.isPresent())
                {
                    builder.setDefineAssertedUri(defineAssertedUri.get());
                }
            }
            {
                // Raw string, with no parsing.
                final PbOptional<String> assertedUri =
                    store.getValue(Values.ASSERTED_URI.getAddress());
                if (assertedUri.isPresent())
                {
                    builder.setAssertedUri(assertedUri.get());
                }
            }
            {
                // Host parsing with SipsnHost.fromString.
                final PbOptional<SipsnHost> assertedUriHost =
                    SipsnHost.fromString(store.getValue(Values.ASSERTED_URI_HOST.getAddress()));
                if (assertedUriHost.isPresent())
                {
                    builder.setAssertedUriHost(assertedUriHost.get());
                }
            }
            {
                // Whitelist flags are each read separately, so any subset of them can come back
                // present.
                final PbOptional<Boolean> useNetworkPeerWhitelist =
                    store.getValueBool(Values.USE_NETWORK_PEER_WHITELIST.getAddress());
                if (useNetworkPeerWhitelist.isPresent())
                {
                    builder.setUseNetworkPeerWhitelist(useNetworkPeerWhitelist.get());
                }
            }
            {
                final PbOptional<Boolean> includeRemoteSipDomainInWhitelist =
                    store.getValueBool(Values.INCLUDE_REMOTE_SIP_DOMAIN_IN_WHITELIST.getAddress());
                if (includeRemoteSipDomainInWhitelist.isPresent())
                {
                    builder.setIncludeRemoteSipDomainInWhitelist(includeRemoteSipDomainInWhitelist.get());
                }
            }
            {
                final PbOptional<Boolean> includeSipRegistrarInWhitelist =
                    store.getValueBool(Values.INCLUDE_SIP_REGISTRAR_IN_WHITELIST.getAddress());
                if (includeSipRegistrarInWhitelist.isPresent())
                {
                    builder.setIncludeSipRegistrarInWhitelist(includeSipRegistrarInWhitelist.get());
                }
            }
            {
                final PbOptional<Boolean> includeProxyInWhitelist =
                    store.getValueBool(Values.INCLUDE_PROXY_IN_WHITELIST.getAddress());
                if (includeProxyInWhitelist.isPresent())
                {
                    builder.setIncludeProxyInWhitelist(includeProxyInWhitelist.get());
                }
            }
            {
                // A present sub-store is rebuilt by AnfeIpcxInFilterEntryList.restore.
                final PbOptional<PbStore> networkPeerWhitelistStore =
                    store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
                if (networkPeerWhitelistStore.isPresent())
                {
                    builder.setNetworkPeerWhitelist(AnfeIpcxInFilterEntryList.restore(networkPeerWhitelistStore.get()));
                }
            }
            {
                final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp =
                    store.getValueBool(Values.ALLOW_ONLY_NEGOTIATED_PEERS_FOR_RTP_RTCP.getAddress());
                if (allowOnlyNegotiatedPeersForRtpRtcp.isPresent())
                {
                    builder.setAllowOnlyNegotiatedPeersForRtpRtcp(allowOnlyNegotiatedPeersForRtpRtcp.get());
                }
            }
            {
                // Both rule lists go through AnfeIpcxTelRewriteList.restore; only the key decides
                // which field receives the result.
                final PbOptional<PbStore> incomingDialStringRewriteRulesStore =
                    store.getStore(Stores.INCOMING_DIAL_STRING_REWRITE_RULES.getAddress());
                if (incomingDialStringRewriteRulesStore.isPresent())
                {
                    builder.setIncomingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(incomingDialStringRewriteRulesStore.get()));
                }
            }
            {
                final PbOptional<PbStore> outgoingDialStringRewriteRulesStore =
                    store.getStore(Stores.OUTGOING_DIAL_STRING_REWRITE_RULES.getAddress());
                if (outgoingDialStringRewriteRulesStore.isPresent())
                {
                    builder.setOutgoingDialStringRewriteRules(AnfeIpcxTelRewriteList.restore(outgoingDialStringRewriteRulesStore.get()));
                }
            }
            {
                // An absent region key gives fromString an empty optional, so the region field
                // stays empty.
                final PbOptional<AnfeIpcxRegion> region =
                    AnfeIpcxRegion.fromString(store.getValue(Values.REGION.getAddress()));
                if (region.isPresent())
                {
                    builder.setRegion(region.get());
                }
            }
            {
                // The first trunk group is rebuilt from its own sub-store.
                final PbOptional<PbStore> telstra1thTrunkGroupStore =
                    store.getStore(Stores.TELSTRA1TH_TRUNK_GROUP.getAddress());
                if (telstra1thTrunkGroupStore.isPresent())
                {
                    builder.setTelstra1thTrunkGroup(AnfeIpcxTelstraTrunkGroupTemplate.restore(telstra1thTrunkGroupStore.get()));
                }
            }
            {
                // The second trunk group uses the same restore method under its own key.
                final PbOptional<PbStore> telstra2ndTrunkGroupStore =
                    store
                        .getStore(Stores.TELSTRA2ND_TRUNK_GROUP.getAddress());
                if (telstra2ndTrunkGroupStore
                    .isPresent())
                {
                    builder.setTelstra2ndTrunkGroup(
                        AnfeIpcxTelstraTrunkGroupTemplate.restore(
                            telstra2ndTrunkGroupStore.get()));
                }
            }
            {
                // The routing-domain set is rebuilt by CsObjectRecordNameSet.restore.
                final PbOptional<PbStore> routingDomainsStore =
                    store.getStore(Stores.ROUTING_DOMAINS.getAddress());
                if (routingDomainsStore.isPresent())
                {
                    builder.setRoutingDomains(CsObjectRecordNameSet.restore(routingDomainsStore.get()));
                }
            }
            {
                // displayName is the last key read, matching its last place in store.
                final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (displayName.isPresent())
                {
                    builder.setDisplayName(displayName.get());
                }
            }
            // Returned unbuilt, so callers of this restore can still change values before build;
            // the template's own static restore builds at once.
            return builder;
        }

        /**
         * The builder fields mirror the template's fields one for one but are not final, so each
         * setter can replace its optional.
         */
        private PbOptional<String> id;
        private PbOptional<AnfeIpcxTelMatchExtensionRange> deutscheTelekomNumberExtensionRange;
        private PbOptional<Boolean> createNewDeutscheTelekomSipTrunk;
        private PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName;
        private PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId;
        private PbOptional<Boolean> createNewNetworkController;
        private PbOptional<String> networkControllerDisplayName;
        private PbOptional<InInterfaceIdentifierFilter> networkControllerInterface;
        private PbOptional<InAddressVersionFilter> networkControllerIpVersion;
        private PbOptional<InAddressFilter> networkControllerIpAddress;
        private PbOptional<Boolean> enableReverseDnsLookup;
        private PbOptional<CsObjectRecordName> networkControllerId;
        private PbOptional<SipsnPort> udpTcpPort;
        private PbOptional<SipsnPort> tlsPort;
        private PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
        private PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
        private PbOptional<Boolean> activateNatTraversal;
        private PbOptional<InMapStaticOptionsHost> externalHost;
        private PbOptional<Boolean> natDeviceHasFixedPortMapping;
        private PbOptional<SipsnPort> fixedUdpTcpPort;
        private PbOptional<SipsnPort> fixedTlsPort;
        private PbOptional<UdpPort> fixedUdpPortRangeStart;
        private PbOptional<TcpPort> fixedTcpPortRangeStart;
        private PbOptional<Boolean> nodeViaSipTrunking;
        private PbOptional<AnfeIpcxAddNodeSipDomainOptions > remoteSipDomain;
        private PbOptional<SipsnHost> localSipDomain;
        private PbOptional<Boolean> activateClientAuthentication;
        private PbOptional<AnfeIpcxSipauthCredentials> credentials;
        private PbOptional<SipsnIri> registrarUri;
        private PbOptional<String> addressOfRecord;
        private PbOptional<SipsnIri> proxyUri;
        private PbOptional<SipsnIri> primaryProxyUri;
        private PbOptional<Boolean> defineAssertedUri;
        private PbOptional<String> assertedUri;
        private PbOptional<SipsnHost> assertedUriHost;
        private PbOptional<Boolean> useNetworkPeerWhitelist;
        private PbOptional<Boolean> includeRemoteSipDomainInWhitelist;
        private PbOptional<Boolean> includeSipRegistrarInWhitelist;
        private PbOptional<Boolean> includeProxyInWhitelist;
        private PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist;
        private PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp;
        private PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules;
        private PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules;
        private PbOptional<AnfeIpcxRegion> region;
        private PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra1thTrunkGroup;
        private PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra2ndTrunkGroup;
        private PbOptional<CsObjectRecordNameSet> routingDomains;
        private PbOptional<String> displayName;

        /**
         * Every field starts empty rather than null. hashCode, equals and store call methods on
         * each field without null checks, so this must be kept.
         */
        private Builder()
        {
            // Using PbOptional.empty() instead of the default null keeps every builder getter
            // returning a non-null optional as well.
            this.id = PbOptional.empty();
            this.deutscheTelekomNumberExtensionRange = PbOptional.empty();
            this.createNewDeutscheTelekomSipTrunk = PbOptional.empty();
            this.deutscheTelekomSipTrunkName = PbOptional.empty();
            this.deutscheTelekomSipTrunkId = PbOptional.empty();
            this.createNewNetworkController = PbOptional.empty();
            this.networkControllerDisplayName = PbOptional.empty();
            this.networkControllerInterface = PbOptional.empty();
            this.networkControllerIpVersion = PbOptional.empty();
            this.networkControllerIpAddress = PbOptional.empty();
            this.enableReverseDnsLookup = PbOptional.empty();
            this.networkControllerId = PbOptional.empty();
            this.udpTcpPort = PbOptional.empty();
            this.tlsPort = PbOptional.empty();
            this.udpPortRange = PbOptional.empty();
            this.tcpPortRange = PbOptional.empty();
            this.activateNatTraversal = PbOptional.empty();
            this.externalHost = PbOptional.empty();
            this.natDeviceHasFixedPortMapping = PbOptional.empty();
            this.fixedUdpTcpPort = PbOptional.empty();
            this.fixedTlsPort = PbOptional.empty();
            this.fixedUdpPortRangeStart = PbOptional.empty();
            this.fixedTcpPortRangeStart = PbOptional.empty();
            this.nodeViaSipTrunking = PbOptional.empty();
            this.remoteSipDomain = PbOptional.empty();
            this.localSipDomain = PbOptional.empty();
            this.activateClientAuthentication = PbOptional.empty();
            this.credentials = PbOptional.empty();
            this.registrarUri = PbOptional.empty();
            this.addressOfRecord = PbOptional.empty();
            this.proxyUri = PbOptional.empty();
            this.primaryProxyUri = PbOptional.empty();
            this.defineAssertedUri = PbOptional.empty();
            this.assertedUri = PbOptional.empty();
            this.assertedUriHost = PbOptional.empty();
            this.useNetworkPeerWhitelist = PbOptional.empty();
            this.includeRemoteSipDomainInWhitelist = PbOptional.empty();
            this.includeSipRegistrarInWhitelist = PbOptional.empty();
            this.includeProxyInWhitelist = PbOptional.empty();
            this.networkPeerWhitelist = PbOptional.empty();
            this.allowOnlyNegotiatedPeersForRtpRtcp = PbOptional.empty();
            this.incomingDialStringRewriteRules = PbOptional.empty();
            this.outgoingDialStringRewriteRules = PbOptional.empty();
            this.region = PbOptional.empty();
            this.telstra1thTrunkGroup = PbOptional.empty();
            this.telstra2ndTrunkGroup = PbOptional.empty();
            this.routingDomains = PbOptional.empty();
            this.displayName = PbOptional.empty();
        }

        /**
         * Shares the source's optionals rather than copying them, which assumes they do not
         * change.
         */
        private Builder(
            final AnfeIpcxProviderTemplate source)
        {
            // Rejects a null source before any field is read.
            PbArguments.checkNotNull(source, "source");
            // Each optional is copied by reference. The builder's setters later replace these
            // references without affecting the source template.
            this.id = source.id;
            this.deutscheTelekomNumberExtensionRange = source.deutscheTelekomNumberExtensionRange;
            this.createNewDeutscheTelekomSipTrunk = source.createNewDeutscheTelekomSipTrunk;
            this.deutscheTelekomSipTrunkName = source.deutscheTelekomSipTrunkName;
            this.deutscheTelekomSipTrunkId = source.deutscheTelekomSipTrunkId;
            this.createNewNetworkController = source.createNewNetworkController;
            this.networkControllerDisplayName = source.networkControllerDisplayName;
            this.networkControllerInterface = source.networkControllerInterface;
            this.networkControllerIpVersion = source.networkControllerIpVersion;
            this.networkControllerIpAddress = source.networkControllerIpAddress;
            this.enableReverseDnsLookup = source.enableReverseDnsLookup;
            this.networkControllerId = source.networkControllerId;
            this.udpTcpPort = source.udpTcpPort;
            this.tlsPort = source.tlsPort;
            this.udpPortRange = source.udpPortRange;
            this.tcpPortRange = source.tcpPortRange;
            this.activateNatTraversal = source.activateNatTraversal;
            this.externalHost = source.externalHost;
            this.natDeviceHasFixedPortMapping = source.natDeviceHasFixedPortMapping;
            this.fixedUdpTcpPort = source.fixedUdpTcpPort;
            this.fixedTlsPort = source.fixedTlsPort;
            this.fixedUdpPortRangeStart = source.fixedUdpPortRangeStart;
            this.fixedTcpPortRangeStart = source.fixedTcpPortRangeStart;
            this.nodeViaSipTrunking = source.nodeViaSipTrunking;
            this.remoteSipDomain = source.remoteSipDomain;
            this.localSipDomain = source.localSipDomain;
            this.activateClientAuthentication = source.activateClientAuthentication;
            this.credentials = source.credentials;
            this.registrarUri = source.registrarUri;
            this.addressOfRecord = source.addressOfRecord;
            this.proxyUri = source.proxyUri;
            this.primaryProxyUri = source.primaryProxyUri;
            this.defineAssertedUri = source.defineAssertedUri;
            this.assertedUri = source.assertedUri;
            this.assertedUriHost = source.assertedUriHost;
            this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
            this.includeRemoteSipDomainInWhitelist = source.includeRemoteSipDomainInWhitelist;
            this.includeSipRegistrarInWhitelist = source.includeSipRegistrarInWhitelist;
            this.includeProxyInWhitelist = source.includeProxyInWhitelist;
            this.networkPeerWhitelist = source.networkPeerWhitelist;
            this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
            this.incomingDialStringRewriteRules = source.incomingDialStringRewriteRules;
            this.outgoingDialStringRewriteRules = source.outgoingDialStringRewriteRules;
            this.region = source.region;
            this.telstra1thTrunkGroup = source.telstra1thTrunkGroup;
            this.telstra2ndTrunkGroup = source.telstra2ndTrunkGroup;
            this.routingDomains = source.routingDomains;
            this.displayName = source.displayName;
        }

        /**
         * The builder's getters return the current optional, which a later setter call may
         * replace.
         */
        public PbOptional<String> getId()
        {
            return this.id;
        }

        /**
         * Takes an optional so that a caller can clear the field by passing PbOptional.empty();
         * null is rejected.
         */
        public Builder setId(
            final PbOptional<String> id)
        {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        /**
         * Convenience form that wraps the value. Passing null fails, or yields an empty field,
         * depending on how PbOptional.of treats null.
         */
        public Builder setId(
            final String id)
        {
            return this.setId(PbOptional.of(id));
        }

        public PbOptional<AnfeIpcxTelMatchExtensionRange> getDeutscheTelekomNumberExtensionRange()
        {
            return this.deutscheTelekomNumberExtensionRange;
        }

        /**
         * Validates and stores the optional in one place; the value overload below delegates here,
         * so the null check is shared.
         */
        public Builder setDeutscheTelekomNumberExtensionRange(
            final PbOptional<AnfeIpcxTelMatchExtensionRange> deutscheTelekomNumberExtensionRange)
        {
            PbArguments.checkNotNull(deutscheTelekomNumberExtensionRange, "deutscheTelekomNumberExtensionRange");
            this.deutscheTelekomNumberExtensionRange = deutscheTelekomNumberExtensionRange;
            return this;
        }

        /**
         * Wraps the range with PbOptional.of and delegates to the optional overload.
         */
        public Builder setDeutscheTelekomNumberExtensionRange(
            final AnfeIpcxTelMatchExtensionRange deutscheTelekomNumberExtensionRange)
        {
            return this.setDeutscheTelekomNumberExtensionRange(PbOptional.of(deutscheTelekomNumberExtensionRange));
        }

        public PbOptional<Boolean> getCreateNewDeutscheTelekomSipTrunk()
        {
            return this.createNewDeutscheTelekomSipTrunk;
        }

        public Builder setCreateNewDeutscheTelekomSipTrunk(
            final PbOptional<Boolean> createNewDeutscheTelekomSipTrunk)
        {
            PbArguments.checkNotNull(createNewDeutscheTelekomSipTrunk, "createNewDeutscheTelekomSipTrunk");
            this.createNewDeutscheTelekomSipTrunk = createNewDeutscheTelekomSipTrunk;
            return this;
        }

        /**
         * A primitive argument such as true is boxed to Boolean and picks this overload. A bare
         * null literal does not compile, because both overloads accept it and neither is more
         * specific.
         */
        public Builder setCreateNewDeutscheTelekomSipTrunk(
            final Boolean createNewDeutscheTelekomSipTrunk)
        {
            return this.setCreateNewDeutscheTelekomSipTrunk(PbOptional.of(createNewDeutscheTelekomSipTrunk));
        }

        public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkName()
        {
            return this.deutscheTelekomSipTrunkName;
        }

        /**
         * Passing PbOptional.empty() clears the trunk name, which store then leaves out.
         */
        public Builder setDeutscheTelekomSipTrunkName(
            final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkName)
        {
            PbArguments.checkNotNull(deutscheTelekomSipTrunkName, "deutscheTelekomSipTrunkName");
            this.deutscheTelekomSipTrunkName = deutscheTelekomSipTrunkName;
            return this;
        }

        public Builder setDeutscheTelekomSipTrunkName(
            final CsObjectRecordName deutscheTelekomSipTrunkName)
        {
            return this.setDeutscheTelekomSipTrunkName(PbOptional.of(deutscheTelekomSipTrunkName));
        }

        public PbOptional<CsObjectRecordName> getDeutscheTelekomSipTrunkId()
        {
            return this.deutscheTelekomSipTrunkId;
        }

        public Builder setDeutscheTelekomSipTrunkId(
            final PbOptional<CsObjectRecordName> deutscheTelekomSipTrunkId)
        {
            PbArguments.checkNotNull(deutscheTelekomSipTrunkId, "deutscheTelekomSipTrunkId");
            this.deutscheTelekomSipTrunkId = deutscheTelekomSipTrunkId;
            return this;
        }

        public Builder setDeutscheTelekomSipTrunkId(
            final CsObjectRecordName deutscheTelekomSipTrunkId)
        {
            return this.setDeutscheTelekomSipTrunkId(PbOptional.of(deutscheTelekomSipTrunkId));
        }

        public PbOptional<Boolean> getCreateNewNetworkController()
        {
            return this.createNewNetworkController;
        }

        /**
         * Stores a present or empty flag; an empty one means store writes no key for it.
         */
        public Builder setCreateNewNetworkController(
            final PbOptional<Boolean> createNewNetworkController)
        {
            PbArguments.checkNotNull(createNewNetworkController, "createNewNetworkController");
            this.createNewNetworkController = createNewNetworkController;
            return this;
        }

        public Builder setCreateNewNetworkController(
            final Boolean createNewNetworkController)
        {
            return this.setCreateNewNetworkController(PbOptional.of(createNewNetworkController));
        }

        public PbOptional<String> getNetworkControllerDisplayName()
        {
            return this.networkControllerDisplayName;
        }

        /**
         * Clearing is done by passing PbOptional.empty(); the String overload always produces a
         * value wrapped by PbOptional.of.
         */
        public Builder setNetworkControllerDisplayName(
            final PbOptional<String> networkControllerDisplayName)
        {
            PbArguments.checkNotNull(networkControllerDisplayName, "networkControllerDisplayName");
            this.networkControllerDisplayName = networkControllerDisplayName;
            return this;
        }

        public Builder setNetworkControllerDisplayName(
            final String networkControllerDisplayName)
        {
            return this.setNetworkControllerDisplayName(PbOptional.of(networkControllerDisplayName));
        }

        public PbOptional<InInterfaceIdentifierFilter> getNetworkControllerInterface()
        {
            return this.networkControllerInterface;
        }

        /**
         * The filter is kept as given; its text form is produced only when store runs.
         */
        public Builder setNetworkControllerInterface(
            final PbOptional<InInterfaceIdentifierFilter> networkControllerInterface)
        {
            PbArguments.checkNotNull(networkControllerInterface, "networkControllerInterface");
            this.networkControllerInterface = networkControllerInterface;
            return this;
        }

        public Builder setNetworkControllerInterface(
            final InInterfaceIdentifierFilter networkControllerInterface)
        {
            return this.setNetworkControllerInterface(PbOptional.of(networkControllerInterface));
        }

        public PbOptional<InAddressVersionFilter> getNetworkControllerIpVersion()
        {
            return this.networkControllerIpVersion;
        }

        public Builder setNetworkControllerIpVersion(
            final PbOptional<InAddressVersionFilter> networkControllerIpVersion)
        {
            PbArguments.checkNotNull(networkControllerIpVersion, "networkControllerIpVersion");
            this.networkControllerIpVersion = networkControllerIpVersion;
            return this;
        }

        public Builder setNetworkControllerIpVersion(
            final InAddressVersionFilter networkControllerIpVersion)
        {
            return this.setNetworkControllerIpVersion(PbOptional.of(networkControllerIpVersion));
        }

        public PbOptional<InAddressFilter> getNetworkControllerIpAddress()
        {
            return this.networkControllerIpAddress;
        }

        /**
         * No parsing happens here; the filter's string form is produced only when store runs.
         */
        public Builder setNetworkControllerIpAddress(
            final PbOptional<InAddressFilter> networkControllerIpAddress)
        {
            PbArguments.checkNotNull(networkControllerIpAddress, "networkControllerIpAddress");
            this.networkControllerIpAddress = networkControllerIpAddress;
            return this;
        }

        public Builder setNetworkControllerIpAddress(
            final InAddressFilter networkControllerIpAddress)
        {
            return this.setNetworkControllerIpAddress(PbOptional.of(networkControllerIpAddress));
        }

        public PbOptional<Boolean> getEnableReverseDnsLookup()
        {
            return this.enableReverseDnsLookup;
        }

        public Builder setEnableReverseDnsLookup(
            final PbOptional<Boolean> enableReverseDnsLookup)
        {
            PbArguments.checkNotNull(enableReverseDnsLookup, "enableReverseDnsLookup");
            this.enableReverseDnsLookup = enableReverseDnsLookup;
            return this;
        }

        public Builder setEnableReverseDnsLookup(
            final Boolean enableReverseDnsLookup)
        {
            return this.setEnableReverseDnsLookup(PbOptional.of(enableReverseDnsLookup));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerId()
        {
            return this.networkControllerId;
        }

        /**
         * Replaces the network controller id optional and returns this builder for chaining.
         */
        public Builder setNetworkControllerId(
            final PbOptional<CsObjectRecordName> networkControllerId)
        {
            PbArguments.checkNotNull(networkControllerId, "networkControllerId");
            this.networkControllerId = networkControllerId;
            return this;
        }

        public Builder setNetworkControllerId(
            final CsObjectRecordName networkControllerId)
        {
            return this.setNetworkControllerId(PbOptional.of(networkControllerId));
        }

        public PbOptional<SipsnPort> getUdpTcpPort()
        {
            return this.udpTcpPort;
        }

        /**
         * The port object is kept as given; intValue is called only when store runs.
         */
        public Builder setUdpTcpPort(
            final PbOptional<SipsnPort> udpTcpPort)
        {
            PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
            this.udpTcpPort = udpTcpPort;
            return this;
        }

        public Builder setUdpTcpPort(
            final SipsnPort udpTcpPort)
        {
            return this.setUdpTcpPort(PbOptional.of(udpTcpPort));
        }

        public PbOptional<SipsnPort> getTlsPort()
        {
            return this.tlsPort;
        }

        public Builder setTlsPort(
            final PbOptional<SipsnPort> tlsPort)
        {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        public Builder setTlsPort(
            final SipsnPort tlsPort)
        {
            return this.setTlsPort(PbOptional.of(tlsPort));
        }

        public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange()
        {
            return this.udpPortRange;
        }

        /**
         * Stores the nested range; its sub-store is produced later by store.
         */
        public Builder setUdpPortRange(
            final PbOptional<AnfeIpcxUdpPortRange> udpPortRange)
        {
            PbArguments.checkNotNull(udpPortRange, "udpPortRange");
            this.udpPortRange = udpPortRange;
            return this;
        }

        public Builder setUdpPortRange(
            final AnfeIpcxUdpPortRange udpPortRange)
        {
            return this.setUdpPortRange(PbOptional.of(udpPortRange));
        }

        public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange()
        {
            return this.tcpPortRange;
        }

        public Builder setTcpPortRange(
            final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange)
        {
            PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
            this.tcpPortRange = tcpPortRange;
            return this;
        }

        public Builder setTcpPortRange(
            final AnfeIpcxTcpPortRange tcpPortRange)
        {
            return this.setTcpPortRange(PbOptional.of(tcpPortRange));
        }

        public PbOptional<Boolean> getActivateNatTraversal()
        {
            return this.activateNatTraversal;
        }

        public Builder setActivateNatTraversal(
            final PbOptional<Boolean> activateNatTraversal)
        {
            PbArguments.checkNotNull(activateNatTraversal, "activateNatTraversal");
            this.activateNatTraversal = activateNatTraversal;
            return this;
        }

        public Builder setActivateNatTraversal(
            final Boolean activateNatTraversal)
        {
            return this.setActivateNatTraversal(PbOptional.of(activateNatTraversal));
        }

        public PbOptional<InMapStaticOptionsHost> getExternalHost()
        {
            return this.externalHost;
        }

        /**
         * Replaces the external host optional; it is converted to text only in store.
         */
        public Builder setExternalHost(
            final PbOptional<InMapStaticOptionsHost> externalHost)
        {
            PbArguments.checkNotNull(externalHost, "externalHost");
            this.externalHost = externalHost;
            return this;
        }

        public Builder setExternalHost(
            final InMapStaticOptionsHost externalHost)
        {
            return this.setExternalHost(PbOptional.of(externalHost));
        }

        public PbOptional<Boolean> getNatDeviceHasFixedPortMapping()
        {
            return this.natDeviceHasFixedPortMapping;
        }

        public Builder setNatDeviceHasFixedPortMapping(
            final PbOptional<Boolean> natDeviceHasFixedPortMapping)
        {
            PbArguments.checkNotNull(natDeviceHasFixedPortMapping, "natDeviceHasFixedPortMapping");
            this.natDeviceHasFixedPortMapping = natDeviceHasFixedPortMapping;
            return this;
        }

        public Builder setNatDeviceHasFixedPortMapping(
            final Boolean natDeviceHasFixedPortMapping)
        {
            return this.setNatDeviceHasFixedPortMapping(PbOptional.of(natDeviceHasFixedPortMapping));
        }

        public PbOptional<SipsnPort> getFixedUdpTcpPort()
        {
            return this.fixedUdpTcpPort;
        }

        /**
         * Fixed ports are kept apart from udpTcpPort and tlsPort; each setter touches only its own
         * field.
         */
        public Builder setFixedUdpTcpPort(
            final PbOptional<SipsnPort> fixedUdpTcpPort)
        {
            PbArguments.checkNotNull(fixedUdpTcpPort, "fixedUdpTcpPort");
            this.fixedUdpTcpPort = fixedUdpTcpPort;
            return this;
        }

        public Builder setFixedUdpTcpPort(
            final SipsnPort fixedUdpTcpPort)
        {
            return this.setFixedUdpTcpPort(PbOptional.of(fixedUdpTcpPort));
        }

        public PbOptional<SipsnPort> getFixedTlsPort()
        {
            return this.fixedTlsPort;
        }

        public Builder setFixedTlsPort(
            final PbOptional<SipsnPort> fixedTlsPort)
        {
            PbArguments.checkNotNull(fixedTlsPort, "fixedTlsPort");
            this.fixedTlsPort = fixedTlsPort;
            return this;
        }

        public Builder setFixedTlsPort(
            final SipsnPort fixedTlsPort)
        {
            return this.setFixedTlsPort(PbOptional.of(fixedTlsPort));
        }

        public PbOptional<UdpPort> getFixedUdpPortRangeStart()
        {
            return this.fixedUdpPortRangeStart;
        }

        public Builder setFixedUdpPortRangeStart(
            final PbOptional<UdpPort> fixedUdpPortRangeStart)
        {
            PbArguments.checkNotNull(fixedUdpPortRangeStart, "fixedUdpPortRangeStart");
            this.fixedUdpPortRangeStart = fixedUdpPortRangeStart;
            return this;
        }

        public Builder setFixedUdpPortRangeStart(
            final UdpPort fixedUdpPortRangeStart)
        {
            return this.setFixedUdpPortRangeStart(PbOptional.of(fixedUdpPortRangeStart));
        }

        public PbOptional<TcpPort> getFixedTcpPortRangeStart()
        {
            return this.fixedTcpPortRangeStart;
        }

        /**
         * Accepts a TcpPort, a different type from the SipsnPort used by the other port setters.
         */
        public Builder setFixedTcpPortRangeStart(
            final PbOptional<TcpPort> fixedTcpPortRangeStart)
        {
            PbArguments.checkNotNull(fixedTcpPortRangeStart, "fixedTcpPortRangeStart");
            this.fixedTcpPortRangeStart = fixedTcpPortRangeStart;
            return this;
        }

        public Builder setFixedTcpPortRangeStart(
            final TcpPort fixedTcpPortRangeStart)
        {
            return this.setFixedTcpPortRangeStart(PbOptional.of(fixedTcpPortRangeStart));
        }

        public PbOptional<Boolean> getNodeViaSipTrunking()
        {
            return this.nodeViaSipTrunking;
        }

        public Builder setNodeViaSipTrunking(
            final PbOptional<Boolean> nodeViaSipTrunking)
        {
            PbArguments.checkNotNull(nodeViaSipTrunking, "nodeViaSipTrunking");
            this.nodeViaSipTrunking = nodeViaSipTrunking;
            return this;
        }

        public Builder setNodeViaSipTrunking(
            final Boolean nodeViaSipTrunking)
        {
            return this.setNodeViaSipTrunking(PbOptional.of(nodeViaSipTrunking));
        }

        public PbOptional<AnfeIpcxAddNodeSipDomainOptions > getRemoteSipDomain()
        {
            return this.remoteSipDomain;
        }

        /**
         * The nested options object stored here is later serialised with the caller's
         * PbStoreOptions.
         */
        public Builder setRemoteSipDomain(
            final PbOptional<AnfeIpcxAddNodeSipDomainOptions > remoteSipDomain)
        {
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
            this.remoteSipDomain = remoteSipDomain;
            return this;
        }

        public Builder setRemoteSipDomain(
            final AnfeIpcxAddNodeSipDomainOptions  remoteSipDomain)
        {
            return this.setRemoteSipDomain(PbOptional.of(remoteSipDomain));
        }

        public PbOptional<SipsnHost> getLocalSipDomain()
        {
            return this.localSipDomain;
        }

        public Builder setLocalSipDomain(
            final PbOptional<SipsnHost> localSipDomain)
        {
            PbArguments.checkNotNull(localSipDomain, "localSipDomain");
            this.localSipDomain = localSipDomain;
            return this;
        }

        public Builder setLocalSipDomain(
            final SipsnHost localSipDomain)
        {
            return this.setLocalSipDomain(PbOptional.of(localSipDomain));
        }

        public PbOptional<Boolean> getActivateClientAuthentication()
        {
            return this.activateClientAuthentication;
        }

        public Builder setActivateClientAuthentication(
            final PbOptional<Boolean> activateClientAuthentication)
        {
            PbArguments.checkNotNull(activateClientAuthentication, "activateClientAuthentication");
            this.activateClientAuthentication = activateClientAuthentication;
            return this;
        }

        public Builder setActivateClientAuthentication(
            final Boolean activateClientAuthentication)
        {
            return this.setActivateClientAuthentication(PbOptional.of(activateClientAuthentication));
        }

        public PbOptional<AnfeIpcxSipauthCredentials> getCredentials()
        {
            return this.credentials;
        }

        /**
         * The credentials object is kept by reference and serialised only when store runs.
         */
        public Builder setCredentials(
            final PbOptional<AnfeIpcxSipauthCredentials> credentials)
        {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public Builder setCredentials(
            final AnfeIpcxSipauthCredentials credentials)
        {
            return this.setCredentials(PbOptional.of(credentials));
        }

        public PbOptional<SipsnIri> getRegistrarUri()
        {
            return this.registrarUri;
        }

        /**
         * The registrar IRI is kept as given and converted to text only when store runs.
         */
        public Builder setRegistrarUri(
            final PbOptional<SipsnIri> registrarUri)
        {
            PbArguments.checkNotNull(registrarUri, "registrarUri");
            this.registrarUri = registrarUri;
            return this;
        }

        public Builder setRegistrarUri(
            final SipsnIri registrarUri)
        {
            return this.setRegistrarUri(PbOptional.of(registrarUri));
        }

        public PbOptional<String> getAddressOfRecord()
        {
            return this.addressOfRecord;
        }

        /**
         * The address of record is stored as a plain string; no SIP parsing happens here or in
         * store.
         */
        public Builder setAddressOfRecord(
            final PbOptional<String> addressOfRecord)
        {
            PbArguments.checkNotNull(addressOfRecord, "addressOfRecord");
            this.addressOfRecord = addressOfRecord;
            return this;
        }

        public Builder setAddressOfRecord(
            final String addressOfRecord)
        {
            return this.setAddressOfRecord(PbOptional.of(addressOfRecord));
        }

        public PbOptional<SipsnIri> getProxyUri()
        {
            return this.proxyUri;
        }

        public Builder setProxyUri(
            final PbOptional<SipsnIri> proxyUri)
        {
            PbArguments.checkNotNull(proxyUri, "proxyUri");
            this.proxyUri = proxyUri;
            return this;
        }

        public Builder setProxyUri(
            final SipsnIri proxyUri)
        {
            return this.setProxyUri(PbOptional.of(proxyUri));
        }

        public PbOptional<SipsnIri> getPrimaryProxyUri()
        {
            return this.primaryProxyUri;
        }

        public Builder setPrimaryProxyUri(
            final PbOptional<SipsnIri> primaryProxyUri)
        {
            PbArguments.checkNotNull(primaryProxyUri, "primaryProxyUri");
            this.primaryProxyUri = primaryProxyUri;
            return this;
        }

        public Builder setPrimaryProxyUri(
            final SipsnIri primaryProxyUri)
        {
            return this.setPrimaryProxyUri(PbOptional.of(primaryProxyUri));
        }

        public PbOptional<Boolean> getDefineAssertedUri()
        {
            return this.defineAssertedUri;
        }

        /**
         * Setting this flag does not change assertedUri or assertedUriHost.
         */
        public Builder setDefineAssertedUri(
            final PbOptional<Boolean> defineAssertedUri)
        {
            PbArguments.checkNotNull(defineAssertedUri, "defineAssertedUri");
            this.defineAssertedUri = defineAssertedUri;
            return this;
        }

        public Builder setDefineAssertedUri(
            final Boolean defineAssertedUri)
        {
            return this.setDefineAssertedUri(PbOptional.of(defineAssertedUri));
        }

        public PbOptional<String> getAssertedUri()
        {
            return this.assertedUri;
        }

        /**
         * Raw string; unlike assertedUriHost it is never parsed.
         */
        public Builder setAssertedUri(
            final PbOptional<String> assertedUri)
        {
            PbArguments.checkNotNull(assertedUri, "assertedUri");
            this.assertedUri = assertedUri;
            return this;
        }

        public Builder setAssertedUri(
            final String assertedUri)
        {
            return this.setAssertedUri(PbOptional.of(assertedUri));
        }

        public PbOptional<SipsnHost> getAssertedUriHost()
        {
            return this.assertedUriHost;
        }

        public Builder setAssertedUriHost(
            final PbOptional<SipsnHost> assertedUriHost)
        {
            PbArguments.checkNotNull(assertedUriHost, "assertedUriHost");
            this.assertedUriHost = assertedUriHost;
            return this;
        }

        public Builder setAssertedUriHost(
            final SipsnHost assertedUriHost)
        {
            return this.setAssertedUriHost(PbOptional.of(assertedUriHost));
        }

        public PbOptional<Boolean> getUseNetworkPeerWhitelist()
        {
            return this.useNetworkPeerWhitelist;
        }

        /**
         * Whitelist flags are independent; setting one leaves the others unchanged.
         */
        public Builder setUseNetworkPeerWhitelist(
            final PbOptional<Boolean> useNetworkPeerWhitelist)
        {
            PbArguments.checkNotNull(useNetworkPeerWhitelist, "useNetworkPeerWhitelist");
            this.useNetworkPeerWhitelist = useNetworkPeerWhitelist;
            return this;
        }

        public Builder setUseNetworkPeerWhitelist(
            final Boolean useNetworkPeerWhitelist)
        {
            return this.setUseNetworkPeerWhitelist(PbOptional.of(useNetworkPeerWhitelist));
        }

        public PbOptional<Boolean> getIncludeRemoteSipDomainInWhitelist()
        {
            return this.includeRemoteSipDomainInWhitelist;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(
            final PbOptional<Boolean> includeRemoteSipDomainInWhitelist)
        {
            PbArguments.checkNotNull(includeRemoteSipDomainInWhitelist, "includeRemoteSipDomainInWhitelist");
            this.includeRemoteSipDomainInWhitelist = includeRemoteSipDomainInWhitelist;
            return this;
        }

        public Builder setIncludeRemoteSipDomainInWhitelist(
            final Boolean includeRemoteSipDomainInWhitelist)
        {
            return this.setIncludeRemoteSipDomainInWhitelist(PbOptional.of(includeRemoteSipDomainInWhitelist));
        }

        public PbOptional<Boolean> getIncludeSipRegistrarInWhitelist()
        {
            return this.includeSipRegistrarInWhitelist;
        }

        public Builder setIncludeSipRegistrarInWhitelist(
            final PbOptional<Boolean> includeSipRegistrarInWhitelist)
        {
            PbArguments.checkNotNull(includeSipRegistrarInWhitelist, "includeSipRegistrarInWhitelist");
            this.includeSipRegistrarInWhitelist = includeSipRegistrarInWhitelist;
            return this;
        }

        public Builder setIncludeSipRegistrarInWhitelist(
            final Boolean includeSipRegistrarInWhitelist)
        {
            return this.setIncludeSipRegistrarInWhitelist(PbOptional.of(includeSipRegistrarInWhitelist));
        }

        public PbOptional<Boolean> getIncludeProxyInWhitelist()
        {
            return this.includeProxyInWhitelist;
        }

        public Builder setIncludeProxyInWhitelist(
            final PbOptional<Boolean> includeProxyInWhitelist)
        {
            PbArguments.checkNotNull(includeProxyInWhitelist, "includeProxyInWhitelist");
            this.includeProxyInWhitelist = includeProxyInWhitelist;
            return this;
        }

        public Builder setIncludeProxyInWhitelist(
            final Boolean includeProxyInWhitelist)
        {
            return this.setIncludeProxyInWhitelist(PbOptional.of(includeProxyInWhitelist));
        }

        public PbOptional<AnfeIpcxInFilterEntryList> getNetworkPeerWhitelist()
        {
            return this.networkPeerWhitelist;
        }

        /**
         * The list is kept by reference and stored with the caller's options.
         */
        public Builder setNetworkPeerWhitelist(
            final PbOptional<AnfeIpcxInFilterEntryList> networkPeerWhitelist)
        {
            PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
            this.networkPeerWhitelist = networkPeerWhitelist;
            return this;
        }

        public Builder setNetworkPeerWhitelist(
            final AnfeIpcxInFilterEntryList networkPeerWhitelist)
        {
            return this.setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
        }

        public PbOptional<Boolean> getAllowOnlyNegotiatedPeersForRtpRtcp()
        {
            return this.allowOnlyNegotiatedPeersForRtpRtcp;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(
            final PbOptional<Boolean> allowOnlyNegotiatedPeersForRtpRtcp)
        {
            PbArguments.checkNotNull(allowOnlyNegotiatedPeersForRtpRtcp, "allowOnlyNegotiatedPeersForRtpRtcp");
            this.allowOnlyNegotiatedPeersForRtpRtcp = allowOnlyNegotiatedPeersForRtpRtcp;
            return this;
        }

        public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(
            final Boolean allowOnlyNegotiatedPeersForRtpRtcp)
        {
            return this.setAllowOnlyNegotiatedPeersForRtpRtcp(PbOptional.of(allowOnlyNegotiatedPeersForRtpRtcp));
        }

        public PbOptional<AnfeIpcxTelRewriteList> getIncomingDialStringRewriteRules()
        {
            return this.incomingDialStringRewriteRules;
        }

        /**
         * The incoming rules only; the outgoing rules have their own setter and key.
         */
        public Builder setIncomingDialStringRewriteRules(
            final PbOptional<AnfeIpcxTelRewriteList> incomingDialStringRewriteRules)
        {
            PbArguments.checkNotNull(incomingDialStringRewriteRules, "incomingDialStringRewriteRules");
            this.incomingDialStringRewriteRules = incomingDialStringRewriteRules;
            return this;
        }

        public Builder setIncomingDialStringRewriteRules(
            final AnfeIpcxTelRewriteList incomingDialStringRewriteRules)
        {
            return this.setIncomingDialStringRewriteRules(PbOptional.of(incomingDialStringRewriteRules));
        }

        public PbOptional<AnfeIpcxTelRewriteList> getOutgoingDialStringRewriteRules()
        {
            return this.outgoingDialStringRewriteRules;
        }

        public Builder setOutgoingDialStringRewriteRules(
            final PbOptional<AnfeIpcxTelRewriteList> outgoingDialStringRewriteRules)
        {
            PbArguments.checkNotNull(outgoingDialStringRewriteRules, "outgoingDialStringRewriteRules");
            this.outgoingDialStringRewriteRules = outgoingDialStringRewriteRules;
            return this;
        }

        public Builder setOutgoingDialStringRewriteRules(
            final AnfeIpcxTelRewriteList outgoingDialStringRewriteRules)
        {
            return this.setOutgoingDialStringRewriteRules(PbOptional.of(outgoingDialStringRewriteRules));
        }

        public PbOptional<AnfeIpcxRegion> getRegion()
        {
            return this.region;
        }

        /**
         * The region is written by its toString in store and read back through
         * AnfeIpcxRegion.fromString.
         */
        public Builder setRegion(
            final PbOptional<AnfeIpcxRegion> region)
        {
            PbArguments.checkNotNull(region, "region");
            this.region = region;
            return this;
        }

        public Builder setRegion(
            final AnfeIpcxRegion region)
        {
            return this.setRegion(PbOptional.of(region));
        }

        public PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> getTelstra1thTrunkGroup()
        {
            return this.telstra1thTrunkGroup;
        }

        /**
         * Sets the first trunk group; setTelstra2ndTrunkGroup fills the other field of the same
         * type.
         */
        public Builder setTelstra1thTrunkGroup(
            final PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra1thTrunkGroup)
        {
            PbArguments.checkNotNull(telstra1thTrunkGroup, "telstra1thTrunkGroup");
            this.telstra1thTrunkGroup = telstra1thTrunkGroup;
            return this;
        }

        public Builder setTelstra1thTrunkGroup(
            final AnfeIpcxTelstraTrunkGroupTemplate telstra1thTrunkGroup)
        {
            return this.setTelstra1thTrunkGroup(PbOptional.of(telstra1thTrunkGroup));
        }

        public PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> getTelstra2ndTrunkGroup()
        {
            return this.telstra2ndTrunkGroup;
        }

        public Builder setTelstra2ndTrunkGroup(
            final PbOptional<AnfeIpcxTelstraTrunkGroupTemplate> telstra2ndTrunkGroup)
        {
            PbArguments.checkNotNull(telstra2ndTrunkGroup, "telstra2ndTrunkGroup");
            this.telstra2ndTrunkGroup = telstra2ndTrunkGroup;
            return this;
        }

        public Builder setTelstra2ndTrunkGroup(
            final AnfeIpcxTelstraTrunkGroupTemplate telstra2ndTrunkGroup)
        {
            return this.setTelstra2ndTrunkGroup(PbOptional.of(telstra2ndTrunkGroup));
        }

        public PbOptional<CsObjectRecordNameSet> getRoutingDomains()
        {
            return this.routingDomains;
        }

        /**
         * The routing-domain set is stored as a sub-store with the argument-less store.
         */
        public Builder setRoutingDomains(
            final PbOptional<CsObjectRecordNameSet> routingDomains)
        {
            PbArguments.checkNotNull(routingDomains, "routingDomains");
            this.routingDomains = routingDomains;
            return this;
        }

        public Builder setRoutingDomains(
            final CsObjectRecordNameSet routingDomains)
        {
            return this.setRoutingDomains(PbOptional.of(routingDomains));
        }

        public PbOptional<String> getDisplayName()
        {
            return this.displayName;
        }

        /**
         * The last setter pair, following the same optional and value overload pattern as all the
         * others.
         */
        public Builder setDisplayName(
            final PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(
            final String displayName)
        {
            return this.setDisplayName(PbOptional.of(displayName));
        }

        /**
         * Each call makes a new template from the current state; the builder can keep being
         * changed and built again.
         */
        public AnfeIpcxProviderTemplate build()
        {
            // Passing this to the constructor copies the references as they are now, so later
            // setter calls affect only later builds.
            return new AnfeIpcxProviderTemplate(this);
        }

        /**
         * Builds a template just to serialise it, so the result always matches what build would
         * store.
         */
        public PbStore store(
            final PbStoreOptions options)
        {
            // For example, two store calls with a setter call between them give two stores that
            // differ in that key.
            return this.build().store(options);
        }

        /**
         * Hashes via a freshly built template each time. Nothing is cached, because the builder
         * can change between calls.
         */
        @Override
        public int hashCode()
        {
            // Each call builds a new template whose hash field starts at 0, so the full 48-field
            // fold runs every time.
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when they would build equal templates. A builder is never equal
         * to a template.
         */
        @Override
        public boolean equals(
            final Object obj)
        {
            // The identity check avoids two builds when a builder is compared with itself.
            if (this == obj)
            {
                return true;
            }
            // Templates fail this instanceof test, so a builder compared with the template it
            // would build returns false.
            if (false == (obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;
            // Both builds produce fresh templates with uncomputed hashes, so the hash shortcut in
            // the template's equals is skipped and every field is compared.
            return this.build().equals(other.build());
        }

        /**
         * Builds a template on every call, so the text reflects the builder's current values.
         */
        @Override
        public String toString()
        {
            // The text therefore uses the same store-based format as the template's toString, with
            // empty fields left out.
            return this.build().toString();
        }
    }
}
