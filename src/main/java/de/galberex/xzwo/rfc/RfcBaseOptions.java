/*
 * Holds three immutable settings: a flag set, newline flags and an optional line length. Each is
 * wrapped in PbDefaultable so that an unset value stays distinct from one that was chosen
 * explicitly. A Builder gathers values from scratch, from an existing instance or by parsing a
 * PbStore, and build passes them to the private constructor. store writes them under the keys in
 * Values, filling in class defaults on request, and restore reads the same keys. Builder equality,
 * hashing and text all go through build.
 */
package de.galberex.xzwo.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.rfc.RfcBaseFlag;

public final class RfcBaseOptions {
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final RfcBaseOptions source) {
      return new Builder(source);
    }

    /**
     * Only values that are not reported as default are applied, so missing or default-parsed
     * entries leave the builder's field unset; an empty store gives the default instance's values.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbDefaultable<PbFlagSet<RfcBaseFlag>> flags = PbFlagSet
          .parseDefaultable(store.getValue(Values.FLAGS.getAddress()), RfcBaseFlag.values(), RfcBaseFlag.class);

      if (!flags.isDefault()) {
        builder.setFlags(flags);
      }

      final PbDefaultable<PbFlagSet<PbNlfFlag>> outputNlf = PbFlagSet
          .parseDefaultable(store.getValue(Values.OUTPUT_NLF.getAddress()), PbNlfFlag.values(), PbNlfFlag.class);

      if (!outputNlf.isDefault()) {
        builder.setOutputNlf(outputNlf);
      }

      // -1 marks an explicit empty line length, matching what store writes. A stored 76 becomes
      // PbIntPositive 76. Any value that PbIntPositive.isOk rejects is dropped, leaving the field
      // unset instead of failing.
      final PbOptional<Integer> outputLineLength = store.getValueInt(Values.OUTPUT_LINE_LENGTH.getAddress());

      if (outputLineLength.isPresent()) {
        if (outputLineLength.get().intValue() == -1) {
          // PbOptional.empty() picks the PbOptional overload, which wraps it with
          // PbDefaultable.of, so the field becomes explicitly empty rather than unset.
          builder.setOutputLineLength(PbOptional.empty());
        } else if (PbIntPositive.isOk(outputLineLength.get())) {
          builder.setOutputLineLength(outputLineLength.get().intValue());
        }
      }

      return builder;
    }

    private PbDefaultable<PbFlagSet<RfcBaseFlag>> flags;

    private PbDefaultable<PbFlagSet<PbNlfFlag>> outputNlf;

    private PbDefaultable<PbOptional<PbIntPositive>> outputLineLength;

    /**
     * Every field starts unset, so building a fresh builder gives the same values as
     * DEFAULT_INSTANCE.
     */
    private Builder() {
      flags = PbDefaultable.getDefault();
      outputNlf = PbDefaultable.getDefault();
      outputLineLength = PbDefaultable.getDefault();
    }

    /**
     * Takes over the source's PbDefaultable values as they are, so unset fields stay unset in the
     * copy.
     */
    private Builder(final RfcBaseOptions source) {
      PbArguments.checkNotNull(source, "source");
      flags = source.flags;
      outputNlf = source.outputNlf;
      outputLineLength = source.outputLineLength;
    }

    public PbDefaultable<PbFlagSet<RfcBaseFlag>> getFlags() {
      return flags;
    }

    public Builder setFlags(final PbDefaultable<PbFlagSet<RfcBaseFlag>> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    /**
     * Each convenience overload ends in the PbDefaultable setter, which alone checks for null and
     * assigns. Wrapping with PbDefaultable.of marks the value as explicitly set even if it equals
     * the class default.
     */
    public Builder setFlags(final PbFlagSet<RfcBaseFlag> flags) {
      return setFlags(PbDefaultable.of(flags));
    }

    /**
     * Taking flags0 separately requires at least one flag; an empty set has to go through the
     * PbFlagSet overload.
     */
    public Builder setFlags(final RfcBaseFlag flags0, final RfcBaseFlag... flags) {
      return setFlags(PbFlagSet.of(flags0, flags));
    }

    public PbDefaultable<PbFlagSet<PbNlfFlag>> getOutputNlf() {
      return outputNlf;
    }

    public Builder setOutputNlf(final PbDefaultable<PbFlagSet<PbNlfFlag>> outputNlf) {
      PbArguments.checkNotNull(outputNlf, "outputNlf");
      this.outputNlf = outputNlf;
      return this;
    }

    public Builder setOutputNlf(final PbFlagSet<PbNlfFlag> outputNlf) {
      return setOutputNlf(PbDefaultable.of(outputNlf));
    }

    public Builder setOutputNlf(final PbNlfFlag outputNlf0, final PbNlfFlag... outputNlf) {
      return setOutputNlf(PbFlagSet.of(outputNlf0, outputNlf));
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getOutputLineLength() {
      return outputLineLength;
    }

    public Builder setOutputLineLength(
        final PbDefaultable<PbOptional<PbIntPositive>> outputLineLength) {
      PbArguments.checkNotNull(outputLineLength, "outputLineLength");
      this.outputLineLength = outputLineLength;
      return this;
    }

    public Builder setOutputLineLength(final PbOptional<PbIntPositive> outputLineLength) {
      return setOutputLineLength(PbDefaultable.of(outputLineLength));
    }

    public Builder setOutputLineLength(final PbIntPositive outputLineLength) {
      return setOutputLineLength(PbOptional.of(outputLineLength));
    }

    /**
     * The int passes through PbIntPositive.valueOf and then the PbIntPositive and PbOptional
     * overloads, ending as an explicitly set present value.
     */
    public Builder setOutputLineLength(final int outputLineLength) {
      return setOutputLineLength(PbIntPositive.valueOf(outputLineLength));
    }

    public RfcBaseOptions build() {
      return new RfcBaseOptions(this);
    }

    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * Hash, equality and text are computed from a freshly built instance, so two builders holding
     * the same three values are equal and hash alike.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Store keys for the three fields: store writes them, restore reads them, and
   * restoreUnknownOptions deletes every one of them.
   */
  private enum Values implements PbStoreField {
    FLAGS("flags"),
    OUTPUT_NLF("outputNlf"),
    OUTPUT_LINE_LENGTH("outputLineLength");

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
   * Newline flags written in place of an unset outputNlf when defaults are included.
   */
  private static final PbFlagSet<PbNlfFlag> OUTPUT_NFL_DEFAULT = PbFlagSet.of(PbNlfFlag.CRLF);

  private static final RfcBaseOptions DEFAULT_INSTANCE = new RfcBaseOptions(Builder.newInstance());

  public static RfcBaseOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static RfcBaseOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the store through newBuilder and deletes each known key, leaving only entries this
   * class does not read; a store holding flags, outputLineLength and extra yields just extra.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

    for (final Values field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }

    return unknownOptionsBuilder.build();
  }

  public static PbFlagSet<RfcBaseFlag> getFlagsDefault() {
    return PbFlagSet.getEmptyInstance();
  }

  public static PbFlagSet<PbNlfFlag> getOutputNlfDefault() {
    return OUTPUT_NFL_DEFAULT;
  }

  public static PbOptional<PbIntPositive> getOutputLineLengthDefault() {
    return PbOptional.empty();
  }

  private final PbDefaultable<PbFlagSet<RfcBaseFlag>> flags;

  private final PbDefaultable<PbFlagSet<PbNlfFlag>> outputNlf;

  private final PbDefaultable<PbOptional<PbIntPositive>> outputLineLength;

  private int hash;

  private RfcBaseOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    flags = builder.flags;
    outputNlf = builder.outputNlf;
    outputLineLength = builder.outputLineLength;
  }

  public PbDefaultable<PbFlagSet<RfcBaseFlag>> getFlags() {
    return flags;
  }

  public PbDefaultable<PbFlagSet<PbNlfFlag>> getOutputNlf() {
    return outputNlf;
  }

  public PbDefaultable<PbOptional<PbIntPositive>> getOutputLineLength() {
    return outputLineLength;
  }

  /**
   * A field is written when it was set explicitly or when includeDefaults is on, with unset fields
   * taking the class default. The default instance with defaults included thus stores an empty
   * flag set, CRLF and -1.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
    }

    if (!outputNlf.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder
          .setValue(Values.OUTPUT_NLF.getAddress(), outputNlf.orDefault(getOutputNlfDefault()));
    }

    if (!outputLineLength.isDefault() || storeOptions.isIncludeDefaults()) {
      final PbOptional<PbIntPositive> outputLineLength =
          this.outputLineLength.orDefault(getOutputLineLengthDefault());

      // An empty line length is written as -1, the same marker restore turns back into an explicit
      // empty optional.
      if (outputLineLength.isPresent()) {
        storeBuilder
            .setValueInt(Values.OUTPUT_LINE_LENGTH.getAddress(), outputLineLength.get().intValue());
      } else {
        storeBuilder.setValueInt(Values.OUTPUT_LINE_LENGTH.getAddress(), -1);
      }
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * The result is cached in hash, where 0 means not yet computed, so a real hash of 0 is
   * recomputed on each call. With field hashes a, b and c the value is 31*(31*(31+a)+b)+c.
   */
  @Override
  public int hashCode() {
    int result;
    if ((result = hash) == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + flags.hashCode();
      result = prime * result + outputNlf.hashCode();
      result = prime * result + outputLineLength.hashCode();
      hash = result;
    }

    return result;
  }

  @SuppressWarnings("RedundantIfStatement")
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof RfcBaseOptions)) {
      return false;
    }

    final RfcBaseOptions other = (RfcBaseOptions) obj;

    // Cached hashes are compared only when both sides have computed theirs. Differing values prove
    // inequality without comparing fields, and a 0 on either side skips this shortcut.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (!flags.equals(other.flags)) {
      return false;
    } else if (!outputNlf.equals(other.outputNlf)) {
      return false;
    } else if (!outputLineLength.equals(other.outputLineLength)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text form is the stored form produced with PbStoreOptions.TO_STRING_INSTANCE, so it
    // follows the same keys and the same -1 marker as store.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
}
