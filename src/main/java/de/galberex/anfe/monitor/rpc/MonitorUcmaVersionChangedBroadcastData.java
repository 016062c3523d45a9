package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The payload of the broadcast {@link MonitorUcmaVersionChangedBroadcastData} sent on the channel with the name
 * {@code ANYNODEFE_MONITOR_UCMA_VERSION_CHANGED} to specify that Anynodemon UCMA version
 * information has changed.
 */
public final class MonitorUcmaVersionChangedBroadcastData {

  // The static default instance of this class.
  private static final MonitorUcmaVersionChangedBroadcastData DEFAULT_INSTANCE = new MonitorUcmaVersionChangedBroadcastData(
    Builder.newInstance());

  /**
   * Returns the default {@link MonitorUcmaVersionChangedBroadcastData}.
   *
   * @return the default {@link MonitorUcmaVersionChangedBroadcastData}.
   */
  public static MonitorUcmaVersionChangedBroadcastData getDefaultInstance() {
    // The default instance carries no UCMA version and stores as an empty store.
    return MonitorUcmaVersionChangedBroadcastData.DEFAULT_INSTANCE;
  }

  /**
   * Restores a {@link MonitorUcmaVersionChangedBroadcastData} from a given {@link Store}.
   *
   * @param store the store to restore a {@link MonitorUcmaVersionChangedBroadcastData} from.
   * @return the restored {@link MonitorUcmaVersionChangedBroadcastData} instance.
   * @throws IllegalArgumentException if the given input parameter is {@code null}.
   */
  public static MonitorUcmaVersionChangedBroadcastData restore(final PbStore store) {
    // Restoration never fails on a missing version; the absent value restores as empty.
    return Builder.restore(store).build();
  }

  // Define all stores.
  private enum Stores implements PbStoreField {
    /**
     * The address string is the key under which the nested version store is kept, so renaming it
     * breaks compatibility.
     */
    UCMA_VERSION("ucmaVersion");

    private final PbStoreAddress address;

    private Stores(final String address) {
      // Check input
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  // The Anynodemon UCMA version information.
  private final PbOptional<MonitorUcmaVersion> ucmaVersion;

  // The lazy calculated hash code.
  private int hash;

  /*
   * Constructor with {@link Builder}.
   */
  private MonitorUcmaVersionChangedBroadcastData(final Builder builder) {
    // Check input
    PbArguments.checkNotNull(builder, "builder");

    // The field is never null, only possibly empty, because the builder setter rejects null.
    this.ucmaVersion = builder.ucmaVersion;
  }

  /**
   * Returns the Anynodemon UCMA version information.
   *
   * @return the Anynodemon UCMA version information.
   */
  public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
    return this.ucmaVersion;
  }

  /**
   * Returns a {@link Store} equivalent to this {@link MonitorUcmaVersionChangedBroadcastData}.
   *
   * @return the {@link Store} instance equivalent to this {@link MonitorUcmaVersionChangedBroadcastData}.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // An empty version writes nothing, so restoring that store gives back an empty version and the
    // round trip is lossless.
    if (this.ucmaVersion.isPresent()) {
      storeBuilder.setStore(Stores.UCMA_VERSION.getAddress(), this.ucmaVersion.get().store());
    }

    return storeBuilder.build();
  }

  /**
   * Returns a new {@link Builder} using the values from this {@link MonitorUcmaVersionChangedBroadcastData}.
   *
   * @return a new {@link Builder} using the values from this {@link MonitorUcmaVersionChangedBroadcastData}.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A computed hash of zero is recomputed on every call; concurrent writes store the same value.
    if (this.hash == 0) {
      final int prime = 31;
      this.hash = 1;
      // Example: the result is 31 * 1 + ucmaVersion.hashCode(), with an empty Optional hashing by
      // its own rule.
      this.hash = prime * this.hash + this.ucmaVersion.hashCode();
    }

    return this.hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MonitorUcmaVersionChangedBroadcastData)) {
      return false;
    }

    final MonitorUcmaVersionChangedBroadcastData other = (MonitorUcmaVersionChangedBroadcastData) obj;

    // Compare the hash code
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    // Optional equality compares the contained versions, so two empty values are equal.
    if (!this.ucmaVersion.equals(other.ucmaVersion)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return this.store().toString();
  }

  /**
   * The builder for {@link MonitorUcmaVersionChangedBroadcastData}.
   */
  public static final class Builder {

    /**
     * Returns a new {@link Builder}.
     *
     * @return the created {@link Builder}.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new {@link Builder} using the values from the given {@link MonitorUcmaVersionChangedBroadcastData}.
     *
     * @param source the source {@link MonitorUcmaVersionChangedBroadcastData} whose values should be used to prefill the
     *               new {@link Builder}.
     * @return the created {@link Builder}.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder copyOf(final MonitorUcmaVersionChangedBroadcastData source) {
      return new Builder(source);
    }

    /**
     * Creates a new {@link Builder} instance and tries to initialize it by the {@link Store} representation
     * of a {@link MonitorUcmaVersionChangedBroadcastData}. If any value could not be restored, execution is
     * not stopped. Instead, the corresponding default values will be used.
     *
     * @param store the {@link Store}.
     * @return a new {@link Builder} instance and tries to initialize it by the {@link Store} representation
     * at best possible effort.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public static Builder restore(final PbStore store) {
      // Check input
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Only a nested store at this address counts as a version; anything else at the address
      // leaves the version empty.
      final PbOptional<PbStore> ucmaVersionStore = store.getStore(Stores.UCMA_VERSION.getAddress());

      if (ucmaVersionStore.isPresent()) {
        // The store-less overload wraps the value with Optional.of.
        builder.setUcmaVersion(MonitorUcmaVersion.restore(ucmaVersionStore.get()));
      }

      return builder;
    }

    /*
     * The hidden constructor.
     */
    private Builder() {

    }

    // The Anynodemon UCMA version information.
    private PbOptional<MonitorUcmaVersion> ucmaVersion = PbOptional.empty();

    /*
     * Constructor for the builder which initializes its values from the given source
     * {@link MonitorUcmaVersionChangedBroadcastData}.
     */
    private Builder(final MonitorUcmaVersionChangedBroadcastData source) {
      // Check input
      PbArguments.checkNotNull(source, "source");

      this.ucmaVersion = source.ucmaVersion;
    }

    /**
     * Gets the Anynodemon UCMA version information.
     *
     * @return the Anynodemon UCMA version information.
     */
    public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
      return this.ucmaVersion;
    }

    /**
     * Sets the Anynodemon UCMA version information.
     *
     * @param ucmaVersion the Anynodemon UCMA version information.
     * @return the {@link Builder} itself for chaining.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public Builder setUcmaVersion(final PbOptional<MonitorUcmaVersion> ucmaVersion) {
      // Check input
      PbArguments.checkNotNull(ucmaVersion, "ucmaVersion");

      this.ucmaVersion = ucmaVersion;

      return this;
    }

    /**
     * Sets the Anynodemon UCMA version information.
     *
     * @param ucmaVersion the Anynodemon UCMA version information.
     * @return the {@link Builder} itself for chaining.
     * @throws IllegalArgumentException if the given input parameter is {@code null}.
     */
    public Builder setUcmaVersion(final MonitorUcmaVersion ucmaVersion) {
      // Passing null here is rejected, as the documentation states; Optional.empty must go through
      // the other overload.
      return this.setUcmaVersion(PbOptional.of(ucmaVersion));
    }

    /**
     * Creates a new {@link MonitorUcmaVersionChangedBroadcastData} instance. This operation uses
     * all values which are currently set on this builder instance.
     *
     * @return the new {@link MonitorUcmaVersionChangedBroadcastData} instance.
     */
    public MonitorUcmaVersionChangedBroadcastData build() {
      return new MonitorUcmaVersionChangedBroadcastData(this);
    }

    /**
     * Creates a new {@link Store} equivalent to a {@link MonitorUcmaVersionChangedBroadcastData} created
     * by using the method {@link #build()} in this {@link Builder} instance.
     *
     * @return {@link Store} equivalent to a {@link MonitorUcmaVersionChangedBroadcastData}.
     */
    public final PbStore store() {
      return this.build().store();
    }

    @Override
    public final int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      return this.build().equals(other.build());
    }

    @Override
    public final String toString() {
      return this.build().toString();
    }
  }
}
