/*
 * Holds the optional port settings of the request router wizard as an immutable value: a UDP/TCP
 * port, a TLS port, a UDP port range and a TCP port range, each of which may be empty. Values are
 * collected in the nested Builder, which can start empty, start from an existing instance through
 * newBuilder, or start from a PbStore through restore. The build method turns the builder's values
 * into an instance. The store method writes only the present settings into a PbStore, at the fixed
 * addresses from the Values and Stores enums, and restore reads those same addresses back.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxTcpPortRange;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxUdpPortRange;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnPort;

public class AnfeIpcxRequestRouterWizardPortOptions {

  /**
   * Addresses of the two single int entries. These strings are the keys that store writes and
   * restore reads, so renaming one leaves values stored under the old key unread.
   */
  private enum Values implements PbStoreField {
    UDP_TCP_PORT("udpTcpPort"),
    TLS_PORT("tlsPort");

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
   * Addresses of the two nested stores holding the port ranges, each written and read by the range
   * type's own store and restore.
   */
  private enum Stores implements PbStoreField {
    UDP_PORT_RANGE("udpPortRange"),
    TCP_PORT_RANGE("tcpPortRange");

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

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxRequestRouterWizardPortOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from an empty builder and fills in only what the store yields, so a missing entry
     * leaves that setting empty instead of failing.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      // The int read at the address goes through SipsnPort.fromInt, and the port is set only when
      // that returns a present value.
      PbOptional<SipsnPort> udpTcpPort = SipsnPort.fromInt(store.getValueInt(Values.UDP_TCP_PORT.getAddress()));
      if (udpTcpPort.isPresent()) {
        builder.setUdpTcpPort(udpTcpPort);
      }
      PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
      if (tlsPort.isPresent()) {
        builder.setTlsPort(tlsPort);
      }
      // A range is rebuilt from its nested store only when that sub-store exists.
      PbOptional<PbStore> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
      if (udpPortRangeStore.isPresent()) {
        builder.setUdpPortRange(AnfeIpcxUdpPortRange.restore(udpPortRangeStore.get()));
      }
      PbOptional<PbStore> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
      if (tcpPortRangeStore.isPresent()) {
        builder.setTcpPortRange(AnfeIpcxTcpPortRange.restore(tcpPortRangeStore.get()));
      }
      return builder;
    }

    /**
     * Every setting starts empty, and an empty setting means not configured, so store writes no
     * entry for it.
     */
    private PbOptional<SipsnPort> udpTcpPort;
    private PbOptional<SipsnPort> tlsPort;
    private PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
    private PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;

    private Builder() {
      this.udpTcpPort = PbOptional.empty();
      this.tlsPort = PbOptional.empty();
      this.udpPortRange = PbOptional.empty();
      this.tcpPortRange = PbOptional.empty();
    }

    /**
     * Takes over the four values of an existing instance, so a changed copy can be built while the
     * source instance stays as it is.
     */
    private Builder(AnfeIpcxRequestRouterWizardPortOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.udpTcpPort = source.udpTcpPort;
      this.tlsPort = source.tlsPort;
      this.udpPortRange = source.udpPortRange;
      this.tcpPortRange = source.tcpPortRange;
    }

    public PbOptional<SipsnPort> getUdpTcpPort() {
      return udpTcpPort;
    }

    public Builder setUdpTcpPort(PbOptional<SipsnPort> udpTcpPort) {
      PbArguments.checkNotNull(udpTcpPort, "udpTcpPort");
      this.udpTcpPort = udpTcpPort;
      return this;
    }

    /**
     * Wraps the port in PbOptional.of and delegates to the optional setter. To clear the setting,
     * pass PbOptional.empty() to that other overload instead.
     */
    public Builder setUdpTcpPort(SipsnPort udpTcpPort) {
      return setUdpTcpPort(PbOptional.of(udpTcpPort));
    }

    public PbOptional<SipsnPort> getTlsPort() {
      return tlsPort;
    }

    public Builder setTlsPort(PbOptional<SipsnPort> tlsPort) {
      PbArguments.checkNotNull(tlsPort, "tlsPort");
      this.tlsPort = tlsPort;
      return this;
    }

    public Builder setTlsPort(SipsnPort tlsPort) {
      return setTlsPort(PbOptional.of(tlsPort));
    }

    public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
      return udpPortRange;
    }

    public Builder setUdpPortRange(PbOptional<AnfeIpcxUdpPortRange> udpPortRange) {
      PbArguments.checkNotNull(udpPortRange, "udpPortRange");
      this.udpPortRange = udpPortRange;
      return this;
    }

    public Builder setUdpPortRange(AnfeIpcxUdpPortRange udpPortRange) {
      return setUdpPortRange(PbOptional.of(udpPortRange));
    }

    public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
      return tcpPortRange;
    }

    public Builder setTcpPortRange(PbOptional<AnfeIpcxTcpPortRange> tcpPortRange) {
      PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");
      this.tcpPortRange = tcpPortRange;
      return this;
    }

    public Builder setTcpPortRange(AnfeIpcxTcpPortRange tcpPortRange) {
      return setTcpPortRange(PbOptional.of(tcpPortRange));
    }

    public AnfeIpcxRequestRouterWizardPortOptions build() {
      return new AnfeIpcxRequestRouterWizardPortOptions(this);
    }

    /**
     * Builds an instance first, so the store reflects the builder's values at the moment of the
     * call.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * The hashCode, equals and toString methods each build a fresh instance on every call and
     * delegate to it, so two builders with the same settings are equal and hash alike.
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
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Shared instance with all four settings empty. Its store holds no entries.
   */
  private static final AnfeIpcxRequestRouterWizardPortOptions DEFAULT_INSTANCE = new AnfeIpcxRequestRouterWizardPortOptions(Builder.newInstance());

  public static AnfeIpcxRequestRouterWizardPortOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AnfeIpcxRequestRouterWizardPortOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<SipsnPort> udpTcpPort;
  private final PbOptional<SipsnPort> tlsPort;
  private final PbOptional<AnfeIpcxUdpPortRange> udpPortRange;
  private final PbOptional<AnfeIpcxTcpPortRange> tcpPortRange;
  /**
   * Lazily cached hash code, where 0 means not yet computed. A hash that really comes out as 0 is
   * therefore recomputed on each call.
   */
  private int hash;

  private AnfeIpcxRequestRouterWizardPortOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.udpTcpPort = builder.udpTcpPort;
    this.tlsPort = builder.tlsPort;
    this.udpPortRange = builder.udpPortRange;
    this.tcpPortRange = builder.tcpPortRange;
  }

  public PbOptional<SipsnPort> getUdpTcpPort() {
    return udpTcpPort;
  }

  public PbOptional<SipsnPort> getTlsPort() {
    return tlsPort;
  }

  public PbOptional<AnfeIpcxUdpPortRange> getUdpPortRange() {
    return udpPortRange;
  }

  public PbOptional<AnfeIpcxTcpPortRange> getTcpPortRange() {
    return tcpPortRange;
  }

  /**
   * Writes only present settings, ports as their intValue and ranges as nested stores, so an empty
   * setting leaves nothing for restore to find.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (udpTcpPort.isPresent()) {
      storeBuilder.setValueInt(Values.UDP_TCP_PORT.getAddress(), udpTcpPort.get().intValue());
    }
    if (tlsPort.isPresent()) {
      storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), tlsPort.get().intValue());
    }
    if (udpPortRange.isPresent()) {
      storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), udpPortRange.get().store());
    }
    if (tcpPortRange.isPresent()) {
      storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), tcpPortRange.get().store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The result starts at 1, and each field hash is added after multiplying by 31. If all four
    // field hashes were 0, the result would be 31^4 = 923521.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + udpTcpPort.hashCode();
      result = prime * result + tlsPort.hashCode();
      result = prime * result + udpPortRange.hashCode();
      result = prime * result + tcpPortRange.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnfeIpcxRequestRouterWizardPortOptions)) {
      return false;
    }
    AnfeIpcxRequestRouterWizardPortOptions other = (AnfeIpcxRequestRouterWizardPortOptions) obj;
    // When both hash codes are already cached and they differ, the objects cannot be equal, so the
    // field comparisons are skipped. An uncached hash of 0 never triggers this shortcut.
    if (hash != 0 && other.hash != 0
        && hash != other.hash) {
      return false;
    }
    if (!udpTcpPort.equals(other.udpTcpPort)) {
      return false;
    }
    if (!tlsPort.equals(other.tlsPort)) {
      return false;
    }
    if (!udpPortRange.equals(other.udpPortRange)) {
      return false;
    }
    if (!tcpPortRange.equals(other.tcpPortRange)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form is the store's text form, so it shows only the present settings.
    return store().toString();
  }

}
