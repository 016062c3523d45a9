package de.galberex.tr_ipcx;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.trio.TrioFlag;
import de.galberex.xzwo.trio.split.TrioSplitOptions;
import de.galberex.xzwo.trio.split.TrioSplitOptionsCount;

/**
 * Options for logging to splitted files.
 */
public final class TrIpcxSplitOptions implements PbToStoreConvertible {

  /**
   * Keys of the values in a store
   *
   */
  public enum Values implements PbStoreField {

    /** Key of the value {@link TrIpcxSplitOptions#getFlags()} in a store. */
    FLAGS("flags"),

    /** Key of the value {@link TrIpcxSplitOptions#getCount()} in a store. */
    COUNT("count"),

    /** Key of the value {@link TrIpcxSplitOptions#getSize()} in a store. */
    SIZE("size");

    /**
     * Parsed once per constant. restore deletes each of these addresses from the unknown options,
     * so adding a constant makes its key known on both the store and the restore side.
     */
    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Every option is unset and the unknown-options store is empty. Building it calls none of the
   * default getters, so class initialization does not depend on the Trio defaults.
   */
  private static final TrIpcxSplitOptions DEFAULT_INSTANCE = Builder.newInstance().build();

  /**
   * Returns the default instance of this class.
   * @return The default instance.
   */
  public static TrIpcxSplitOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a new instance of this class with data from an existing store.
   * @param store The store that contains the data to restore the instance.
   * @param options Options for the restore process of the new instance.
   * @return A new instance of this class that contains data that was
   * extracted from the provided store.
   * @see TrIpcxSplitOptions.Builder#restore(PbStore, PbRestoreOptions)
   */
  public static TrIpcxSplitOptions restore(final PbStore store, final PbRestoreOptions options) {
    // Values that are absent or fail validation fall back to the default instead of failing the
    // restore.
    return TrIpcxSplitOptions.Builder.restore(store, options).build();
  }

  /**
   * Returns the default value for the option {@link #getFlags()}.
   * @return The default value for the option.
   */
  public static PbFlagSet<TrioFlag> getFlagsDefault() {
    // Delegates to the Trio split options, so both layers share one default.
    return TrioSplitOptions.getFlagsDefault();
  }

  /**
   * Returns the default value for the option {@link #getCount()}.
   * @return The default value for the option.
   */
  public static TrioSplitOptionsCount getCountDefault() {
    return TrioSplitOptions.getCountDefault();
  }

  /**
   * Returns the default value for the option {@link #getSize()}.
   * @return The default value for the option.
   */
  public static TrIpcxFileSize getSizeDefault() {
    // No check precedes this conversion. A Trio default below 10,485,760 makes valueOf throw,
    // which surfaces in store() when defaults are requested for an unset size.
    return TrIpcxFileSize.valueOf(TrioSplitOptions.getSizeDefault().longValue());
  }

  /**
   * store() writes an option only when isDefault() is false or defaults are requested. The default
   * marker decides this, not the wrapped value.
   */
  private final PbDefaultable<PbFlagSet<TrioFlag>> flags;

  private final PbDefaultable<TrioSplitOptionsCount> count;

  private final PbDefaultable<TrIpcxFileSize> size;

  /**
   * Holds keys from a restored store that this class does not handle. store() writes them back, so
   * they survive a restore/store round trip.
   */
  private final PbStore unknownOptions;

  /**
   * Lazily computed hash, where 0 means not yet computed. A hash that really is 0 is recomputed on
   * every call. All other fields are final, so a concurrent recomputation yields the same value.
   */
  private int hash;

  private TrIpcxSplitOptions(final Builder builder) {
    checkNotNull(builder, "builder");

    this.flags = builder.flags;
    this.count = builder.count;
    this.size = builder.size;
    this.unknownOptions = builder.unknownOptions;
  }

  /**
   * @return The value of the option.
   */
  public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
    return this.flags;
  }

  /**
   * @return The value of the option.
   */
  public PbDefaultable<TrioSplitOptionsCount> getCount() {
    return this.count;
  }

  /**
   * @return The value of the option.
   */
  public PbDefaultable<TrIpcxFileSize> getSize() {
    return this.size;
  }

  /**
   * @return The store that contains all options that are not supported, yet.
   */
  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  /**
   * Returns a store that contains all or only non-default options that were set on this instance.
   * @param options Options for the store to generate.
   * @return A store that contains all or only non-default options of this instance.
   */
  public PbStore store(final PbStoreOptions options) {
    checkNotNull(options, "options");

    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Written when set, or for every option when defaults are requested. In that case orDefault
    // supplies the default for an unset option.
    if (!this.flags.isDefault() || options.isIncludeDefaults()) {
      // Stored in string form, which restore reads back through PbFlagSet.parseDefaultable.
      storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(getFlagsDefault()).
          toString());
    }

    if (!this.count.isDefault() || options.isIncludeDefaults()) {
      // Stored as an int, and read back with getValueInt and TrioSplitOptionsCount.fromInt.
      storeBuilder.setValueInt(Values.COUNT.getAddress(), this.count.orDefault(getCountDefault()).
          intValue());
    }

    if (!this.size.isDefault() || options.isIncludeDefaults()) {
      // Stored as a plain long. On restore, values below 10,485,760 are dropped and the size stays
      // at its default.
      storeBuilder.setValueLong(Values.SIZE.getAddress(), this.size.orDefault(getSizeDefault()).
          longValue());
    }

    // Unknown options are added after the known values. restore has already removed the known keys
    // from them, so a restored instance has no overlap between the two.
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  /**
   * Creates and returns a new builder that contains all current option values of this instance.
   * @return A new builder that contains all current option values of this instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Returns the hash code value for this instance.
   * @return The hash code value for this instance.
   * @see Object#hashCode()
   *      Object.hashCode
   */
  @Override
  public int hashCode() {
    if (this.hash == 0) {
      final int prime = 31;
      int result = 1;
      result = prime * result + this.flags.hashCode();
      result = prime * result + this.count.hashCode();
      result = prime * result + this.size.hashCode();
      result = prime * result + this.unknownOptions.hashCode();
      this.hash = result;
    }

    return this.hash;
  }

  /**
   * Checks if this object is equal to another object.
   * @see Object#equals
   *      Object.equals
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TrIpcxSplitOptions)) {
      return false;
    }
    final TrIpcxSplitOptions other = (TrIpcxSplitOptions) obj;
    // Shortcut only when both hashes are cached and differ. A 0 means not computed and gives no
    // answer.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.flags.equals(other.flags)) {
      return false;
    }
    if (!this.count.equals(other.count)) {
      return false;
    }
    if (!this.size.equals(other.size)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  /**
   * Returns a string representation of the object.
   * @return a string representation of the object.
   * @see Object#toString()
   *      Object.toString
   */
  @Override
  public String toString() {
    // Uses the to-string store options, so the text always follows the layout of store().
    return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Builder for creation of {@link TrIpcxSplitOptions} instances.
   */
  public static final class Builder implements PbToStoreConvertible {

    /**
     * Creates a new instance of the builder with default property values.
     * @return A new instance with default property values.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a new builder that contains the same property values as those set on the specified
     * configuration instance.
     * @param source The configuration instance from which to copy property values.
     * @return A new builder that contains the same property values as those set on the specified
     * configuration instance.
     */
    public static Builder copyOf(final TrIpcxSplitOptions source) {
      return new Builder(source);
    }

    /**
     * Creates and returns a new builder that contains all property values.
     * @param store The store that contains values for the configuration properties.
     * @param options Options that define how to restore the new builder's property values.
     * @return A new builder that contains all property values.
     */
    public static Builder restore(final PbStore store, final PbRestoreOptions options) {
      checkNotNull(store, "store");

      final Builder builder = newInstance();

      // Starts from a builder of the whole store and strips every known key. Only keys this class
      // does not handle remain.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final Values field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      final PbDefaultable<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(
          Values.FLAGS.getAddress()), TrioFlag.values(), TrioFlag.class);
      // A result marked default leaves the builder's own default in place.
      if (!flags.isDefault()) {
        builder.setFlags(flags);
      }

      // An absent count, or one that TrioSplitOptionsCount.fromInt rejects, leaves the count at
      // its default.
      final PbOptional<TrioSplitOptionsCount> count = TrioSplitOptionsCount.
          fromInt(store.getValueInt(Values.COUNT.getAddress()));
      if (count.isPresent()) {
        builder.setCount(count.get());
      }

      // An absent value, or one below 10,485,760, yields an empty optional and keeps the default.
      // For example, a stored 1048576 is dropped without an error.
      final PbOptional<TrIpcxFileSize> size = TrIpcxFileSize.fromLong(store.getValueLong(
          Values.SIZE.getAddress()));
      if (size.isPresent()) {
        builder.setSize(size.get());
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    private PbDefaultable<PbFlagSet<TrioFlag>> flags;

    private PbDefaultable<TrioSplitOptionsCount> count;

    private PbDefaultable<TrIpcxFileSize> size;

    private PbStore unknownOptions;

    /**
     * All options start unset, with an empty store for unknown options.
     */
    private Builder() {
      this.flags = PbDefaultable.getDefault();
      this.count = PbDefaultable.getDefault();
      this.size = PbDefaultable.getDefault();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Takes over the source's field values. The setters only replace these references, so the
     * source instance is unaffected.
     */
    private Builder(final TrIpcxSplitOptions source) {
      checkNotNull(source, "source");

      this.flags = source.flags;
      this.count = source.count;
      this.size = source.size;
      this.unknownOptions = source.unknownOptions;
    }

    /**
     * Returns the value for the property {@link TrIpcxSplitOptions#getFlags()}.
     * @return The value for the property.
     */
    public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
      return this.flags;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getFlags()}.
     * @param flags The new value for the property.
     * @return This instance.
     */
    public Builder setFlags(final PbDefaultable<PbFlagSet<TrioFlag>> flags) {
      checkNotNull(flags, "flags");

      this.flags = flags;

      return this;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getFlags()}.
     * @param flags The new value for the property.
     * @return This instance.
     */
    public Builder setFlags(final PbFlagSet<TrioFlag> flags) {
      return setFlags(PbDefaultable.of(flags));
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getFlags()}.
     * @param flags The new value for the property.
     * @return This instance.
     */
    public Builder setFlags(final Iterable<TrioFlag> flags) {
      checkNotNull(flags, "flags");

      return setFlags(PbFlagSet.of(flags));
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getFlags()}.
     * @param flag0 The first element of the new value for the property.
     * @param otherFlags Further elements of the new value for the property.
     * @return This instance.
     */
    public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags) {
      checkNotNull(flag0, "flag0");
      checkNotNull(otherFlags, "otherFlags");

      return setFlags(PbFlagSet.of(flag0, otherFlags));
    }

    /**
     * Returns the value for the property {@link TrIpcxSplitOptions#getCount()}.
     * @return The value for the property.
     */
    public PbDefaultable<TrioSplitOptionsCount> getCount() {
      return this.count;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getCount()}.
     * @param count The new value for the property.
     * @return This instance.
     */
    public Builder setCount(final PbDefaultable<TrioSplitOptionsCount> count) {
      checkNotNull(count, "count");

      this.count = count;

      return this;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getCount()}.
     * @param count The new value for the property.
     * @return This instance.
     */
    public Builder setCount(final TrioSplitOptionsCount count) {
      return setCount(PbDefaultable.of(count));
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getCount()}.
     * @param count The new value for the property.
     * @return This instance.
     */
    public Builder setCount(final int count) {
      // The accepted range is decided by TrioSplitOptionsCount.valueOf.
      return setCount(TrioSplitOptionsCount.valueOf(count));
    }

    /**
     * Returns the value for the property {@link TrIpcxSplitOptions#getSize()}.
     * @return The value for the property.
     */
    public PbDefaultable<TrIpcxFileSize> getSize() {
      return this.size;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getSize()}.
     * @param size The new value for the property.
     * @return This instance.
     */
    public Builder setSize(final PbDefaultable<TrIpcxFileSize> size) {
      checkNotNull(size, "size");

      this.size = size;

      return this;
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getSize()}.
     * @param size The new value for the property.
     * @return This instance.
     */
    public Builder setSize(final TrIpcxFileSize size) {
      return setSize(PbDefaultable.of(size));
    }

    /**
     * Sets the value for the property {@link TrIpcxSplitOptions#getSize()}.
     * @param size The new value for the property.
     * @return This instance.
     */
    public Builder setSize(final long size) {
      // Unlike restore, this throws IllegalArgumentException for values below 10,485,760, for
      // example setSize(1048576).
      return setSize(TrIpcxFileSize.valueOf(size));
    }

    /**
     * Sets the store that contains all options that are not supported, yet.
     * @param unknownOptions The store that contains all options that are not supported, yet.
     * @return This instance.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;

      return this;
    }

    /**
     * Creates a new instance of this class with the current builder properties.
     * @return A new instance of this class with the current builder properties.
     */
    public TrIpcxSplitOptions build() {
      return new TrIpcxSplitOptions(this);
    }

    /**
     * Returns a store that contains all non-default builder properties.
     * @param options Options for the store to generate.
     * @return A store that contains all non-default builder properties.
     */
    public PbStore store(final PbStoreOptions options) {
      // Builds a new instance on each call. The same holds for hashCode, equals and toString, so
      // nothing is cached on the builder.
      return build().store(options);
    }

    /**
     * Returns the hash code value for this instance.
     * @return The hash code value for this instance.
     * @see Object#hashCode()
     *      Object.hashCode
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Checks if this object is equal to another object.
     * @see Object#equals
     *      Object.equals
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;
      // Builders are equal when the instances they would build are equal. A builder never equals a
      // built instance, because of the class check.
      return build().equals(other.build());
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     * @see Object#toString()
     *      Object.toString
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }

}
