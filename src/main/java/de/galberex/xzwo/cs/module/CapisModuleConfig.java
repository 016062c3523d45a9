package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Config protobuf for the 'capis' module.
 */
public final class CapisModuleConfig {

  /**
   * Declares no constants, so restore strips nothing and every entry of a restored store is kept
   * as an unknown option.
   */
  public enum Values implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Declares no constants; each constant added here has its sub-store removed from the unknown
   * options on restore.
   */
  public enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

  public final static class Builder {

    /**
     * Creates a new default instance of {@code CapisModuleConfig.Builder}.
     *
     * @return Newly created default instance of {@code CapisModuleConfig.Builder}.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a new instance of {@code CapisModuleConfig.Builder} by copying values from a given
     * {@code CapisModuleConfig}.
     *
     * @param source Source object.
     *
     * @return Newly created instance of {@code CapisModuleConfig.Builder} as value copy of {@code source}.
     */
    public static Builder copyOf(final CapisModuleConfig source) {
      return new Builder(source);
    }

    /**
     * Restores an instance of {@code CapisModuleConfig.Builder} from serialized
     * data stored in {@code store}.
     *
     * @param store Store with serialized data.
     *
     * @return Builder with restored data.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // Handle fields.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      // Removes known value addresses from a copy, so each field lives either in its typed field
      // or in the unknown options, never in both.
      for (final Values field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final Stores field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      // The remainder is kept so that store() writes back entries this version cannot interpret,
      // and a restore-then-store round trip loses nothing.
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    private PbStore unknownOptions;

    private Builder() {
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(final CapisModuleConfig source) {
      PbArguments.checkNotNull(source, "source");
      // Shares the source's store reference; setUnknownOptions replaces the reference instead of
      // changing it, so the source stays unaffected.
      this.unknownOptions = source.unknownOptions;
    }

    /**
     * Getter for 'unknownOptions' field.
     *
     * <br/><br/>Unknown option fields that have been encountered but that are not
     * know to current Protocol version.
     *
     * @return 'unknownOptions' field.
     */
    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    /**
     * Setter for 'unknownOptions' field.
     *
     * <br/><br/>Unknown option fields that have been encountered but that are not
     * know to current Protocol version.
     *
     * @param unknownOptions the new value of 'unknownOptions' field to set.
     *
     * @return This instance to chain-call further builder related operations.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Returns an instance of {@code CapisModuleConfig} with current values.
     *
     * @return Instance of {@code CapisModuleConfig} with current values.
     */
    public CapisModuleConfig build() {
      return new CapisModuleConfig(this);
    }

    /**
     * Returns a new {@code PbStore} built from current configuration.
     *
     * <br/><br/>This is equivalent to:
     * <pre>
     * {@code final CapisModuleConfig obj = builder.build();}
     * {@code final PbStore store = obj.store();}
     * </pre>
     *
     * @return {@code PbStore} built from current configuration
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance on each call, so the hash follows the builder's current values and
      // changes after a setter call.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof CapisModuleConfig.Builder)) {
        return false;
      }
      final CapisModuleConfig.Builder other = (CapisModuleConfig.Builder) obj;
      // Builders are compared by the objects they would build, so a builder never equals a built
      // config.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Holds an empty unknown-options store; shared by all callers, which is possible because
   * instances are immutable.
   */
  private final static CapisModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

  /**
   * Returns a default instance of {@code CapisModuleConfig}.
   *
   * @return Default instance of {@code CapisModuleConfig}.
   */
  public static CapisModuleConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores an instance of {@code CapisModuleConfig} from serialized
   * data stored in {@code store}.
   *
   * @param store Store with serialized data.
   *
   * @return Restored instance.
   */
  public static CapisModuleConfig restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbStore unknownOptions;

  /**
   * Caches the hash; zero means not yet computed, so a hash that really is zero is recomputed on
   * each call.
   */
  private int hash;

  private CapisModuleConfig(final CapisModuleConfig.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.unknownOptions = builder.unknownOptions;
  }

  /**
   * Getter for 'unknownOptions' field.
   *
   * <br/><br/>Unknown option fields that have been encountered but that are not
   * know to current Protocol version.
   *
   * @return 'unknownOptions' field.
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Returns a new {@code PbStore} built from current configuration.
   *
   * @return {@code PbStore} built from current configuration
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Store fields.
    storeBuilder.merge(this.unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * Returns a new {@code CapisModuleConfig.Builder} initialized with
   * values of {@code this} object.
   *
   * @return New instance of {@code CapisModuleConfig.Builder}
   * initialized with values of {@code this} object.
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
      // Example: with an unknown-options hash of 5 the result is 31 * 1 + 5 = 36.
      result = prime * result + this.unknownOptions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CapisModuleConfig)) {
      return false;
    }
    final CapisModuleConfig other = (CapisModuleConfig) obj;
    // Only cached hashes are compared, which avoids computing them here; differing hashes prove
    // the objects are unequal.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

}
