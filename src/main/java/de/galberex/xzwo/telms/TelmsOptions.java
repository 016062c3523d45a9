/*
 * Holds immutable telephony-media options and converts them to and from a PbStore. Values and
 * Stores map each known field to its store address. The Builder collects settings, restore fills a
 * Builder from a store, and build copies them into a TelmsOptions whose store method writes them
 * back. Fields wrapped in PbDefaultable are written only when explicitly set or when defaults are
 * requested. Store entries at any other address are kept as unknown options and merged back on
 * output, so a restore-then-store cycle carries them through.
 */
package de.galberex.xzwo.telms;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class TelmsOptions {

  /**
   * Scalar entries of the store, one address per constant; restore deletes each of these addresses
   * to find the unknown options, so a new scalar field must be added here.
   */
  private enum Values implements PbStoreField {

    FLAGS("flags"),
    TEL_STACK_NAME("telStackName"),
    MEDIA_PUMP_DOMAIN_NAME("mediaPumpDomainName"),
    DISCONNECT_TIMEOUT("disconnectTimeout"),;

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
   * Nested sub-stores: SIGNALS holds the per-signal-type map, and restore removes it from the
   * unknown options with delStore rather than delValue.
   */
  private enum Stores implements PbStoreField {

    SIGNALS("signals"),;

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
   * Used by store when flags are still default and includeDefaults is true; the written flags are
   * then EARLY_MEDIA alone.
   */
  private static final PbFlagSet<TelmsFlag> FLAGS_DEFAULT = PbFlagSet.of(TelmsFlag.EARLY_MEDIA);
  /**
   * Substituted by store for a default disconnect timeout when includeDefaults is true, so
   * store(true) on a fresh instance writes 30000 at the disconnectTimeout address.
   */
  private static final PbOptional<PbIntUnsigned> DISCONNECT_TIMEOUT_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(30000));
  /**
   * Built from a fresh Builder, so every field is default or empty, and signals and unknown
   * options are empty instances.
   */
  private static final TelmsOptions DEFAULT_INSTANCE = new TelmsOptions(Builder.newInstance());

  public static TelmsOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelmsOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static PbFlagSet<TelmsFlag> getFlagsDefault() {
    return FLAGS_DEFAULT;
  }

  public static PbOptional<PbIntUnsigned> getDisconnectTimeoutDefault() {
    return DISCONNECT_TIMEOUT_DEFAULT;
  }

  private final PbDefaultable<PbFlagSet<TelmsFlag>> flags;
  private final PbOptional<CsObjectRecordName> telStackName;
  private final PbOptional<CsObjectRecordName> mediaPumpDomainName;
  private final TelmsSignalTypeToTelmsSignalMap signals;
  private final PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout;
  /**
   * Store entries from restore whose addresses match no known field; kept opaque and merged into
   * the output of store.
   */
  private final PbStore unknownOptions;
  /**
   * Lazily cached hash code; zero means not yet computed, so an instance whose real hash is zero
   * recomputes it on every call.
   */
  private int hash;

  private TelmsOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    flags = builder.flags;
    telStackName = builder.telStackName;
    mediaPumpDomainName = builder.mediaPumpDomainName;
    signals = builder.signals;
    disconnectTimeout = builder.disconnectTimeout;
    unknownOptions = builder.unknownOptions;
  }

  /**
   * Gets the media processing flags.
   */
  public PbDefaultable<PbFlagSet<TelmsFlag>> getFlags() {
    return flags;
  }

  /**
   * Gets the object name to be used by the telephony stack.
   */
  public PbOptional<CsObjectRecordName> getTelStackName() {
    return telStackName;
  }

  /**
   * Gets the object name to be used by the media processing domain.
   */
  public PbOptional<CsObjectRecordName> getMediaPumpDomainName() {
    return mediaPumpDomainName;
  }

  /**
   * Gets the telephony signal settings.
   */
  public TelmsSignalTypeToTelmsSignalMap getSignals() {
    return signals;
  }

  /**
   * Gets the disconnect timeout.
   */
  public PbDefaultable<PbOptional<PbIntUnsigned>> getDisconnectTimeout() {
    return disconnectTimeout;
  }

  /**
   * Gets the unknown options. Can transport settings for other
   * components unknowingly to this component.
   */
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  /**
   * Writes each known field under its address, then merges the unknown options; includeDefaults
   * decides whether default-valued flags and timeout are written with their substituted defaults
   * or left out.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (!flags.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
    }
    // Empty names are never written, so restore finds no entry and keeps the builder's empty
    // value.
    if (telStackName.isPresent()) {
      storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), telStackName.get());
    }
    if (mediaPumpDomainName.isPresent()) {
      storeBuilder.setValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress(), mediaPumpDomainName.get());
    }
    // Signals are written as a sub-store every time, even when the map is empty.
    storeBuilder.setStore(Stores.SIGNALS.getAddress(), signals.store());
    if (!disconnectTimeout.isDefault() || includeDefaults) {
      final PbOptional<PbIntUnsigned> disconnectTimeout = this.disconnectTimeout.orDefault(getDisconnectTimeoutDefault());
      // An explicitly empty timeout is encoded as -1, which restore maps back to empty. For
      // example, setDisconnectTimeout(PbOptional.empty()) makes store(false) write -1, while a
      // timeout of 5000 writes 5000.
      if (disconnectTimeout.isPresent()) {
        storeBuilder.setValueInt(Values.DISCONNECT_TIMEOUT.getAddress(), disconnectTimeout.get().intValue());
      } else {
        storeBuilder.setValueInt(Values.DISCONNECT_TIMEOUT.getAddress(), -1);
      }
    }
    // Merged after the known fields, so the result also carries every entry restore did not
    // recognise.
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  /**
   * Starts a builder holding this instance's fields, so setters change only the builder and this
   * instance stays as it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines all six fields with multiplier 31 and keeps the result in hash so later calls reuse
    // it.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + flags.hashCode();
      result = prime * result + telStackName.hashCode();
      result = prime * result + mediaPumpDomainName.hashCode();
      result = prime * result + signals.hashCode();
      result = prime * result + disconnectTimeout.hashCode();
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
    if (!(obj instanceof TelmsOptions)) {
      return false;
    }
    final TelmsOptions other = (TelmsOptions)obj;
    // Differing hashes can reject early only when both are already cached; otherwise the
    // field-by-field comparison decides.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!flags.equals(other.flags)) {
      return false;
    }
    if (!telStackName.equals(other.telStackName)) {
      return false;
    }
    if (!mediaPumpDomainName.equals(other.mediaPumpDomainName)) {
      return false;
    }
    if (!signals.equals(other.signals)) {
      return false;
    }
    if (!disconnectTimeout.equals(other.disconnectTimeout)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so default flags and timeout are omitted while signals and unknown
    // options still appear.
    return store(false).toString();
  }

  /**
   * A builder for {@code TelmsOptions}.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final TelmsOptions source) {
      return new Builder(source);
    }

    /**
     * Reads each known field from the store and sets the builder only when the parsed value is
     * present or non-default, so absent entries keep the constructor's defaults; everything else
     * becomes the unknown options.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // Copies the whole input, then deletes every known value and sub-store address, leaving only
      // entries this class does not interpret.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      {
        final PbDefaultable<PbFlagSet<TelmsFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), TelmsFlag.values(), TelmsFlag.class);
        // A default result keeps flags default, so a later store(false) still omits them.
        if (!flags.isDefault()) {
          builder.setFlags(flags);
        }
      }
      {
        final PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
        if (telStackName.isPresent()) {
          builder.setTelStackName(telStackName);
        }
      }
      {
        final PbOptional<CsObjectRecordName> mediaPumpDomainName = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_PUMP_DOMAIN_NAME.getAddress()));
        if (mediaPumpDomainName.isPresent()) {
          builder.setMediaPumpDomainName(mediaPumpDomainName);
        }
      }
      {
        // The signals map is restored from the nested store at the signals address; without one,
        // the empty map from the constructor stays.
        final PbOptional<PbStore> signals = store.getStore(Stores.SIGNALS.getAddress());
        if (signals.isPresent()) {
          builder.setSignals(TelmsSignalTypeToTelmsSignalMap.restore(signals.get()));
        }
      }
      {
        final PbOptional<Integer> disconnectTimeout_int = store.getValueInt(Values.DISCONNECT_TIMEOUT.getAddress());
        if (disconnectTimeout_int.isPresent()) {
          // -1 restores an explicitly empty timeout. Other values are kept only if
          // PbIntUnsigned.isOk accepts them. A rejected value, like an absent entry, leaves the
          // timeout default, so store(true) would then write 30000. Because its address was
          // already removed from the unknown options, the rejected value is not carried through
          // either.
          if (disconnectTimeout_int.get().intValue() == -1) {
            builder.setDisconnectTimeout(PbOptional.empty());
          } else if (PbIntUnsigned.isOk(disconnectTimeout_int.get().intValue())) {
            builder.setDisconnectTimeout(disconnectTimeout_int.get().intValue());
          }
        }
      }
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }

    private PbDefaultable<PbFlagSet<TelmsFlag>> flags;
    private PbOptional<CsObjectRecordName> telStackName;
    private PbOptional<CsObjectRecordName> mediaPumpDomainName;
    private TelmsSignalTypeToTelmsSignalMap signals;
    private PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout;
    private PbStore unknownOptions;

    /**
     * Starting state has flags and timeout default, both names empty, and signals and unknown
     * options as empty instances; getDefaultInstance has this same state.
     */
    private Builder() {
      flags = PbDefaultable.getDefault();
      telStackName = PbOptional.empty();
      mediaPumpDomainName = PbOptional.empty();
      signals = TelmsSignalTypeToTelmsSignalMap.getEmptyInstance();
      disconnectTimeout = PbDefaultable.getDefault();
      unknownOptions = PbStore.getEmptyInstance();
    }

    /**
     * Takes the source's field references; setters only reassign them on the builder.
     */
    private Builder(final TelmsOptions source) {
      PbArguments.checkNotNull(source, "source");
      flags = source.flags;
      telStackName = source.telStackName;
      mediaPumpDomainName = source.mediaPumpDomainName;
      signals = source.signals;
      disconnectTimeout = source.disconnectTimeout;
      unknownOptions = source.unknownOptions;
    }

    /**
     * Gets the media processing flags.
     */
    public PbDefaultable<PbFlagSet<TelmsFlag>> getFlags() {
      return flags;
    }

    /**
     * Sets the media processing flags.
     *
     * @param flags
     *          the argument.
     */
    public Builder setFlags(final PbDefaultable<PbFlagSet<TelmsFlag>> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    /**
     * Sets the media processing flags.
     *
     * @param flags
     *          the argument.
     */
    public Builder setFlags(final PbFlagSet<TelmsFlag> flags) {
      // Wraps the set with PbDefaultable.of instead of the default marker, so store writes these
      // flags even with includeDefaults false.
      return setFlags(PbDefaultable.of(flags));
    }

    public Builder setFlags(final TelmsFlag flag, final TelmsFlag... flags) {
      // The signature requires at least one flag; the rest are combined with it into one flag set.
      return setFlags(PbFlagSet.of(flag, flags));
    }

    /**
     * Gets the object name to be used by the telephony stack.
     */
    public PbOptional<CsObjectRecordName> getTelStackName() {
      return telStackName;
    }

    /**
     * Sets the object name to be used by the telephony stack.
     *
     * @param telStackName
     *          the argument.
     */
    public Builder setTelStackName(final PbOptional<CsObjectRecordName> telStackName) {
      PbArguments.checkNotNull(telStackName, "telStackName");
      this.telStackName = telStackName;
      return this;
    }

    /**
     * Sets the object name to be used by the telephony stack.
     *
     * @param telStackName
     *          the argument.
     */
    public Builder setTelStackName(final CsObjectRecordName telStackName) {
      return setTelStackName(PbOptional.of(telStackName));
    }

    /**
     * Sets the object name to be used by the telephony stack.
     *
     * @param telStackName
     *          the argument.
     */
    public Builder setTelStackName(final String telStackName) {
      // Converts the text through CsObjectRecordName.newInstance before wrapping it as present.
      return setTelStackName(CsObjectRecordName.newInstance(telStackName));
    }

    /**
     * Gets the object name to be used by the media processing domain.
     */
    public PbOptional<CsObjectRecordName> getMediaPumpDomainName() {
      return mediaPumpDomainName;
    }

    /**
     * Sets the object name to be used by the media processing domain.
     *
     * @param mediaPumpDomainName
     *          the argument.
     */
    public Builder setMediaPumpDomainName(final PbOptional<CsObjectRecordName> mediaPumpDomainName) {
      PbArguments.checkNotNull(mediaPumpDomainName, "mediaPumpDomainName");
      this.mediaPumpDomainName = mediaPumpDomainName;
      return this;
    }

    /**
     * Sets the object name to be used by the media processing domain.
     *
     * @param mediaPumpDomainName
     *          the argument.
     */
    public Builder setMediaPumpDomainName(final CsObjectRecordName mediaPumpDomainName) {
      return setMediaPumpDomainName(PbOptional.of(mediaPumpDomainName));
    }

    /**
     * Sets the object name to be used by the media processing domain.
     *
     * @param mediaPumpDomainName
     *          the argument.
     */
    public Builder setMediaPumpDomainName(final String mediaPumpDomainName) {
      return setMediaPumpDomainName(CsObjectRecordName.newInstance(mediaPumpDomainName));
    }

    /**
     * Gets the telephony signal settings.
     */
    public TelmsSignalTypeToTelmsSignalMap getSignals() {
      return signals;
    }

    /**
     * Sets the telephony signal settings.
     *
     * @param signals
     *          the argument.
     */
    public Builder setSignals(final TelmsSignalTypeToTelmsSignalMap signals) {
      PbArguments.checkNotNull(signals, "signals");
      this.signals = signals;
      return this;
    }

    /**
     * Gets the disconnect timeout.
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getDisconnectTimeout() {
      return disconnectTimeout;
    }

    /**
     * Sets the disconnect timeout.
     *
     * @param disconnectTimeout
     *          the argument.
     */
    public Builder setDisconnectTimeout(final PbDefaultable<PbOptional<PbIntUnsigned>> disconnectTimeout) {
      PbArguments.checkNotNull(disconnectTimeout, "disconnectTimeout");
      this.disconnectTimeout = disconnectTimeout;
      return this;
    }

    /**
     * Sets the disconnect timeout.
     *
     * @param disconnectTimeout
     *          the argument.
     */
    public Builder setDisconnectTimeout(final PbOptional<PbIntUnsigned> disconnectTimeout) {
      // Any value given here, even an empty optional, replaces the default marker, so store writes
      // it (empty as -1) regardless of includeDefaults.
      return setDisconnectTimeout(PbDefaultable.of(disconnectTimeout));
    }

    /**
     * Sets the disconnect timeout.
     *
     * @param disconnectTimeout
     *          the argument.
     */
    public Builder setDisconnectTimeout(final PbIntUnsigned disconnectTimeout) {
      return setDisconnectTimeout(PbOptional.of(disconnectTimeout));
    }

    /**
     * Sets the disconnect timeout.
     *
     * @param disconnectTimeout
     *          the argument.
     */
    public Builder setDisconnectTimeout(final int disconnectTimeout) {
      // Chains through PbIntUnsigned.valueOf and PbOptional.of to the PbDefaultable setter.
      return setDisconnectTimeout(PbIntUnsigned.valueOf(disconnectTimeout));
    }

    /**
     * Gets the unknown options. Can transport settings for other
     * components unknowingly to this component.
     */
    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    /**
     * Sets the unknown options. Can transport settings for other
     * components unknowingly to this component.
     *
     * @param unknownOptions
     *          the argument.
     */
    public Builder setUnknownOptions(final PbStore unknownOptions) {
      // Replaces rather than merges the unknown options; restore calls this last with the store
      // stripped of known addresses.
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    public TelmsOptions build() {
      return new TelmsOptions(this);
    }

    /**
     * Builds a throwaway instance and stores it; the builder itself is unchanged.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      // Hash, equality and text all follow the builder's current settings through a freshly built
      // instance, so they change after any setter call.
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

}
