package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.LocalBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Local backend UI options.
 * <p>
 * This class is immutable.
 */
public final class LocalBackendUiOptions extends BackendUiOptions {

  /**
   * Built from a fresh builder, so every section holds its own default instance;
   * getDefaultInstance and the empty builder therefore produce equal objects.
   */
  private static final LocalBackendUiOptions DEFAULT_INSTANCE = new LocalBackendUiOptions(
      LocalBackendUiOptions.Builder.newInstance());

  /**
   * Returns the default instance.
   *
   * @return the default instance
   */
  public static LocalBackendUiOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores local backend UI options from {@code store}.
   *
   * @param store the {@link Store} to restore from
   * @return the backend UI options
   */
  public static LocalBackendUiOptions restore(final PbStore store) {
    return LocalBackendUiOptions.Builder.restore(store).build();
  }

  /**
   * Creates local backend UI options from {@code options}.
   *
   * @param options the backend options
   * @return the backend UI options
   */
  public static LocalBackendUiOptions fromBackendOptions(final LocalBackendOptions options) {
    return LocalBackendUiOptions.Builder.fromBackendOptions(options).build();
  }

  private final AnynodeLocalBackendUiOptions anynode;

  private final AnynodeadLocalBackendUiOptions anynodead;

  private final AnynodemonLocalBackendUiOptions anynodemon;

  private LocalBackendUiOptions(final Builder builder) {
    super(builder);
    anynode = builder.anynode;
    anynodead = builder.anynodead;
    anynodemon = builder.anynodemon;
  }

  /**
   * @return anynode UI options
   */
  public AnynodeLocalBackendUiOptions getAnynode() {
    return anynode;
  }

  /**
   * @return anynodead UI options
   */
  public AnynodeadLocalBackendUiOptions getAnynodead() {
    return anynodead;
  }

  /**
   * @return anynodemon UI options
   */
  public AnynodemonLocalBackendUiOptions getAnynodemon() {
    return anynodemon;
  }

  /**
   * Stores this instance in a {@link Store}.
   *
   * @param includeDefaults {@code true}, if default values should also be stored
   * @return the stored state
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeImpl(storeBuilder, includeDefaults);
    return storeBuilder.build();
  }

  /**
   * Applies this instance values to {@code options}.
   *
   * @param options the {@link LocalBackendOptions} object to apply to
   * @return the new options, not {@code null}
   * @throws NullPointerException if {@code options} is {@code null}
   */
  public LocalBackendOptions applyTo(final LocalBackendOptions options) {
    PbArguments.checkNotNull(options, "options");
    return applyTo(options.newBuilder()).build();
  }

  /**
   * Applies this instance values to {@code builder}.
   *
   * @param builder the {@link LocalBackendOptions.Builder} to apply to
   * @return the builder, not {@code null}
   * @throws NullPointerException if {@code builder} is {@code null}
   */
  public LocalBackendOptions.Builder applyTo(final LocalBackendOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    anynode.applyTo(builder);
    anynodead.applyTo(builder);
    anynodemon.applyTo(builder);
    return builder;
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash code; zero means not yet computed. A hash that really is zero is recomputed on
   * every call, which is harmless because the fields never change.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = hashCodeImpl(prime, result);
      // Unsynchronized write of an int is fine here: racing threads compute the same value from
      // final fields, and int writes are atomic.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LocalBackendUiOptions)) {
      return false;
    }
    final LocalBackendUiOptions other = (LocalBackendUiOptions) obj;
    // Shortcut only when both hashes are already cached; equal objects always hash equally, so
    // differing cached hashes prove inequality without comparing fields.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Non-default values only, so the text shows what differs from the defaults.
    return store(false).toString();
  }

  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
    super.storeImpl(storeBuilder, includeDefaults);
    storeBuilder.setStore(Stores.ANYNODE.getAddress(), anynode.store(includeDefaults));
    storeBuilder.setStore(Stores.ANYNODEAD.getAddress(), anynodead.store(includeDefaults));
    storeBuilder.setStore(Stores.ANYNODEMON.getAddress(), anynodemon.store(includeDefaults));
  }

  @Override
  protected int hashCodeImpl(final int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    result = (prime * result) + anynode.hashCode();
    result = (prime * result) + anynodead.hashCode();
    result = (prime * result) + anynodemon.hashCode();
    return result;
  }

  /**
   * Returns {@code true} if {@code other} equals this instance.
   *
   * @param other the other instance
   * @return {@code true} if {@code other} equals this instance
   */
  protected boolean equalsImpl(final LocalBackendUiOptions other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!anynode.equals(other.anynode)) {
      return false;
    }
    if (!anynodead.equals(other.anynodead)) {
      return false;
    }
    if (!anynodemon.equals(other.anynodemon)) {
      return false;
    }
    return true;
  }

  /**
   * Addresses are the persisted keys; changing a string breaks reading stores written earlier.
   */
  private enum Stores implements PbStoreField {
    ANYNODE("anynode"),
    ANYNODEAD("anynodead"),
    ANYNODEMON("anynodemon");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Builder for {@link LocalBackendUiOptions} objects.
   */
  public static final class Builder extends BackendUiOptions.Builder {

    /**
     * Creates a new builder with default values.
     *
     * @return the new builder
     */
    public static LocalBackendUiOptions.Builder newInstance() {
      return new LocalBackendUiOptions.Builder();
    }

    /**
     * Creates a new builder with values from {@code source}.
     *
     * @param source the source options
     * @return the new builder
     */
    public static LocalBackendUiOptions.Builder copyOf(final LocalBackendUiOptions source) {
      return new LocalBackendUiOptions.Builder(source);
    }

    /**
     * Restores local backend UI options builder from {@code store}.
     *
     * @param store the {@link Store} to restore from
     * @return the builder
     */
    public static LocalBackendUiOptions.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final LocalBackendUiOptions.Builder builder = newInstance();
      restoreImpl(builder, store);
      return builder;
    }

    /**
     * Restores this instance from {@code store}.
     *
     * @param builder the builder to set
     * @param store the {@link Store} to read from
     */
    protected static void restoreImpl(final LocalBackendUiOptions.Builder builder, final PbStore store) {
      BackendUiOptions.Builder.restoreImpl(builder, store);
      final PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
      if (anynodeStore.isPresent()) {
        builder.setAnynode(AnynodeLocalBackendUiOptions.restore(anynodeStore.get()));
      }
      final PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
      if (anynodeadStore.isPresent()) {
        builder.setAnynodead(AnynodeadLocalBackendUiOptions.restore(anynodeadStore.get()));
      }
      final PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
      if (anynodemonStore.isPresent()) {
        builder.setAnynodemon(AnynodemonLocalBackendUiOptions.restore(anynodemonStore.get()));
      }
    }

    /**
     * Creates local backend UI options from {@code options}.
     *
     * @param options the {@link LocalBackendOptions} to create from
     * @return the builder, not {@code null}
     * @throws NullPointerException if {@code options} is {@code null}
     */
    public static LocalBackendUiOptions.Builder fromBackendOptions(final LocalBackendOptions options) {
      PbArguments.checkNotNull(options, "options");
      final LocalBackendUiOptions.Builder builder = newInstance();
      // Each section derives its own values from the same backend options, so the order of these
      // calls does not matter.
      builder
          .setAnynode(AnynodeLocalBackendUiOptions.fromBackendOptions(options))
          .setAnynodead(AnynodeadLocalBackendUiOptions.fromBackendOptions(options))
          .setAnynodemon(AnynodemonLocalBackendUiOptions.fromBackendOptions(options));
      return builder;
    }

    private AnynodeLocalBackendUiOptions anynode;

    private AnynodeadLocalBackendUiOptions anynodead;

    private AnynodemonLocalBackendUiOptions anynodemon;

    private Builder() {
      super();
      anynode = AnynodeLocalBackendUiOptions.getDefaultInstance();
      anynodead = AnynodeadLocalBackendUiOptions.getDefaultInstance();
      anynodemon = AnynodemonLocalBackendUiOptions.getDefaultInstance();
    }

    /**
     * Shares the section objects with source; this relies on the section classes being immutable.
     */
    private Builder(final LocalBackendUiOptions source) {
      super(source);
      anynode = source.anynode;
      anynodead = source.anynodead;
      anynodemon = source.anynodemon;
    }

    /**
     * @return anynode UI options
     */
    public AnynodeLocalBackendUiOptions getAnynode() {
      return anynode;
    }

    /**
     * @param anynode the anynode UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynode} is {@code null}
     */
    public Builder setAnynode(final AnynodeLocalBackendUiOptions anynode) {
      PbArguments.checkNotNull(anynode, "anynode");
      this.anynode = anynode;
      return this;
    }

    /**
     * @return anynodead UI options
     */
    public AnynodeadLocalBackendUiOptions getAnynodead() {
      return anynodead;
    }

    /**
     * @param anynodead the anynodead UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynodead} is {@code null}
     */
    public Builder setAnynodead(final AnynodeadLocalBackendUiOptions anynodead) {
      PbArguments.checkNotNull(anynodead, "anynodead");
      this.anynodead = anynodead;
      return this;
    }

    /**
     * @return anynodemon UI options
     */
    public AnynodemonLocalBackendUiOptions getAnynodemon() {
      return anynodemon;
    }

    /**
     * @param anynodemon the anynodemon UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynodemon} is {@code null}
     */
    public Builder setAnynodemon(final AnynodemonLocalBackendUiOptions anynodemon) {
      PbArguments.checkNotNull(anynodemon, "anynodemon");
      this.anynodemon = anynodemon;
      return this;
    }

    @Override
    public LocalBackendUiOptions build() {
      return new LocalBackendUiOptions(this);
    }

    /**
     * Builds a full instance first so the stored form is identical to that of the built object.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }
  }
}
