/*
 * Holds the capic module's runtime information: a CapiDeviceTable plus all other entries kept as
 * unknown options, immutable once built. restore reads the devices sub-store from the input,
 * removes that address from a copy of the input, and keeps the remainder as unknown options. store
 * writes the devices back under the same address and then merges the unknown options. Instances
 * come only from the nested Builder, and hashCode caches its result in the instance.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.capi.CapiDeviceTable;

public final class CapicModuleInfo {

  private static final CapicModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

  public static CapicModuleInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapicModuleInfo restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final CapiDeviceTable devices;
  private final PbStore unknownOptions;

  /**
   * Cached hash, with zero meaning not yet computed.
   */
  private int hash;

  private CapicModuleInfo(final Builder builder) {
    checkNotNull(builder, "builder");
    this.devices = builder.devices;
    this.unknownOptions = builder.unknownOptions;
  }

  public CapiDeviceTable getDevices() {
    return this.devices;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Devices are written first and the unknown options merged afterwards, into the same freshly
    // created store builder.
    storeBuilder.setStore(Stores.DEVICES.getAddress(), this.devices.store());
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines both fields in order, e.g. a devices hash of 5 and an options hash of 7 give 31 *
      // (31 + 5) + 7 = 1123.
      result = prime * result + devices.hashCode();
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof CapicModuleInfo)) {
      return false;
    }
    final CapicModuleInfo other = (CapicModuleInfo) obj;

    // Unequal cached hashes settle inequality early; otherwise devices are compared before the
    // unknown options.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!devices.equals(other.devices)) {
      return false;
    }

    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CapicModuleInfo source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      // Values is empty and Stores has only DEVICES, so the copy loses just the devices sub-store,
      // which is then held in the devices field and not also among the unknown options.
      for (final Values field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final Stores field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      // Reads from the original store, not the trimmed copy; if no devices sub-store exists the
      // builder keeps its empty table.
      final PbOptional<PbStore> devicesStore = store.getStore(Stores.DEVICES.getAddress());
      if (devicesStore.isPresent()) {
        builder.setDevices(CapiDeviceTable.restore(devicesStore.get()));
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Defaults to the empty device table, and setDevices rejects null, so a builder never holds
     * null devices.
     */
    private CapiDeviceTable devices = CapiDeviceTable.getEmptyInstance();

    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    private Builder(final CapicModuleInfo source) {
      checkNotNull(source, "source");

      this.devices = source.devices;
      this.unknownOptions = source.unknownOptions;
    }

    public CapiDeviceTable getDevices() {
      return this.devices;
    }

    public Builder setDevices(final CapiDeviceTable devices) {
      checkNotNull(devices, "devices");

      this.devices = devices;
      return this;
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;
      return this;
    }

    public CapicModuleInfo build() {
      return new CapicModuleInfo(this);
    }

    public PbStore store() {
      return build().store();
    }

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
      final Builder other = (Builder) obj;

      // Compares by building both sides, so two distinct builders with equal settings count as
      // equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  public enum Values implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public enum Stores implements PbStoreField {

    /**
     * The address under which store writes the device table and restore reads it.
     */
    DEVICES("devices");

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
