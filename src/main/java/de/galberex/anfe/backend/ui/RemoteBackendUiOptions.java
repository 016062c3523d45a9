package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.RemoteBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Remote backend UI options.
 * <p>
 * This class is immutable.
 */
public final class RemoteBackendUiOptions extends BackendUiOptions {

  /**
   * Built from a fresh builder, so the display name is empty and every section holds its default
   * instance.
   */
  private static final RemoteBackendUiOptions DEFAULT_INSTANCE = new RemoteBackendUiOptions(
      RemoteBackendUiOptions.Builder.newInstance());

  /**
   * Returns the default instance.
   *
   * @return the default instance
   */
  public static RemoteBackendUiOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores remote backend UI options from {@code store}.
   *
   * @param store the {@link Store} to restore from
   * @return the backend UI options
   */
  public static RemoteBackendUiOptions restore(final PbStore store) {
    return RemoteBackendUiOptions.Builder.restore(store).build();
  }

  /**
   * Creates remote backend UI options from {@code options}.
   *
   * @param options the backend options
   * @return the backend UI options
   */
  public static RemoteBackendUiOptions fromBackendOptions(final RemoteBackendOptions options) {
    return RemoteBackendUiOptions.Builder.fromBackendOptions(options).build();
  }

  private final String displayName;

  private final AnynodeRemoteBackendUiOptions anynode;

  private final AnynodeadRemoteBackendUiOptions anynodead;

  private final AnynodemonRemoteBackendUiOptions anynodemon;

  private RemoteBackendUiOptions(final Builder builder) {
    super(builder);
    displayName = builder.displayName;
    anynode = builder.anynode;
    anynodead = builder.anynodead;
    anynodemon = builder.anynodemon;
  }

  /**
   * @return the display name
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @return the anynode UI options
   */
  public AnynodeRemoteBackendUiOptions getAnynode() {
    return anynode;
  }

  /**
   * @return the anynodead UI options
   */
  public AnynodeadRemoteBackendUiOptions getAnynodead() {
    return anynodead;
  }

  /**
   * @return the anynodemon UI options
   */
  public AnynodemonRemoteBackendUiOptions getAnynodemon() {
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
   * @param options the {@link RemoteBackendOptions} object to apply to
   * @return the new options, not {@code null}
   * @throws NullPointerException if {@code options} is {@code null}
   */
  public RemoteBackendOptions applyTo(final RemoteBackendOptions options) {
    PbArguments.checkNotNull(options, "options");
    return applyTo(options.newBuilder()).build();
  }

  /**
   * Applies this instance values to {@code builder}.
   *
   * @param builder the {@link RemoteBackendOptions.Builder} to apply to
   * @return the builder, not {@code null}
   * @throws NullPointerException if {@code builder} is {@code null}
   */
  public RemoteBackendOptions.Builder applyTo(final RemoteBackendOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    anynode.applyTo(builder);
    anynodead.applyTo(builder);
    anynodemon.applyTo(builder);
    // Display name is set last and always overwrites the builder's value, even when it is empty.
    return builder.setDisplayName(displayName);
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash code; zero means not yet computed, so a real hash of zero is simply recomputed
   * each time.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = hashCodeImpl(prime, result);
      // Unsynchronized write is fine: racing threads compute the same value from final fields.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RemoteBackendUiOptions)) {
      return false;
    }
    final RemoteBackendUiOptions other = (RemoteBackendUiOptions) obj;
    // Only compares hashes already cached on both sides; differing hashes prove inequality, equal
    // hashes still need the full field comparison.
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
    return store(false).toString();
  }

  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
    super.storeImpl(storeBuilder, includeDefaults);
    if (!displayName.isEmpty()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
    }
    storeBuilder.setStore(Stores.ANYNODE.getAddress(), anynode.store(includeDefaults));
    storeBuilder.setStore(Stores.ANYNODEAD.getAddress(), anynodead.store(includeDefaults));
    storeBuilder.setStore(Stores.ANYNODEMON.getAddress(), anynodemon.store(includeDefaults));
  }

  @Override
  protected int hashCodeImpl(final int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    result = (prime * result) + displayName.hashCode();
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
  protected boolean equalsImpl(final RemoteBackendUiOptions other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    if (!displayName.equals(other.displayName)) {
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
   * The address string is the persisted key; changing it loses display names stored earlier.
   */
  private enum Values implements PbStoreField {
    DISPLAY_NAME("displayName");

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

  /**
   * Addresses are persisted keys shared with restoreImpl; renaming one makes that section revert
   * to defaults on restore.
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
   * Builder for {@link RemoteBackendUiOptions} objects.
   */
  public static final class Builder extends BackendUiOptions.Builder {

    /**
     * Creates a new builder with default values.
     *
     * @return the new builder
     */
    public static RemoteBackendUiOptions.Builder newInstance() {
      return new RemoteBackendUiOptions.Builder();
    }

    /**
     * Creates a new builder with values from {@code source}.
     *
     * @param source the source options
     * @return the new builder
     */
    public static RemoteBackendUiOptions.Builder copyOf(final RemoteBackendUiOptions source) {
      return new RemoteBackendUiOptions.Builder(source);
    }

    /**
     * Restores remote backend UI options builder from {@code store}.
     *
     * @param store the {@link Store} to restore from
     * @return the builder
     */
    public static RemoteBackendUiOptions.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final RemoteBackendUiOptions.Builder builder = newInstance();
      restoreImpl(builder, store);
      return builder;
    }

    /**
     * Restores this instance from {@code store}.
     *
     * @param builder the builder to set
     * @param store the {@link Store} to read from
     */
    protected static void restoreImpl(final RemoteBackendUiOptions.Builder builder, final PbStore store) {
      BackendUiOptions.Builder.restoreImpl(builder, store);
      final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName.get());
      }
      final PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
      if (anynodeStore.isPresent()) {
        builder.setAnynode(AnynodeRemoteBackendUiOptions.restore(anynodeStore.get()));
      }
      final PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
      if (anynodeadStore.isPresent()) {
        builder.setAnynodead(AnynodeadRemoteBackendUiOptions.restore(anynodeadStore.get()));
      }
      final PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
      if (anynodemonStore.isPresent()) {
        builder.setAnynodemon(AnynodemonRemoteBackendUiOptions.restore(anynodemonStore.get()));
      }
    }

    /**
     * Creates remote backend UI options from {@code options}.
     *
     * @param options the {@link RemoteBackendOptions} to create from
     * @return the builder, not {@code null}
     * @throws NullPointerException if {@code options} is {@code null}
     */
    public static RemoteBackendUiOptions.Builder fromBackendOptions(final RemoteBackendOptions options) {
      PbArguments.checkNotNull(options, "options");
      final RemoteBackendUiOptions.Builder builder = newInstance();
      // setDisplayName rejects null, so options.getDisplayName() must not return null here.
      builder
          .setDisplayName(options.getDisplayName())
          .setAnynode(AnynodeRemoteBackendUiOptions.fromBackendOptions(options))
          .setAnynodead(AnynodeadRemoteBackendUiOptions.fromBackendOptions(options))
          .setAnynodemon(AnynodemonRemoteBackendUiOptions.fromBackendOptions(options));
      return builder;
    }

    private String displayName;

    private AnynodeRemoteBackendUiOptions anynode;

    private AnynodeadRemoteBackendUiOptions anynodead;

    private AnynodemonRemoteBackendUiOptions anynodemon;

    private Builder() {
      super();
      // The empty string is the default display name; storeImpl omits it, so an empty name and a
      // missing one restore the same way.
      displayName = "";
      anynode = AnynodeRemoteBackendUiOptions.getDefaultInstance();
      anynodead = AnynodeadRemoteBackendUiOptions.getDefaultInstance();
      anynodemon = AnynodemonRemoteBackendUiOptions.getDefaultInstance();
    }

    /**
     * Section objects are shared with source rather than copied; this relies on them being
     * immutable.
     */
    private Builder(final RemoteBackendUiOptions source) {
      super(source);
      displayName = source.displayName;
      anynode = source.anynode;
      anynodead = source.anynodead;
      anynodemon = source.anynodemon;
    }

    /**
     * @return the display name
     */
    public String getDisplayName() {
      return displayName;
    }

    /**
     * @param displayName the display name to set
     * @return this builder
     */
    public Builder setDisplayName(final String displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    /**
     * @return the anynode UI options
     */
    public AnynodeRemoteBackendUiOptions getAnynode() {
      return anynode;
    }

    /**
     * @param anynode the anynode UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynode} is {@code null}
     */
    public Builder setAnynode(final AnynodeRemoteBackendUiOptions anynode) {
      PbArguments.checkNotNull(anynode, "anynode");
      this.anynode = anynode;
      return this;
    }

    /**
     * @return the anynodead UI options
     */
    public AnynodeadRemoteBackendUiOptions getAnynodead() {
      return anynodead;
    }

    /**
     * @param anynodead the anynodead UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynodead} is {@code null}
     */
    public Builder setAnynodead(final AnynodeadRemoteBackendUiOptions anynodead) {
      PbArguments.checkNotNull(anynodead, "anynodead");
      this.anynodead = anynodead;
      return this;
    }

    /**
     * @return the anynodemon UI options
     */
    public AnynodemonRemoteBackendUiOptions getAnynodemon() {
      return anynodemon;
    }

    /**
     * @param anynodemon the anynodemon UI options to set
     * @return this builder
     * @throws NullPointerException if {@code anynodemon} is {@code null}
     */
    public Builder setAnynodemon(final AnynodemonRemoteBackendUiOptions anynodemon) {
      PbArguments.checkNotNull(anynodemon, "anynodemon");
      this.anynodemon = anynodemon;
      return this;
    }

    @Override
    public RemoteBackendUiOptions build() {
      return new RemoteBackendUiOptions(this);
    }

    /**
     * Builds a full instance first so the stored form matches that of the built object.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }
  }
}
