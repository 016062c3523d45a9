/*
 * Converts between a flat set of SIP phones settings and the page-structured TelephonyStackPreset,
 * in both directions. The mutable Builder collects values, starting from defaults or copied from a
 * preset page by page. build() freezes them into an immutable SipPhonesTemplate.
 * toTelephonyStackPreset then writes them back onto a base preset that
 * TelephonyStackPresetAdjustments first adjusts against the object table and network interfaces.
 * That method rebuilds one page at a time, each time from the current preset, so every earlier
 * page change carries into the next step. Equality and hashing cover every setting; the hash is
 * computed lazily and cached.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.xzwo.in.InAddressVersionFilter;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Template for a SIP phones telephony stack, convertible to and from a {@link TelephonyStackPreset}.
 * 
 * Optionally UDP+TCP and TLS listen ports can be configured.
 */
public class SipPhonesTemplate {
  /**
   * Built from a fresh Builder. It therefore creates a new network controller, uses the peer
   * whitelist without the own subnet, and allows only negotiated peers for RTP. All optionals are
   * empty, the reverse DNS flag and both ports are PbDefaultable.getDefault(), and the comment is
   * "". The instance has only final fields and a deterministic hash cache, so one shared instance
   * serves every caller.
   */
  private static final SipPhonesTemplate DEFAULT_INSTANCE = new SipPhonesTemplate(Builder.newInstance());

  /**
   * @return Default instance established by the default builder instance.
   * @see Builder#newInstance
   */
  public static SipPhonesTemplate getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SipPhonesTemplate restore(PbStore source) {
    return Builder.restore(source).build();
  }

  /**
   * Instantiate a SIP Phones template from an existing Telephony stack preset with equal relevant settings.
   * Note that irrelevant settings will be defaulted and exact equality is not expected.
   * 
   * @param source Source data to convert.
   * @return Constructed equivalent object.
   * @see TelephonyStackPreset
   */
  public static SipPhonesTemplate fromTelephonyStackPreset(TelephonyStackPreset source) {
    // The preset has no field for useNetworkPeerWhitelist, so a template made here always has it
    // at the builder default of true.
    return Builder.fromTelephonyStackPreset(source).build();
  }

  /**
   * Boxed copy of the builder's primitive boolean, so it is never null. toTelephonyStackPreset
   * unboxes it in a ternary and in plain ifs, and hashCode and equals call methods on it directly.
   */
  private final Boolean createNewNetworkController;
  // Pages/NetworkController
  private final PbOptional<String> networkControllerComment;
  /**
   * interfc, ipVersion and ipAddress only feed the NetworkFilter of a newly created controller. An
   * empty interfc becomes "any interface" at conversion time.
   */
  private final PbOptional<InInterfaceIdentifierFilter> interfc;
  private final PbOptional<InAddressVersionFilter> ipVersion;
  private final PbOptional<InAddressFilter> ipAddress;
  /**
   * Written to the controller page unconditionally on the new-controller path, whether it holds an
   * explicit value or the default.
   */
  private final PbDefaultable<Boolean> enableReverseDnsLookup;
  /**
   * Takes effect only when present and createNewNetworkController is false. In every other case
   * toTelephonyStackPreset goes down the new-controller branch instead.
   */
  private final PbOptional<CsObjectRecordName> networkControllerName;
  // Pages/Ports
  private final PbDefaultable<SipsnPort> udpTcpPort;
  /**
   * Like udpTcpPort, a non-default value here also seeds the port's auto-adjustment initialization
   * in the preset.
   */
  private final PbDefaultable<SipsnPort> tlsPort;
  /**
   * Copied into the preset's ordinary range, and also into the new-instance range when a new
   * controller is created. fromTelephonyStackPreset reads both places back.
   */
  private final PbOptional<InUdpPortRange> udpPortRange;
  private final PbOptional<InTcpPortRange> tcpPortRange;
  // Pages/SipPhonesRegistrar
  private final PbOptional<CsObjectRecordName> directoryName;
  // Pages/Whitelist
  private final Boolean useNetworkPeerWhitelist;
  /**
   * Together with the next two fields, this only reaches the preset when useNetworkPeerWhitelist
   * is true.
   */
  private final Boolean includeOwnSubnetInWhitelist;
  private final PbOptional<InFilterEntryList> networkPeerWhitelist;
  private final Boolean allowOnlyNegotiatedPeersForRtpRtcp;
  // Pages/IncomingManipulations
  private final PbOptional<TelRewriteTable> incomingRewriteRules;
  // Pages/OutgoingManipulations
  private final PbOptional<TelRewriteTable> outgoingRewriteRules;
  // Pages/RoutingDomains
  private final PbOptional<CsObjectRecordNameSet> routingDomains;
  // Pages/Name
  private final String comment;

  /**
   * Lazily cached result of hashCode; 0 means "not computed yet". A template whose real hash is 0
   * simply recomputes the same value on each call. A race between threads can only store the same
   * number, since every field is final.
   */
  private int hash;

  /**
   * Takes each builder value by reference. The builder's setters replace their fields rather than
   * change them, so later setter calls on the same builder leave this template untouched.
   */
  private SipPhonesTemplate(Builder b) {
    PbArguments.checkNotNull(b, "builder");
    this.createNewNetworkController = b.createNewNetworkController;
    this.networkControllerComment = b.networkControllerComment;
    this.interfc = b.interfc;
    this.ipVersion = b.ipVersion;
    this.ipAddress = b.ipAddress;
    this.enableReverseDnsLookup = b.enableReverseDnsLookup;
    this.networkControllerName = b.networkControllerName;
    this.udpTcpPort = b.udpTcpPort;
    this.tlsPort = b.tlsPort;
    this.udpPortRange = b.udpPortRange;
    this.tcpPortRange = b.tcpPortRange;
    this.directoryName = b.directoryName;
    this.useNetworkPeerWhitelist = b.useNetworkPeerWhitelist;
    this.includeOwnSubnetInWhitelist = b.includeOwnSubnetInWhitelist;
    this.networkPeerWhitelist = b.networkPeerWhitelist;
    this.allowOnlyNegotiatedPeersForRtpRtcp = b.allowOnlyNegotiatedPeersForRtpRtcp;
    this.incomingRewriteRules = b.incomingRewriteRules;
    this.outgoingRewriteRules = b.outgoingRewriteRules;
    this.routingDomains = b.routingDomains;
    this.comment = b.comment;
  }

  /**
   * @return if true, a new network controller will be generated
   */
  public Boolean getCreateNewNetworkController() {
    return createNewNetworkController;
  }

  public PbOptional<String> getNetworkControllerComment() {
    return networkControllerComment;
  }

  public PbOptional<InInterfaceIdentifierFilter> getInterfc() {
    return interfc;
  }

  public PbOptional<InAddressVersionFilter> getIpVersion() {
    return ipVersion;
  }

  public PbOptional<InAddressFilter> getIpAddress() {
    return ipAddress;
  }

  public PbDefaultable<Boolean> getEnableReverseDnsLookup() {
    return enableReverseDnsLookup;
  }

  /**
   * @return only used when not creating a new network controller
   */
  public PbOptional<CsObjectRecordName> getNetworkControllerName() {
    return networkControllerName;
  }

  public PbDefaultable<SipsnPort> getUdpTcpPort() {
    return udpTcpPort;
  }

  public PbDefaultable<SipsnPort> getTlsPort() {
    return tlsPort;
  }

  public PbOptional<InUdpPortRange> getUdpPortRange() {
    return udpPortRange;
  }

  public PbOptional<InTcpPortRange> getTcpPortRange() {
    return tcpPortRange;
  }

  public PbOptional<CsObjectRecordName> getDirectoryName() {
    return directoryName;
  }

  public Boolean getUseNetworkPeerWhitelist() {
    return useNetworkPeerWhitelist;
  }

  public Boolean getIncludeOwnSubnetInWhitelist() {
    return includeOwnSubnetInWhitelist;
  }

  public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
    return networkPeerWhitelist;
  }

  public Boolean getAllowOnlyNegotiatedPeersForRtpRtcp() {
    return allowOnlyNegotiatedPeersForRtpRtcp;
  }

  public PbOptional<TelRewriteTable> getIncomingRewriteRules() {
    return incomingRewriteRules;
  }

  public PbOptional<TelRewriteTable> getOutgoingRewriteRules() {
    return outgoingRewriteRules;
  }

  public PbOptional<CsObjectRecordNameSet> getRoutingDomains() {
    return routingDomains;
  }

  public String getComment() {
    return comment;
  }

  /**
   * Starts from a fresh PbStore builder and returns what it builds. Builder.store and toString
   * both go through this method.
   */
  public PbStore store() {
    PbStore.Builder b = PbStore.Builder.newInstance();
    return b.build();
  }

  /**
   * Generates a telephony stack preset from this template.
   * 
   * @param preset Base preset.
   * @param objectTable Object references table.
   * @param interfaces Network interfaces used to adjust the preset.
   * @return The generated Telephony stack preset.
   * @throws PbRestorationException if the preset cannot be adjusted
   * @see TelephonyStackPreset
   */
  public TelephonyStackPreset toTelephonyStackPreset(TelephonyStackPreset preset,
      ConfigStatusObjectTable objectTable, InNwInterfaceTable interfaces) throws PbRestorationException {
    PbArguments.checkNotNull(preset, "preset");
    PbArguments.checkNotNull(objectTable, "objectTable");
    PbArguments.checkNotNull(interfaces, "interfaces");
    // Read before adjustPreset runs, because the adjusted preset may carry a different comment.
    // The value is needed later to tell a user-chosen comment from the base preset's own.
    final PbOptional<String> presetNetworkControllerComment = preset.getPages().getNetworkController().getNewInstanceComment();
    // May throw PbRestorationException. No page has been changed by then, so a failure leaves
    // nothing half-built. Later steps rebuild pages from this adjusted preset.
    preset = TelephonyStackPresetAdjustments.adjustPreset(preset, objectTable, interfaces);

    // Pages/NetworkController
    NetworkControllerPageOptions.Builder networkControllerBuilder = preset.getPages().getNetworkController().newBuilder();
    // Unboxing createNewNetworkController: true selects CREATE_NEW, false selects USE_REFERENCE.
    // Both branches below keep this selection on the page they build.
    networkControllerBuilder.setSelection(createNewNetworkController ? NetworkControllerSelection.CREATE_NEW
        : NetworkControllerSelection.USE_REFERENCE);
    // Reference branch. If createNewNetworkController is false but no name is present, control
    // falls to the else branch. The selection then stays USE_REFERENCE while a new-instance filter
    // is still written.
    if (networkControllerName.isPresent() && !createNewNetworkController) {
      networkControllerBuilder.setStackName(networkControllerName.get());
      preset = preset.newBuilder()
          .setPages(
              preset.getPages().newBuilder().setNetworkController(networkControllerBuilder.build()).build())
          .build();
      // The page is first committed with the chosen stack name, then both port-range adjustments
      // run on that updated preset with the object table.
      preset = TelephonyStackPresetAdjustments.adjustPortsUdpPortRange(preset, objectTable);
      preset = TelephonyStackPresetAdjustments.adjustPortsTcpPortRange(preset, objectTable);

    } else {
      NetworkFilter.Builder nf = NetworkFilter.Builder.newInstance();
      // An absent interface filter becomes the any-interface instance, so the NetworkFilter always
      // carries an interface filter. Version and address are only set when present.
      nf.setInterfaceFilter(interfc.orElse(InInterfaceIdentifierFilter.getAnyInterfaceInstance()));
      if (ipVersion.isPresent()) nf.setAddressVersion(ipVersion.get());
      // The plain address filter is wrapped by IpAddressFilterAndPrefix.newInstance, because the
      // NetworkFilter takes that combined form. fromTelephonyStackPreset unwraps it again through
      // getAddress().
      if (ipAddress.isPresent()) nf.setAddressFilterAndPrefix(IpAddressFilterAndPrefix.newInstance(ipAddress.get()));
      // A comment other than the base preset's is the user's choice; the preset's own one keeps
      // the unique comment that adjustPreset proposed.
      if (!networkControllerComment.equals(presetNetworkControllerComment))
        networkControllerBuilder.setNewInstanceComment(networkControllerComment);
      // Written even when the value is the default, so the template's choice always replaces the
      // base preset's.
      networkControllerBuilder.setNewInstanceQueryDomainNames(enableReverseDnsLookup);
      // Sets the freshly built NetworkFilter on the controller builder and commits that page to
      // the preset in one step.
      preset = preset.newBuilder()
          .setPages(
              preset.getPages()
              .newBuilder()
              .setNetworkController(
                  networkControllerBuilder.setNewInstanceNetworkFilter(nf.build())
                  .build())
              .build())
          .build();

    }

    // Pages/Ports
    PortsPageOptions.Builder portsBuilder = preset.getPages().getPorts().newBuilder();
    // A custom port also initializes its auto-adjustment
    portsBuilder.setTransportPort(udpTcpPort);
    if (!udpTcpPort.isDefault())
      portsBuilder.setTransportPortAutoAdjustmentInitialization(udpTcpPort);

    // The TLS port follows the same rule as the UDP/TCP port above: always set, and
    // auto-adjustment is initialized only for a non-default value.
    portsBuilder.setTransportTlsPort(tlsPort);
    if (!tlsPort.isDefault())
      portsBuilder.setTransportTlsPortAutoAdjustmentInitialization(tlsPort);
    // The ordinary range is set even when the optional is empty. The new-instance copy is written
    // only on the create path. For example, a range with createNewNetworkController false touches
    // only setUdpPortRange.
    portsBuilder.setUdpPortRange(udpPortRange);
    if (createNewNetworkController) {
      portsBuilder.setNewInstanceUdpPortRange(udpPortRange);
    }
    // Same rule as for the UDP range: the ordinary TCP range is always set, and the new-instance
    // copy only when creating a new controller.
    portsBuilder.setTcpPortRange(tcpPortRange);
    if (createNewNetworkController) {
      portsBuilder.setNewInstanceTcpPortRange(tcpPortRange);
    }
    // The registrar page takes directoryName as an optional, so an empty template value is passed
    // on empty rather than keeping the base preset's name.
    preset = preset.newBuilder()
        .setPages(
            preset.getPages()
            .newBuilder()
            .setSipPhonesRegistrar(
                preset.getPages()
                .getSipPhonesRegistrar()
                .newBuilder()
                .setDirectoryName(directoryName)
                .build())
            .build())
        .build();

    // portsBuilder was derived before the registrar step. Committing it now still keeps the
    // registrar change, because the pages builder comes from the current preset.
    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setPorts(portsBuilder.build()).build())
        .build();

    // Pages/Whitelist
    WhitelistPageOptions.Builder whitelistBuilder = preset.getPages().getWhitelist().newBuilder();
    // With the whitelist in use, entries replace the preset's only when present; otherwise the
    // adjusted preset's entries stay. The own-subnet and negotiated-peer flags are always written.
    if (useNetworkPeerWhitelist) {
      if (networkPeerWhitelist.isPresent()) whitelistBuilder.setEntries(networkPeerWhitelist.get());
      whitelistBuilder.setOwnSubnetEnabled(includeOwnSubnetInWhitelist);
      whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(allowOnlyNegotiatedPeersForRtpRtcp);
    } else {
      // Without the whitelist, every source that could feed it is switched off and its entries are
      // emptied. Negotiated-peer RTP restriction is turned off and the whitelist is activated for
      // no SIP interconnection, so includeOwnSubnetInWhitelist and the entry list are ignored.
      whitelistBuilder.setRemoteSipDomainEnabled(false);
      whitelistBuilder.setSipRegistrarEnabled(false);
      whitelistBuilder.setProxyEnabled(false);
      whitelistBuilder.setEntries(InFilterEntryList.getEmptyInstance());
      whitelistBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
      whitelistBuilder.setActivatedForSipInterconnections(ImmutableSet.of());
    }
    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setWhitelist(whitelistBuilder.build()).build())
        .build();

    // Pages/IncomingManipulations
    IncomingManipulationsPageOptions.Builder incomingRewriteRulesBuilder = preset.getPages().getIncomingManipulations().newBuilder();
    // An absent incoming table leaves the adjusted preset's rewrite table in place instead of
    // clearing it. Outgoing rules and routing domains below follow the same rule.
    if (this.incomingRewriteRules.isPresent())
      incomingRewriteRulesBuilder.setRewriteTable(this.incomingRewriteRules.get());
    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setIncomingManipulations(incomingRewriteRulesBuilder.build()).build())
        .build();

    // Pages/OutgoingManipulations
    OutgoingManipulationsPageOptions.Builder outgoingRewriteRulesBuilder = preset.getPages().getOutgoingManipulations().newBuilder();
    if (this.outgoingRewriteRules.isPresent())
      outgoingRewriteRulesBuilder.setRewriteTable(this.outgoingRewriteRules.get());
    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setOutgoingManipulations(outgoingRewriteRulesBuilder.build()).build())
        .build();

    // Pages/RoutingDomains
    RoutingDomainsPageOptions.Builder routingDomainsBuilder = preset.getPages().getRoutingDomains().newBuilder();
    // Routing domains map to the page's stack names. They are only replaced when the template has
    // a set.
    if (this.routingDomains.isPresent())
      routingDomainsBuilder.setStackNames(this.routingDomains.get());
    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setRoutingDomains(routingDomainsBuilder.build()).build())
        .build();

    // Pages/Name
    NamePageOptions.Builder nameBuilder = preset.getPages().getName().newBuilder();
    // Only the preset receives the trimmed comment; for example "  Lab  " becomes "Lab". The
    // template keeps the untrimmed text, so equals still tells "Lab" and " Lab" apart.
    nameBuilder.setComment(this.comment.trim());

    preset = preset.newBuilder()
        .setPages(
            preset.getPages().newBuilder().setName(nameBuilder.build()).build())
        .build();

    // The returned preset differs from the caller's argument, which is not modified here.
    return preset;
  }

  public Builder newBuilder() {
    // Starts a builder holding this template's values, so callers can change a few settings and
    // build a new template.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Standard 31-multiplier fold over all twenty fields in declaration order, starting from 1.
    // equals compares the same twenty fields. After the first field, h is 31 +
    // createNewNetworkController.hashCode(), and every further field multiplies by 31 and adds its
    // own hash.
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = prime * h + this.createNewNetworkController.hashCode();
      h = prime * h + this.networkControllerComment.hashCode();
      h = prime * h + this.interfc.hashCode();
      h = prime * h + this.ipVersion.hashCode();
      h = prime * h + this.ipAddress.hashCode();
      h = prime * h + this.enableReverseDnsLookup.hashCode();
      h = prime * h + this.networkControllerName.hashCode();
      h = prime * h + this.udpTcpPort.hashCode();
      h = prime * h + this.tlsPort.hashCode();
      h = prime * h + this.udpPortRange.hashCode();
      h = prime * h + this.tcpPortRange.hashCode();
      h = prime * h + this.directoryName.hashCode();
      h = prime * h + this.useNetworkPeerWhitelist.hashCode();
      h = prime * h + this.includeOwnSubnetInWhitelist.hashCode();
      h = prime * h + this.networkPeerWhitelist.hashCode();
      h = prime * h + this.allowOnlyNegotiatedPeersForRtpRtcp.hashCode();
      h = prime * h + this.incomingRewriteRules.hashCode();
      h = prime * h + this.outgoingRewriteRules.hashCode();
      h = prime * h + this.routingDomains.hashCode();
      h = prime * h + this.comment.hashCode();
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    else if (!(obj instanceof SipPhonesTemplate)) return false;
    SipPhonesTemplate other = (SipPhonesTemplate) obj;
    // Shortcut that only applies when both hashes are already cached. Then differing hashes prove
    // inequality without any field comparison; if either is 0, the full field-by-field check runs.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
    else if (!this.createNewNetworkController.equals(other.createNewNetworkController)) return false;
    else if (!this.networkControllerComment.equals(other.networkControllerComment)) return false;
    else if (!this.interfc.equals(other.interfc)) return false;
    else if (!this.ipVersion.equals(other.ipVersion)) return false;
    else if (!this.ipAddress.equals(other.ipAddress)) return false;
    else if (!this.enableReverseDnsLookup.equals(other.enableReverseDnsLookup)) return false;
    else if (!this.networkControllerName.equals(other.networkControllerName)) return false;
    else if (!this.udpTcpPort.equals(other.udpTcpPort)) return false;
    else if (!this.tlsPort.equals(other.tlsPort)) return false;
    else if (!this.udpPortRange.equals(other.udpPortRange)) return false;
    else if (!this.tcpPortRange.equals(other.tcpPortRange)) return false;
    else if (!this.directoryName.equals(other.directoryName)) return false;
    else if (!this.useNetworkPeerWhitelist.equals(other.useNetworkPeerWhitelist)) return false;
    else if (!this.includeOwnSubnetInWhitelist.equals(other.includeOwnSubnetInWhitelist)) return false;
    else if (!this.networkPeerWhitelist.equals(other.networkPeerWhitelist)) return false;
    else if (!this.allowOnlyNegotiatedPeersForRtpRtcp.equals(other.allowOnlyNegotiatedPeersForRtpRtcp)) return false;
    else if (!this.incomingRewriteRules.equals(other.incomingRewriteRules)) return false;
    else if (!this.outgoingRewriteRules.equals(other.outgoingRewriteRules)) return false;
    else if (!this.routingDomains.equals(other.routingDomains)) return false;
    else if (!this.comment.equals(other.comment)) return false;
    return true;
  }

  @Override
  public String toString() {
    // The text form is that of the PbStore that store() returns.
    return store().toString();
  }

  private static enum Values implements PbStoreField {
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

  private static enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Mutable collector without synchronization. Each setter replaces one field and returns this, so
   * calls can be chained; build() may be called any number of times.
   */
  public static final class Builder {
    /**
     * @return Builder instance with default values.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SipPhonesTemplate source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore source) {
      PbArguments.checkNotNull(source, "store");
      return newInstance();
    }

    /**
     * Instantiate a SIP Phones template from an existing Telephony stack preset with equal relevant settings.
     * Note that irrelevant settings will be defaulted and exact equality is not expected.
     * 
     * @param source Source data to convert.
     * @return Constructed equivalent object.
     * @see TelephonyStackPreset
     */
    public static Builder fromTelephonyStackPreset(TelephonyStackPreset source) {
      // Starts from builder defaults and overwrites them page by page from the preset. Values the
      // preset does not hold, such as useNetworkPeerWhitelist, keep their defaults.
      Builder b = newInstance();

      NetworkControllerPageOptions networkController = source.getPages().getNetworkController();
      // Only CREATE_NEW maps to true. Any other selection, including USE_REFERENCE, gives false.
      b.setCreateNewNetworkController(networkController.getSelection() == NetworkControllerSelection.CREATE_NEW);
      b.setNetworkControllerComment(networkController.getNewInstanceComment());
      PbOptional<NetworkFilter> nf = networkController.getNewInstanceNetworkFilter();
      // With no new-instance filter, interfc, ipVersion and ipAddress stay empty, so converting
      // back yields the any-interface filter.
      if (nf.isPresent()) {
        b.setInterfc(nf.get().getInterfaceFilter());
        b.setIpVersion(nf.get().getAddressVersion());
        b.setIpAddress(nf.get().getAddressFilterAndPrefix().getAddress());
      }
      b.setEnableReverseDnsLookup(networkController.getNewInstanceQueryDomainNames());
      // The stack name is copied whatever the selection. It only matters on the way back when
      // createNewNetworkController is false.
      b.setNetworkControllerName(networkController.getStackName());

      PortsPageOptions ports = source.getPages().getPorts();
      b.setUdpTcpPort(ports.getTransportPort());
      b.setTlsPort(ports.getTransportTlsPort());
      // Prefers the ordinary range and falls back on the new-instance range. This mirrors
      // toTelephonyStackPreset, which writes both only when creating a new controller; with
      // neither present the field stays empty.
      if (ports.getUdpPortRange().isPresent())
        b.setUdpPortRange(ports.getUdpPortRange());
      else if (ports.getNewInstanceUdpPortRange().isPresent())
        b.setUdpPortRange(ports.getNewInstanceUdpPortRange());
      // Same preference order as for the UDP range: ordinary TCP range first, then the
      // new-instance range, else empty.
      if (ports.getTcpPortRange().isPresent())
        b.setTcpPortRange(ports.getTcpPortRange());
      else if (ports.getNewInstanceTcpPortRange().isPresent())
        b.setTcpPortRange(ports.getNewInstanceTcpPortRange());

      SipPhonesRegistrarPageOptions sipPhonesRegistrar = source.getPages().getSipPhonesRegistrar();
      b.setDirectoryName(sipPhonesRegistrar.getDirectoryName());

      WhitelistPageOptions whitelist = source.getPages().getWhitelist();
      // These three whitelist values are read as they are. The remote-domain, registrar, proxy and
      // interconnection settings written by the disabled-whitelist branch are not read back.
      b.setIncludeOwnSubnetInWhitelist(whitelist.isOwnSubnetEnabled());
      b.setNetworkPeerWhitelist(whitelist.getEntries());
      b.setAllowOnlyNegotiatedPeersForRtpRtcp(whitelist.isAllowOnlyNegotiatedPeersForRtp());

      IncomingManipulationsPageOptions incomingRewriteRules = source.getPages().getIncomingManipulations();
      b.setIncomingRewriteRules(incomingRewriteRules.getRewriteTable());

      OutgoingManipulationsPageOptions outgoingRewriteRules = source.getPages().getOutgoingManipulations();
      b.setOutgoingRewriteRules(outgoingRewriteRules.getRewriteTable());

      RoutingDomainsPageOptions routingDomains = source.getPages().getRoutingDomains();
      b.setRoutingDomains(routingDomains.getStackNames());

      NamePageOptions name = source.getPages().getName();
      // Taken untrimmed; trimming happens only when writing back into a preset.
      b.setComment(name.getComment());
      return b;
    }

    /**
     * Default is to create a new controller. getCreateNewNetworkController on a fresh template
     * therefore returns true.
     */
    private boolean createNewNetworkController = true;
    // Pages/NetworkController
    private PbOptional<String> networkControllerComment = PbOptional.empty();
    private PbOptional<InInterfaceIdentifierFilter> interfc = PbOptional.empty();
    private PbOptional<InAddressVersionFilter> ipVersion = PbOptional.empty();
    private PbOptional<InAddressFilter> ipAddress = PbOptional.empty();
    /**
     * Starts as the default marker rather than an explicit value. The conversion still writes it
     * to the controller page as it is.
     */
    private PbDefaultable<Boolean> enableReverseDnsLookup = PbDefaultable.getDefault();
    private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
    // Pages/Ports
    private PbDefaultable<SipsnPort> udpTcpPort = PbDefaultable.getDefault();
    private PbDefaultable<SipsnPort> tlsPort = PbDefaultable.getDefault();
    private PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
    private PbOptional<InTcpPortRange> tcpPortRange = PbOptional.empty();
    // Pages/SipPhonesRegistrar
    private PbOptional<CsObjectRecordName> directoryName = PbOptional.empty();
    // Pages/Whitelist
    private boolean useNetworkPeerWhitelist = true;
    /**
     * The whitelist defaults are: own subnet excluded, no explicit entries, and RTP restricted to
     * negotiated peers.
     */
    private boolean includeOwnSubnetInWhitelist = false;
    private PbOptional<InFilterEntryList> networkPeerWhitelist = PbOptional.empty();
    private boolean allowOnlyNegotiatedPeersForRtpRtcp = true;
    // Pages/IncomingManipulations
    private PbOptional<TelRewriteTable> incomingRewriteRules = PbOptional.empty();
    // Pages/OutgoingManipulations
    private PbOptional<TelRewriteTable> outgoingRewriteRules = PbOptional.empty();
    // Pages/RoutingDomains
    private PbOptional<CsObjectRecordNameSet> routingDomains = PbOptional.empty();
    // Pages/Name
    private String comment = "";

    private Builder() {
    }

    /**
     * Takes the template's values by reference. Boxed Booleans unbox into the primitive fields
     * here.
     */
    private Builder(SipPhonesTemplate source) {
      PbArguments.checkNotNull(source, "source");
      this.createNewNetworkController = source.createNewNetworkController;
      this.networkControllerComment = source.networkControllerComment;
      this.interfc = source.interfc;
      this.ipVersion = source.ipVersion;
      this.ipAddress = source.ipAddress;
      this.enableReverseDnsLookup = source.enableReverseDnsLookup;
      this.networkControllerName = source.networkControllerName;
      this.udpTcpPort = source.udpTcpPort;
      this.tlsPort = source.tlsPort;
      this.udpPortRange = source.udpPortRange;
      this.tcpPortRange = source.tcpPortRange;
      this.directoryName = source.directoryName;
      this.useNetworkPeerWhitelist = source.useNetworkPeerWhitelist;
      this.includeOwnSubnetInWhitelist = source.includeOwnSubnetInWhitelist;
      this.networkPeerWhitelist = source.networkPeerWhitelist;
      this.allowOnlyNegotiatedPeersForRtpRtcp = source.allowOnlyNegotiatedPeersForRtpRtcp;
      this.incomingRewriteRules = source.incomingRewriteRules;
      this.outgoingRewriteRules = source.outgoingRewriteRules;
      this.routingDomains = source.routingDomains;
      this.comment = source.comment;
    }

    public boolean isCreateNewNetworkController() {
      return this.createNewNetworkController;
    }

    public Builder setCreateNewNetworkController(boolean value) {
      PbArguments.checkNotNull(value, "createNewNetworkController");
      this.createNewNetworkController = value;
      return this;
    }

    public PbOptional<String> getNetworkControllerComment() {
      return this.networkControllerComment;
    }

    public Builder setNetworkControllerComment(PbOptional<String> value) {
      PbArguments.checkNotNull(value, "networkControllerComment");
      this.networkControllerComment = value;
      return this;
    }

    /**
     * Convenience overload that makes the comment present by wrapping it with PbOptional.of. The
     * other single-value setters below follow the same pattern for their optionals.
     */
    public Builder setNetworkControllerComment(String value) {
      return setNetworkControllerComment(PbOptional.of(value));
    }

    public PbOptional<InInterfaceIdentifierFilter> getInterfc() {
      return this.interfc;
    }

    public Builder setInterfc(PbOptional<InInterfaceIdentifierFilter> value) {
      PbArguments.checkNotNull(value, "interfc");
      this.interfc = value;
      return this;
    }

    public Builder setInterfc(InInterfaceIdentifierFilter value) {
      return setInterfc(PbOptional.of(value));
    }

    public PbOptional<InAddressVersionFilter> getIpVersion() {
      return this.ipVersion;
    }

    public Builder setIpVersion(PbOptional<InAddressVersionFilter> value) {
      PbArguments.checkNotNull(value, "ipVersion");
      this.ipVersion = value;
      return this;
    }

    public Builder setIpVersion(InAddressVersionFilter value) {
      return setIpVersion(PbOptional.of(value));
    }

    public PbOptional<InAddressFilter> getIpAddress() {
      return this.ipAddress;
    }

    public Builder setIpAddress(PbOptional<InAddressFilter> value) {
      PbArguments.checkNotNull(value, "ipAddress");
      this.ipAddress = value;
      return this;
    }

    public Builder setIpAddress(InAddressFilter value) {
      return setIpAddress(PbOptional.of(value));
    }

    public PbDefaultable<Boolean> getEnableReverseDnsLookup() {
      return this.enableReverseDnsLookup;
    }

    public Builder setEnableReverseDnsLookup(PbDefaultable<Boolean> value) {
      PbArguments.checkNotNull(value, "enableReverseDnsLookup");
      this.enableReverseDnsLookup = value;
      return this;
    }

    public Builder setEnableReverseDnsLookup(Boolean value) {
      // Wraps the value with PbDefaultable.of rather than keeping the getDefault() marker the
      // builder starts with. The port setters below do the same.
      return setEnableReverseDnsLookup(PbDefaultable.of(value));
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
      return this.networkControllerName;
    }

    public Builder setNetworkControllerName(PbOptional<CsObjectRecordName> value) {
      PbArguments.checkNotNull(value, "networkControllerName");
      this.networkControllerName = value;
      return this;
    }

    public Builder setNetworkControllerName(CsObjectRecordName value) {
      return setNetworkControllerName(PbOptional.of(value));
    }

    public PbDefaultable<SipsnPort> getUdpTcpPort() {
      return this.udpTcpPort;
    }

    public Builder setUdpTcpPort(PbDefaultable<SipsnPort> value) {
      PbArguments.checkNotNull(value, "udpTcpPort");
      this.udpTcpPort = value;
      return this;
    }

    /**
     * In toTelephonyStackPreset, the port set here is the one passed to both the transport-port
     * and the auto-adjustment setters whenever isDefault is false.
     */
    public Builder setUdpTcpPort(SipsnPort value) {
      return setUdpTcpPort(PbDefaultable.of(value));
    }

    public PbDefaultable<SipsnPort> getTlsPort() {
      return this.tlsPort;
    }

    public Builder setTlsPort(PbDefaultable<SipsnPort> value) {
      PbArguments.checkNotNull(value, "tlsPort");
      this.tlsPort = value;
      return this;
    }

    public Builder setTlsPort(SipsnPort value) {
      return setTlsPort(PbDefaultable.of(value));
    }

    public PbOptional<InUdpPortRange> getUdpPortRange() {
      return this.udpPortRange;
    }

    public Builder setUdpPortRange(PbOptional<InUdpPortRange> value) {
      PbArguments.checkNotNull(value, "udpPortRange");
      this.udpPortRange = value;
      return this;
    }

    public Builder setUdpPortRange(InUdpPortRange value) {
      return setUdpPortRange(PbOptional.of(value));
    }

    public PbOptional<InTcpPortRange> getTcpPortRange() {
      return this.tcpPortRange;
    }

    public Builder setTcpPortRange(PbOptional<InTcpPortRange> value) {
      PbArguments.checkNotNull(value, "tcpPortRange");
      this.tcpPortRange = value;
      return this;
    }

    public Builder setTcpPortRange(InTcpPortRange value) {
      return setTcpPortRange(PbOptional.of(value));
    }

    public PbOptional<CsObjectRecordName> getDirectoryName() {
      return this.directoryName;
    }

    public Builder setDirectoryName(PbOptional<CsObjectRecordName> value) {
      PbArguments.checkNotNull(value, "directoryName");
      this.directoryName = value;
      return this;
    }

    public Builder setDirectoryName(CsObjectRecordName value) {
      return setDirectoryName(PbOptional.of(value));
    }

    public boolean isUseNetworkPeerWhitelist() {
      return this.useNetworkPeerWhitelist;
    }

    public Builder setUseNetworkPeerWhitelist(boolean value) {
      PbArguments.checkNotNull(value, "useNetworkPeerWhitelist");
      this.useNetworkPeerWhitelist = value;
      return this;
    }

    public boolean isIncludeOwnSubnetInWhitelist() {
      return this.includeOwnSubnetInWhitelist;
    }

    public Builder setIncludeOwnSubnetInWhitelist(boolean value) {
      PbArguments.checkNotNull(value, "includeOwnSubnetInWhitelist");
      this.includeOwnSubnetInWhitelist = value;
      return this;
    }

    public PbOptional<InFilterEntryList> getNetworkPeerWhitelist() {
      return this.networkPeerWhitelist;
    }

    public Builder setNetworkPeerWhitelist(PbOptional<InFilterEntryList> value) {
      PbArguments.checkNotNull(value, "networkPeerWhitelist");
      this.networkPeerWhitelist = value;
      return this;
    }

    public Builder setNetworkPeerWhitelist(InFilterEntryList value) {
      return setNetworkPeerWhitelist(PbOptional.of(value));
    }

    public boolean isAllowOnlyNegotiatedPeersForRtpRtcp() {
      return this.allowOnlyNegotiatedPeersForRtpRtcp;
    }

    public Builder setAllowOnlyNegotiatedPeersForRtpRtcp(boolean value) {
      PbArguments.checkNotNull(value, "allowOnlyNegotiatedPeersForRtpRtcp");
      this.allowOnlyNegotiatedPeersForRtpRtcp = value;
      return this;
    }

    public PbOptional<TelRewriteTable> getIncomingRewriteRules() {
      return this.incomingRewriteRules;
    }

    public Builder setIncomingRewriteRules(PbOptional<TelRewriteTable> value) {
      PbArguments.checkNotNull(value, "incomingRewriteRules");
      this.incomingRewriteRules = value;
      return this;
    }

    public Builder setIncomingRewriteRules(TelRewriteTable value) {
      return setIncomingRewriteRules(PbOptional.of(value));
    }

    public PbOptional<TelRewriteTable> getOutgoingRewriteRules() {
      return this.outgoingRewriteRules;
    }

    public Builder setOutgoingRewriteRules(PbOptional<TelRewriteTable> value) {
      PbArguments.checkNotNull(value, "outgoingRewriteRules");
      this.outgoingRewriteRules = value;
      return this;
    }

    public Builder setOutgoingRewriteRules(TelRewriteTable value) {
      return setOutgoingRewriteRules(PbOptional.of(value));
    }

    public PbOptional<CsObjectRecordNameSet> getRoutingDomains() {
      return this.routingDomains;
    }

    public Builder setRoutingDomains(PbOptional<CsObjectRecordNameSet> value) {
      PbArguments.checkNotNull(value, "routingDomains");
      this.routingDomains = value;
      return this;
    }

    public Builder setRoutingDomains(CsObjectRecordNameSet value) {
      return setRoutingDomains(PbOptional.of(value));
    }

    public String getComment() {
      return this.comment;
    }

    public Builder setComment(String value) {
      // The comment is stored as given; trimming only happens when it is written into a preset.
      PbArguments.checkNotNull(value, "comment");
      this.comment = value;
      return this;
    }

    public SipPhonesTemplate build() {
      // Each call creates a new template. Changing the builder afterwards does not affect
      // templates already built.
      return new SipPhonesTemplate(this);
    }

    public PbStore store() {
      // Builds a throwaway template just to produce its store.
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a template on every call, so the hash is recomputed each time and follows the
      // builder's current values. It changes after any setter call.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      else if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      // Two builders are equal exactly when the templates they would build now are equal, which
      // compares all twenty settings.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // The text form is that of a template built from the current values.
      return build().toString();
    }

  }
}
