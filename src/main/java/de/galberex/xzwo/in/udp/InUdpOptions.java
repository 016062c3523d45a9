package de.galberex.xzwo.in.udp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * UDP options.
 * 
 * <ul>
 * <li>{@link #getPortRange()} is the set of local ports to use. The default is
 * empty.</li>
 * </ul>
 */
public final class InUdpOptions implements Comparable<InUdpOptions> {
  /**
   * Built from a fresh builder, so the shared default has an empty port range and stores as an
   * empty store.
   */
  private static final InUdpOptions                        DEFAULT_INSTANCE = new InUdpOptions(Builder.newInstance());

  /**
   * Returns default UDP config options.
   * 
   * @return default options
   */
  public static InUdpOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores UDP config options from <code>store</code>. Entries are read as far
   * as possible - ones that cannot be read are ignored, using default values
   * instead.
   * 
   * @param store
   *          store
   * @return restored config options
   */
  public static InUdpOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Returns unknown entries as a store. Returns an empty store if none.
   * 
   * @param store
   *          store
   * @return store with unknown entries
   */
  public static PbStore restoreUnknownOptions(PbStore store) {
    PbArguments.checkNotNull(store, "store");
    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    // Values has no constants, so this loop removes nothing; it still runs, so adding a value
    // field to Values automatically keeps it out of the unknown entries.
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    // Removing every known store leaves only the entries this class does not read, so they can be
    // carried along and written back unchanged.
    for (PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  private final PbOptional<InUdpPortRange> portRange;

  /**
   * Lazily cached hash; zero means "not yet computed". A real hash of zero is simply recomputed on
   * each call, which is harmless because the object is immutable.
   */
  private int                              hash;

  private InUdpOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.portRange = builder.portRange;
  }

  /**
   * Returns the set of local ports to use.
   * 
   * @return port range
   */
  public PbOptional<InUdpPortRange> getPortRange() {
    return this.portRange;
  }

  /**
   * Writes only the entries that are present, so the default options produce an empty store and
   * restore() reads it back as the default.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (this.portRange.isPresent()) {
      storeBuilder.setStore(Stores.PORT_RANGE.getAddress(),
          this.portRange.get().store());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a builder for UDP config options.
   * 
   * @return builder
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.portRange.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InUdpOptions)) {
      return false;
    }
    InUdpOptions other = (InUdpOptions) obj;
    // Quick reject only when both cached hashes are computed and differ; a zero cache means
    // unknown and falls through to the field comparison.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.portRange.equals(other.portRange)) {
      return false;
    }
    return true;
  }

  /**
   * Orders by port range alone, which is consistent with equals because that is the only field.
   */
  @Override
  public int compareTo(InUdpOptions other) {
    int result;
    result = PbOptional.compare(this.portRange, other.portRange);
    if (result != 0) {
      return result;
    }
    return 0;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Builder for UDP options.
   */
  public static final class Builder {
    /**
     * Creates a builder for UDP options, with default values.
     * 
     * @return builder
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a builder for a config with the option properties taken from
     * <code>source</code>.
     * 
     * @param source
     *          source
     * @return builder
     */
    public static Builder copyOf(InUdpOptions source) {
      return new Builder(source);
    }

    /**
     * Restores a builder for UDP config options from <code>store</code>.
     * Entries are read as far as possible - ones that cannot be read are
     * ignored, using default values instead.
     * 
     * @param store
     *          store
     * @return builder
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<PbStore> portRangeStore = store
          .getStore(Stores.PORT_RANGE.getAddress());
      if (portRangeStore.isPresent()) {
        try {
          // A port range that cannot be read leaves the builder's empty default in place, so
          // restoring never fails on a bad range.
          builder.setPortRange(InUdpPortRange.restore(portRangeStore.get()));
        } catch (PbRestorationException exception) {
          // use default
        }
      }
      return builder;
    }

    private PbOptional<InUdpPortRange> portRange = PbOptional.<InUdpPortRange> empty();

    private Builder() {
      // empty
    }

    private Builder(InUdpOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.portRange = source.portRange;
    }

    public PbOptional<InUdpPortRange> getPortRange() {
      return this.portRange;
    }

    public Builder setPortRange(PbOptional<InUdpPortRange> portRange) {
      PbArguments.checkNotNull(portRange, "portRange");
      this.portRange = portRange;
      return this;
    }

    /**
     * Wraps the range as present; passing null is expected to be rejected by PbOptional.of.
     */
    public Builder setPortRange(InUdpPortRange portRange) {
      return setPortRange(PbOptional.of(portRange));
    }

    public InUdpOptions build() {
      return new InUdpOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a snapshot on each call, so the hash follows the builder's current state and changes
     * as the builder is changed.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when they would build equal options; this is recomputed each time
     * because builders are mutable.
     */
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

  private enum Values implements PbStoreField {
    // empty
    ;

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  private enum Stores implements PbStoreField {
    PORT_RANGE("portRange");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }


}
