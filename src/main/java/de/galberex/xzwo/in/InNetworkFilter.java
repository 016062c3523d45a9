/*
 * Bundles five selection criteria (flag set, interface filter, optional network, address-version
 * filter and address filter) into an immutable value assembled through its Builder. A filter comes
 * from InOptions via extractFrom, from a PbStore via restore, or from direct setter calls. store
 * writes it back under the keys named in Values, omitting criteria still at their default, and
 * restore leaves a criterion at its default when the parsed one is the "any" form.
 * findAddressAndInterface hands all five criteria to InNwInterfaceTable, which performs the
 * search. Builder equality, hashing and text are all defined by building a filter.
 */
package de.galberex.xzwo.in;

import de.galberex.in.nw.InNwInterface;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.in.InAddressVersion;
import de.galberex.in.InFlag;
import de.galberex.in.InNetwork;

public final class InNetworkFilter {

  /**
   * Built from a fresh builder, so every criterion holds the Builder's default.
   */
  private static final InNetworkFilter DEFAULT_INSTANCE =
      new InNetworkFilter(Builder.newInstance());

  public static InNetworkFilter getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static InNetworkFilter extractFrom(final InOptions options) {
    return Builder.extractFrom(options).build();
  }

  public static InNetworkFilter restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Keys under which store writes each criterion and restore reads it back; each name is wrapped
   * once into a PbStoreAddress.
   */
  private static enum Values implements PbStoreField {
    FLAGS               ("flags"),
    INTERFACE           ("interface"),
    NETWORK             ("network"),
    ADDRESS_VERSION   ("addressVersion"),
    ADDRESS             ("address");

    private final PbStoreAddress address;

    private Values(final String address) {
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

    public static Builder copyOf(final InNetworkFilter source) {
      return new Builder(source);
    }

    /**
     * Takes the five matching getters of InOptions; each setter refuses a null value.
     */
    public static Builder extractFrom(final InOptions options) {
      PbArguments.checkNotNull(options, "options");
      return newInstance()
          .setFlags(options.getFlags())
          .setInterface(options.getInterface())
          .setNetwork(options.getNetwork())
          .setAddressVersion(options.getAddressVersion())
          .setAddress(options.getAddress());
    }

    /**
     * Each key is parsed on its own. Flags and network are set only when the parse returns a
     * value, and the three filters only when the parsed filter is not the "any" instance, so
     * otherwise the Builder's default stays in place.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();

      final PbOptional<PbFlagSet<InFlag>> flags =
          PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()),
                                  InFlag.values(),
                                  InFlag.class);
      if (flags.isPresent()) {
        builder.setFlags(flags.get());
      }

      final InInterfaceIdentifierFilter intf =
          InInterfaceIdentifierFilter.fromString(store.getValue(Values.INTERFACE.getAddress()));
      if (!intf.isAnyInterface()) {
        builder.setInterface(intf);
      }

      final PbOptional<InNetwork> network =
          InNetwork.fromString(store.getValue(Values.NETWORK.getAddress()));
      if (network.isPresent()) {
        builder.setNetwork(network);
      }

      final InAddressVersionFilter addressVersion =
          InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));
      if (!addressVersion.isAnyAddressVersion()) {
        builder.setAddressVersion(addressVersion);
      }

      final InAddressFilter address =
          InAddressFilter.fromString(store.getValue(Values.ADDRESS.getAddress()));
      if (!address.isAnyAddress()) {
        builder.setAddress(address);
      }

      return builder;
    }

    /**
     * Defaults: an empty flag set, any interface, no network, any address version and any address.
     */
    private PbFlagSet<InFlag> flags = PbFlagSet.getEmptyInstance();
    private InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter.getAnyInterfaceInstance();
    private PbOptional<InNetwork> network = PbOptional.empty();
    private InAddressVersionFilter addressVersion = InAddressVersionFilter.getAnyVersionInstance();
    private InAddressFilter address = InAddressFilter.getAnyAddressInstance();

    private Builder() {
    }

    /**
     * Copies references, so the builder starts out sharing the same criterion objects as its
     * source filter.
     */
    private Builder(final InNetworkFilter source) {
      PbArguments.checkNotNull(source, "source");
      flags = source.flags;
      intf = source.intf;
      network = source.network;
      addressVersion = source.addressVersion;
      address = source.address;
    }

    public PbFlagSet<InFlag> getFlags() {
      return flags;
    }

    public Builder setFlags(final PbFlagSet<InFlag> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    /**
     * At least one flag is required; a call with none does not match this overload.
     */
    public Builder setFlags(final InFlag flag0, final InFlag ... otherFlags) {
      PbArguments.checkNotNull(flag0, "flag0");
      PbArguments.checkNotNull(otherFlags, "otherFlags");
      return setFlags(PbFlagSet.of(flag0, otherFlags));
    }

    public InInterfaceIdentifierFilter getInterface() {
      return intf;
    }

    public Builder setInterface(final InInterfaceIdentifierFilter intf) {
      PbArguments.checkNotNull(intf, "intf");
      this.intf = intf;
      return this;
    }

    public Builder setInterface(final String intf) {
      return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
    }

    public PbOptional<InNetwork> getNetwork() {
      return network;
    }

    public Builder setNetwork(final PbOptional<InNetwork> network) {
      PbArguments.checkNotNull(network, "network");
      this.network = network;
      return this;
    }

    public Builder setNetwork(final InNetwork network) {
      return setNetwork(PbOptional.of(network));
    }

    public InAddressVersionFilter getAddressVersion() {
      return addressVersion;
    }

    public Builder setAddressVersion(final InAddressVersionFilter addressVersion) {
      PbArguments.checkNotNull(addressVersion, "addressVersion");
      this.addressVersion = addressVersion;
      return this;
    }

    public Builder setAddressVersion(final InAddressVersion addressVersion) {
      return setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
    }

    public InAddressFilter getAddress() {
      return address;
    }

    public Builder setAddress(final InAddressFilter address) {
      PbArguments.checkNotNull(address, "address");
      this.address = address;
      return this;
    }

    public Builder setAddress(final InAddress address) {
      return setAddress(InAddressFilter.newInstance(address));
    }

    /**
     * Parses the text with InAddress.newInstance, then wraps the address in an InAddressFilter.
     */
    public Builder setAddress(final String address) {
      return setAddress(InAddress.newInstance(address));
    }

    /**
     * Each call creates a new filter from the current field values; later setter calls do not
     * change filters already built.
     */
    public InNetworkFilter build() {
      return new InNetworkFilter(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a temporary filter on each call, so builders that would build equal filters also hash
     * alike.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private final PbFlagSet<InFlag> flags;
  private final InInterfaceIdentifierFilter intf;
  private final PbOptional<InNetwork> network;
  private final InAddressVersionFilter addressVersion;
  private final InAddressFilter address;

  /**
   * Cached hashCode; 0 means not yet computed, so a filter whose hash works out to 0 recomputes it
   * on every call.
   */
  private int hash;

  private InNetworkFilter(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.flags = builder.flags;
    this.intf = builder.intf;
    this.network = builder.network;
    this.addressVersion = builder.addressVersion;
    this.address = builder.address;
  }

  public PbFlagSet<InFlag> getFlags() {
    return flags;
  }

  public InInterfaceIdentifierFilter getInterface() {
    return intf;
  }

  public PbOptional<InNetwork> getNetwork() {
    return network;
  }

  public InAddressVersionFilter getAddressVersion() {
    return addressVersion;
  }

  public InAddressFilter getAddress() {
    return address;
  }

  /**
   * Both current values may be empty optionals, but interfaces must not be null; this filter only
   * supplies its criteria, and the matching is done by InNwInterfaceTable.findAddressAndInterface.
   */
  public InNwInterfaceTable.FindResult findAddressAndInterface(
      final PbOptional<InAddress> currentAddress,
      final PbOptional<InNwInterface> currentPrimaryInterface,
      final InNwInterfaceTable interfaces) {
    PbArguments.checkNotNull(interfaces, "interfaces");
    return interfaces.findAddressAndInterface(
        flags, intf, network, addressVersion, address,
        currentAddress, currentPrimaryInterface);
  }

  /**
   * Flags are always written, even when empty; the other four are written only when not at their
   * default, so the default filter stores just the flags entry.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
    if (!intf.isAnyInterface()) {
      storeBuilder.setValue(Values.INTERFACE.getAddress(), intf.get());
    }
    if (network.isPresent()) {
      storeBuilder.setValue(Values.NETWORK.getAddress(), network.get());
    }
    if (!addressVersion.isAnyAddressVersion()) {
      storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), addressVersion.get());
    }
    if (!address.isAnyAddress()) {
      storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Combines the same five fields that equals compares, with multiplier 31.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + flags.hashCode();
      result = prime * result + intf.hashCode();
      result = prime * result + network.hashCode();
      result = prime * result + addressVersion.hashCode();
      result = prime * result + address.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InNetworkFilter)) {
      return false;
    }
    final InNetworkFilter other = (InNetworkFilter)obj;
    // Cached hashes act as a shortcut only when both are already computed; differing hashes prove
    // inequality, while matching hashes still fall through to the field comparisons.
    if (hash != 0
        && other.hash != 0
        && hash != other.hash) {
      return false;
    }
    if (!flags.equals(other.flags)) {
      return false;
    }
    if (!intf.equals(other.intf)) {
      return false;
    }
    if (!network.equals(other.network)) {
      return false;
    }
    if (!addressVersion.equals(other.addressVersion)) {
      return false;
    }
    if (!address.equals(other.address)) {
      return false;
    }
    return true;
  }

  /**
   * Uses the stored form, so the text shows the flags plus only the criteria that differ from
   * their defaults.
   */
  @Override
  public String toString() {
    return store().toString();
  }

}
