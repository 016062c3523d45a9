package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * Local anynodefe backend preferences.
 */
public final class AnynodeadLocalBackendPreferences
        extends AnynodeadPreferences {

  /**
   * Returns instance containing all default values.
   *
   * @return instance.
   */
  public static AnynodeadLocalBackendPreferences getDefaultInstance() {
    // The shared default instance is returned, so callers get one object for every call and must
    // not rely on identity to detect defaults they created themselves.
    return DEFAULT_INSTANCE;
  }

  /**
   * Declared after getDefaultInstance but initialised during class loading, so the default is
   * built once from a builder holding only default values.
   */
  private static final AnynodeadLocalBackendPreferences DEFAULT_INSTANCE =
      new AnynodeadLocalBackendPreferences(
          AnynodeadLocalBackendPreferences.Builder
              .newInstance());

  /**
   * Restores instance from given store.
   *
   * @param store store to restore instance from.
   * @return instance.
   */
  public static AnynodeadLocalBackendPreferences restore(final PbStore store) {
    // Fields absent from the store keep their builder defaults, so a partial or empty store yields
    // a valid instance.
    return AnynodeadLocalBackendPreferences.Builder.restore(store)
        .build();
  }

  /**
   * Creates instance from given backend options.
   *
   * @param options backend options.
   * @return instance.
   */
  public static AnynodeadLocalBackendPreferences fromBackendOptions(
      final LocalBackendOptions options) {
    // The inverse of applyTo: readOnly is read back as the negation of exclusive access, so a
    // round trip keeps both values.
    return AnynodeadLocalBackendPreferences.Builder
        .fromBackendOptions(options).build();
  }

  /**
   * Private so instances come only from the builder, which has already run the setter checks on
   * every value.
   */
  private AnynodeadLocalBackendPreferences(
      final AnynodeadLocalBackendPreferences.Builder builder) {
    super(builder);
  }

  /**
   * Creates store representation of this instance.
   *
   * @param includeDefaults <code>true</code>, if this instance's default values shall be added to
   *        the store; <code>false</code>, if this instance's default values shall be omitted.
   * @return store.
   */
  public PbStore store(final boolean includeDefaults) {
    // A fresh store builder is used per call, so repeated calls never share or accumulate entries.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    this.storeImpl(storeBuilder, includeDefaults);
    return storeBuilder.build();
  }

  /**
   * Applies preferences to given backend options.
   *
   * @param options to apply preferences to.
   * @return given backend options this method was called on.
   */
  public LocalBackendOptions applyTo(final LocalBackendOptions options) {
    PbArguments.checkNotNull(options, "options");
    // The given options are not changed; a modified copy is built from their builder and returned.
    return this.applyTo(options.newBuilder())
        .build();
  }

  /**
   * Applies preferences to given builder.
   *
   * @param builder builder to apply preferences to.
   * @return given builder this method was called on.
   */
  public LocalBackendOptions.Builder applyTo(final LocalBackendOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    // readOnly is inverted here: a read-only preference turns exclusive access off, and a writable
    // one allows it.
    builder.setAnynodeadMainControlSessionEstablisher(
        builder.getAnynodeadMainControlSessionEstablisher()
            .newBuilder()
            .setExclusiveAccessAllowed(!this.readOnly)
            .build());
    // Only these two sub-options are replaced; every other setting already in the builder is kept
    // as it was.
    builder.setAnynodeadCsConfigurationService(
        builder.getAnynodeadCsConfigurationService()
            .newBuilder()
            .setIgnoreIncompatibility(this.ignoreIncompatibility)
            .build());

    return builder;
  }

  /**
   * Creates preferences builder that is pre-initialized with this preferences' values for
   * modification.
   *
   * @return builder.
   */
  @Override
  public AnynodeadLocalBackendPreferences.Builder newBuilder() {
    return AnynodeadLocalBackendPreferences.Builder.copyOf(this);
  }

  /**
   * Cached hash code; zero means not yet computed, so a real hash of zero is simply recomputed on
   * each call.
   */
  private int hash;

  /**
   * Returns hash code including all preference values.
   *
   * @return hash code.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    // The cache is filled lazily without synchronisation; concurrent callers at worst compute the
    // same value twice.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = this.hashCodeImpl(prime, result);
      this.hash = result;
    }
    return result;
  }

  /**
   * Indicates whether given object is the same instance or contains equal preference values.
   *
   * @param obj object to compare to.
   * @return <code>true</code>, if given object is the same instance or contains equal preference
   *         values; <code>false</code> otherwise.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodeadLocalBackendPreferences)) {
      return false;
    }
    final AnynodeadLocalBackendPreferences other = (AnynodeadLocalBackendPreferences) obj;
    // A shortcut taken only when both hashes are cached: different hashes prove inequality, while
    // equal ones still need the full field comparison.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!this.equalsImpl(other)) {
      return false;
    }

    return true;
  }


  /**
   * Creates string representation of this instance.
   *
   * @return string representation.
   */
  @Override
  public String toString() {
    // Defaults are left out, so the text shows only values that differ from the defaults.
    return this.store(false).toString();
  }

  /**
   * Adds no fields of its own; the override keeps the chain explicit for fields added to this
   * class later.
   */
  @Override
  protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
    super.storeImpl(storeBuilder, includeDefaults);
  }

  @Override
  protected int hashCodeImpl(final int prime, int result) {
    result = super.hashCodeImpl(prime, result);
    return result;
  }

  /**
   * Overloads rather than overrides the superclass method, so it is chosen only when the
   * argument's static type is this class.
   */
  protected boolean equalsImpl(final AnynodeadLocalBackendPreferences other) {
    if (!super.equalsImpl(other)) {
      return false;
    }
    return true;
  }

  public static final class Builder
      extends AnynodeadPreferences.Builder {

    /**
     * Creates new builder initialized with default values.
     *
     * @return builder.
     */
    public static AnynodeadLocalBackendPreferences.Builder newInstance() {
      return new AnynodeadLocalBackendPreferences.Builder();
    }

    /**
     * Creates new builder initialized with given preferences.
     *
     * @param source preferences to initialize builder with.
     * @return builder.
     */
    public static AnynodeadLocalBackendPreferences.Builder copyOf(
        final AnynodeadLocalBackendPreferences source) {
      return new AnynodeadLocalBackendPreferences.Builder(source);
    }

    /**
     * Creates builder instance restored from given store.
     *
     * @param store store to restore instance from.
     * @return builder.
     */
    public static AnynodeadLocalBackendPreferences.Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final AnynodeadLocalBackendPreferences.Builder builder = AnynodeadLocalBackendPreferences
          .Builder.newInstance();
      // Restoration goes through the static chain, so each level reads its own keys into the same
      // builder.
      AnynodeadLocalBackendPreferences.Builder.restoreImpl(builder, store);
      return builder;
    }

    protected static void restoreImpl(
        final AnynodeadLocalBackendPreferences.Builder builder,
        final PbStore store) {
      AnynodeadPreferences.Builder.restoreImpl(builder, store);
    }

    /**
     * Creates builder instance initialized with values from given backend options.
     *
     * @param options backend options to initialize preferences builder with.
     * @return builder.
     */
    public static AnynodeadLocalBackendPreferences.Builder fromBackendOptions(
        final LocalBackendOptions options) {
      PbArguments.checkNotNull(options, "options");
      final AnynodeadLocalBackendPreferences.Builder builder = AnynodeadLocalBackendPreferences
          .Builder.newInstance();

      // readOnly is true exactly when the options do not allow exclusive access.
      builder.setReadOnly(
          !options.getAnynodeadMainControlSessionEstablisher().isExclusiveAccessAllowed());
      builder.setIgnoreIncompatibility(
          options.getAnynodeadCsConfigurationService().isIgnoreIncompatibility());

      return builder;
    }

    private Builder() {
      // initialize with default values
    }

    private Builder(
        final AnynodeadLocalBackendPreferences source) {
      super(source);
    }

    @Override
    public AnynodeadLocalBackendPreferences.Builder setReadOnly(
        final boolean readOnly) {
      // The cast is safe because the superclass setter returns this builder; it keeps fluent calls
      // typed as this subclass.
      return (AnynodeadLocalBackendPreferences.Builder) super.setReadOnly(readOnly);
    }

    @Override
    public AnynodeadLocalBackendPreferences.Builder setIgnoreIncompatibility(
        final boolean ignoreIncompatibility) {
      return (AnynodeadLocalBackendPreferences.Builder) super
          .setIgnoreIncompatibility(ignoreIncompatibility);
    }

    /**
     * Creates instance initialized with this preferences builder's values.
     *
     * @return instance.
     */
    @Override
    public AnynodeadLocalBackendPreferences build() {
      return new AnynodeadLocalBackendPreferences(this);
    }

    /**
     * Creates store representation of this builder's instance.
     *
     * @param includeDefaults <code>true</code>, if this instance's default values shall be added to
     *        the store; <code>false</code>, if this instance's default values shall be omitted.
     * @return store.
     */
    public PbStore store(final boolean includeDefaults) {
      // Builds a full instance first, so the store matches what build() followed by store() would
      // produce.
      return this.build()
          .store(includeDefaults);
    }
  }
}
