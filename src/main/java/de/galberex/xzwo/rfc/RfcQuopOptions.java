/*
 * Holds the options for quoted-printable style encoding and decoding as an immutable value, and
 * moves them to and from a key/value PbStore. Each of the seven settings is wrapped in
 * PbDefaultable, so an instance can tell a value left at its default apart from one set
 * explicitly. A value is assembled in the mutable Builder or rebuilt from a store by
 * Builder.restore, then frozen by build(). store() writes it back under the addresses named in the
 * Values enum. Line lengths use -1 in the store to mean "explicitly no limit", and restore maps -1
 * back to an empty PbOptional. DecodeMaxInputLineLength is a small cached int wrapper that rejects
 * values below 4.
 */
package de.galberex.xzwo.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.rfc.RfcQuopFlag;

/**
 * Instances never change after construction, so the lazily cached hash stays valid, and a builder
 * is the only way to derive a changed copy.
 */
public final class RfcQuopOptions {

  private static final PbFlagSet<PbNlfFlag> ENCODE_INPUT_NLF_DEFAULT = PbFlagSet.of(PbNlfFlag.CRLF);
  /**
   * Default encode output line length of 76, held as a present optional; an empty optional would
   * mean no line-length limit.
   */
  private static final PbOptional<PbIntPositive> ENCODE_OUTPUT_LINE_LENGTH = PbOptional.of(PbIntPositive.valueOf(76));
  private static final PbFlagSet<PbNlfFlag> DECODE_INPUT_NLF_DEFAULT = PbFlagSet.of(PbNlfFlag.CRLF);

  /**
   * Shared instance whose fields all carry the builder's initial getDefault() values.
   */
  public static RfcQuopOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Reads the known addresses into a fresh builder and freezes it, so entries this class does not
   * read are ignored here.
   */
  public static RfcQuopOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the store and deletes every address listed in Values, leaving only the entries this
   * class does not read; for example a store holding flags and some other key comes back holding
   * just the other key.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");
    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (final PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  /**
   * No quoted-printable flags are set by default.
   */
  public static PbFlagSet<RfcQuopFlag> getFlagsDefault() {
    return PbFlagSet.getEmptyInstance();
  }

  public static PbFlagSet<PbNlfFlag> getEncodeInputNlfDefault() {
    return ENCODE_INPUT_NLF_DEFAULT;
  }

  public static PbNlfFlag getEncodeOutputNlfDefault() {
    return PbNlfFlag.CRLF;
  }

  public static PbOptional<PbIntPositive> getEncodeOutputLineLengthDefault() {
    return ENCODE_OUTPUT_LINE_LENGTH;
  }

  public static PbFlagSet<PbNlfFlag> getDecodeInputNlfDefault() {
    return DECODE_INPUT_NLF_DEFAULT;
  }

  public static PbNlfFlag getDecodeOutputNlfDefault() {
    return PbNlfFlag.CRLF;
  }

  /**
   * An empty optional here means no maximum input line length is applied when decoding.
   */
  public static PbOptional<DecodeMaxInputLineLength> getDecodeMaxInputLineLengthDefault() {
    return PbOptional.empty();
  }

  /**
   * Takes the builder's references as they are; Builder setters reassign their fields instead of
   * changing the held objects, so later builder calls leave this instance as it was.
   */
  private RfcQuopOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.flags = builder.flags;
    this.encodeInputNlf = builder.encodeInputNlf;
    this.encodeOutputNlf = builder.encodeOutputNlf;
    this.encodeOutputLineLength = builder.encodeOutputLineLength;
    this.decodeInputNlf = builder.decodeInputNlf;
    this.decodeOutputNlf = builder.decodeOutputNlf;
    this.decodeMaxInputLineLength = builder.decodeMaxInputLineLength;
  }

  /**
   * The getters return the raw PbDefaultable; callers resolve a default state with the matching
   * static get...Default() method, as store() does.
   */
  public PbDefaultable<PbFlagSet<RfcQuopFlag>> getFlags() {
    return flags;
  }

  public PbDefaultable<PbFlagSet<PbNlfFlag>> getEncodeInputNlf() {
    return encodeInputNlf;
  }

  public PbDefaultable<PbNlfFlag> getEncodeOutputNlf() {
    return encodeOutputNlf;
  }

  public PbDefaultable<PbOptional<PbIntPositive>> getEncodeOutputLineLength() {
    return encodeOutputLineLength;
  }

  public PbDefaultable<PbFlagSet<PbNlfFlag>> getDecodeInputNlf() {
    return decodeInputNlf;
  }

  public PbDefaultable<PbNlfFlag> getDecodeOutputNlf() {
    return decodeOutputNlf;
  }

  public PbDefaultable<PbOptional<DecodeMaxInputLineLength>> getDecodeMaxInputLineLength() {
    return decodeMaxInputLineLength;
  }

  /**
   * Writes each setting only when it was set explicitly or when storeOptions asks for defaults, so
   * a plain store of the default instance carries no entries for default settings.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    PbArguments.checkNotNull(storeOptions, "storeOptions");
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // With includeDefaults on, the resolved value (explicit value or static default) is written,
    // so the reader never has to know the defaults.
    if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
    }
    if (!encodeInputNlf.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.ENCODE_INPUT_NLF.getAddress(), encodeInputNlf.orDefault(getEncodeInputNlfDefault()));
    }
    if (!encodeOutputNlf.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.ENCODE_OUTPUT_NLF.getAddress(), encodeOutputNlf.orDefault(getEncodeOutputNlfDefault()));
    }
    if (!encodeOutputLineLength.isDefault() || storeOptions.isIncludeDefaults()) {
      // The local shadows the field; it holds the resolved optional, e.g. 76 when the field is
      // still default.
      final PbOptional<PbIntPositive> encodeOutputLineLength = this.encodeOutputLineLength.orDefault(getEncodeOutputLineLengthDefault());
      if (encodeOutputLineLength.isPresent()) {
        storeBuilder.setValueInt(Values.ENCODE_OUTPUT_LINE_LENGTH.getAddress(), encodeOutputLineLength.get().intValue());
      } else {
        // -1 marks an explicitly empty optional (no line-length limit); Builder.restore maps -1
        // back to PbOptional.empty().
        storeBuilder.setValueInt(Values.ENCODE_OUTPUT_LINE_LENGTH.getAddress(), -1);
      }
    }
    if (!decodeInputNlf.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.DECODE_INPUT_NLF.getAddress(), decodeInputNlf.orDefault(getDecodeInputNlfDefault()));
    }
    if (!decodeOutputNlf.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(Values.DECODE_OUTPUT_NLF.getAddress(), decodeOutputNlf.orDefault(getDecodeOutputNlfDefault()));
    }
    if (!decodeMaxInputLineLength.isDefault() || storeOptions.isIncludeDefaults()) {
      // Same resolution as the encode line length: the default resolves to an empty optional,
      // which is written as -1.
      final PbOptional<DecodeMaxInputLineLength> decodeMaxInputLineLength = this.decodeMaxInputLineLength.orDefault(getDecodeMaxInputLineLengthDefault());
      if (decodeMaxInputLineLength.isPresent()) {
        storeBuilder.setValue(Values.DECODE_MAX_INPUT_LINE_LENGTH.getAddress(), decodeMaxInputLineLength.get().intValue());
      } else {
        storeBuilder.setValue(Values.DECODE_MAX_INPUT_LINE_LENGTH.getAddress(), -1);
      }
    }
    return storeBuilder.build();
  }

  /**
   * Starts a builder holding this instance's current values, including which of them are still
   * default.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The hash is computed on first use and kept in the hash field; a real result of 0 is
    // indistinguishable from "not computed" and is recomputed on each call.
    int result = hash;
    if (result == 0) {
      // Standard 31-multiplier combination over all seven fields in declaration order; equals
      // compares the same seven fields, keeping the two consistent.
      final int prime = 31;
      result = 1;
      result = prime * result + this.flags.hashCode();
      result = prime * result + this.encodeInputNlf.hashCode();
      result = prime * result + this.encodeOutputNlf.hashCode();
      result = prime * result + this.encodeOutputLineLength.hashCode();
      result = prime * result + this.decodeInputNlf.hashCode();
      result = prime * result + this.decodeOutputNlf.hashCode();
      result = prime * result + this.decodeMaxInputLineLength.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RfcQuopOptions)) {
      return false;
    }
    final RfcQuopOptions other = (RfcQuopOptions) obj;
    // Shortcut only: when both hashes are already cached and differ, the objects cannot be equal;
    // matching or uncomputed hashes still fall through to the field comparison.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.flags.equals(other.flags)) {
      return false;
    }
    if (!this.encodeInputNlf.equals(other.encodeInputNlf)) {
      return false;
    }
    if (!this.encodeOutputNlf.equals(other.encodeOutputNlf)) {
      return false;
    }
    if (!this.encodeOutputLineLength.equals(other.encodeOutputLineLength)) {
      return false;
    }
    if (!this.decodeInputNlf.equals(other.decodeInputNlf)) {
      return false;
    }
    if (!this.decodeOutputNlf.equals(other.decodeOutputNlf)) {
      return false;
    }
    if (!this.decodeMaxInputLineLength.equals(other.decodeMaxInputLineLength)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Text form is the stored form, using the store options meant for string output.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Mutable counterpart of RfcQuopOptions; every field starts at PbDefaultable.getDefault() and
   * each setter returns this for chaining.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final RfcQuopOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from a fresh builder and sets only the settings that are present and parse; anything
     * absent or unparseable stays default. For the max input line length, -1 gives an explicit
     * empty value, 4 gives the cached instance, and 3 fails isOk and is skipped rather than
     * throwing.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbDefaultable<PbFlagSet<RfcQuopFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), RfcQuopFlag.values(), RfcQuopFlag.class);
      // Only a non-default parse result is copied in, so an absent flags entry keeps the builder's
      // initial default.
      if (!flags.isDefault()){
        builder.setFlags(flags);
      }
      final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeInputNlf = PbFlagSet.parseDefaultable(store.getValue(Values.ENCODE_INPUT_NLF.getAddress()), PbNlfFlag.values(), PbNlfFlag.class);
      if (!encodeInputNlf.isDefault()){
        builder.setEncodeInputNlf(encodeInputNlf);
      }
      // fromString returns an empty optional when the stored text does not match a newline flag,
      // in which case the setting stays default.
      final PbOptional<PbNlfFlag> encodeOutputNlf = PbNlfFlag.fromString(store.getValue(Values.ENCODE_OUTPUT_NLF.getAddress()));
      if (encodeOutputNlf.isPresent()){
        builder.setEncodeOutputNlf(encodeOutputNlf.get());
      }
      final PbOptional<Integer> encodeOutputLineLength = store.getValueInt(Values.ENCODE_OUTPUT_LINE_LENGTH.getAddress());
      if (encodeOutputLineLength.isPresent()){
        // -1 is the store's marker for an explicit "no limit", matching what store() writes.
        if (encodeOutputLineLength.get().intValue() == -1) {
          builder.setEncodeOutputLineLength(PbOptional.empty());
        } else if (PbIntPositive.isOk(encodeOutputLineLength.get())) {
          builder.setEncodeOutputLineLength(PbIntPositive.valueOf(encodeOutputLineLength.get().intValue()));
        }
      }
      final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeInputNlf = PbFlagSet.parseDefaultable(store.getValue(Values.DECODE_INPUT_NLF.getAddress()), PbNlfFlag.values(), PbNlfFlag.class);
      if (!decodeInputNlf.isDefault()){
        builder.setDecodeInputNlf(decodeInputNlf);
      }
      final PbOptional<PbNlfFlag> decodeOutputNlf = PbNlfFlag.fromString(store.getValue(Values.DECODE_OUTPUT_NLF.getAddress()));
      if (decodeOutputNlf.isPresent()){
        builder.setDecodeOutputNlf(decodeOutputNlf.get());
      }
      final PbOptional<Integer> decodeMaxInputLineLength = store.getValueInt(Values.DECODE_MAX_INPUT_LINE_LENGTH.getAddress());
      if (decodeMaxInputLineLength.isPresent()){
        if (decodeMaxInputLineLength.get().intValue() == -1) {
          builder.setDecodeMaxInputLineLength(PbOptional.empty());
        } else if (DecodeMaxInputLineLength.isOk(decodeMaxInputLineLength.get())) {
          builder.setDecodeMaxInputLineLength(DecodeMaxInputLineLength.valueOf(decodeMaxInputLineLength.get().intValue()));
        }
      }
      return builder;
    }

    private Builder() {
    }

    /**
     * Copies the seven references so the new builder starts equal to source.
     */
    private Builder(final RfcQuopOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.flags = source.flags;
      this.encodeInputNlf = source.encodeInputNlf;
      this.encodeOutputNlf = source.encodeOutputNlf;
      this.encodeOutputLineLength = source.encodeOutputLineLength;
      this.decodeInputNlf = source.decodeInputNlf;
      this.decodeOutputNlf = source.decodeOutputNlf;
      this.decodeMaxInputLineLength = source.decodeMaxInputLineLength;
    }

    public PbDefaultable<PbFlagSet<RfcQuopFlag>> getFlags() {
      return flags;
    }

    public Builder setFlags(final PbDefaultable<PbFlagSet<RfcQuopFlag>> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    /**
     * Convenience overload that wraps the plain set with PbDefaultable.of before the null check in
     * the main setter.
     */
    public Builder setFlags(final PbFlagSet<RfcQuopFlag> flags) {
      return setFlags(PbDefaultable.of(flags));
    }

    /**
     * The leading separate parameter forces at least one flag to be given.
     */
    public Builder setFlags(final RfcQuopFlag flag0, final RfcQuopFlag... flags) {
      return setFlags(PbFlagSet.of(flag0, flags));
    }

    public PbDefaultable<PbFlagSet<PbNlfFlag>> getEncodeInputNlf() {
      return encodeInputNlf;
    }

    public Builder setEncodeInputNlf(final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeInputNlf) {
      PbArguments.checkNotNull(encodeInputNlf, "encodeInputNlf");
      this.encodeInputNlf = encodeInputNlf;
      return this;
    }

    public Builder setEncodeInputNlf(final PbFlagSet<PbNlfFlag> encodeInputNlf) {
      return setEncodeInputNlf(PbDefaultable.of(encodeInputNlf));
    }

    /**
     * As with flags, at least one newline flag must be passed.
     */
    public Builder setEncodeInputNlf(final PbNlfFlag encodeInputNlf0, final PbNlfFlag... encodeInputNlf) {
      return setEncodeInputNlf(PbFlagSet.of(encodeInputNlf0, encodeInputNlf));
    }

    public PbDefaultable<PbNlfFlag> getEncodeOutputNlf() {
      return encodeOutputNlf;
    }

    public Builder setEncodeOutputNlf(final PbDefaultable<PbNlfFlag> encodeOutputNlf) {
      PbArguments.checkNotNull(encodeOutputNlf, "encodeOutputNlf");
      this.encodeOutputNlf = encodeOutputNlf;
      return this;
    }

    public Builder setEncodeOutputNlf(final PbNlfFlag encodeOutputNlf) {
      return setEncodeOutputNlf(PbDefaultable.of(encodeOutputNlf));
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getEncodeOutputLineLength() {
      return encodeOutputLineLength;
    }

    public Builder setEncodeOutputLineLength(final PbDefaultable<PbOptional<PbIntPositive>> encodeOutputLineLength) {
      PbArguments.checkNotNull(encodeOutputLineLength, "encodeOutputLineLength");
      this.encodeOutputLineLength = encodeOutputLineLength;
      return this;
    }

    public Builder setEncodeOutputLineLength(final PbOptional<PbIntPositive> encodeOutputLineLength) {
      return setEncodeOutputLineLength(PbDefaultable.of(encodeOutputLineLength));
    }

    /**
     * Wraps a single length as a present optional; use the PbOptional overload with an empty
     * optional to set "no limit".
     */
    public Builder setEncodeOutputLineLength(final PbIntPositive encodeOutputLineLength) {
      return setEncodeOutputLineLength(PbOptional.of(encodeOutputLineLength));
    }

    /**
     * The int goes through PbIntPositive.valueOf, so range checking happens there before the value
     * is stored.
     */
    public Builder setEncodeOutputLineLength(final int encodeOutputLineLength) {
      return setEncodeOutputLineLength(PbIntPositive.valueOf(encodeOutputLineLength));
    }

    public PbDefaultable<PbFlagSet<PbNlfFlag>> getDecodeInputNlf() {
      return decodeInputNlf;
    }

    public Builder setDecodeInputNlf(final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeInputNlf) {
      PbArguments.checkNotNull(decodeInputNlf, "decodeInputNlf");
      this.decodeInputNlf = decodeInputNlf;
      return this;
    }

    public Builder setDecodeInputNlf(final PbFlagSet<PbNlfFlag> decodeInputNlf) {
      return setDecodeInputNlf(PbDefaultable.of(decodeInputNlf));
    }

    public Builder setDecodeInputNlf(final PbNlfFlag decodeInputNlf0, final PbNlfFlag... decodeInputNlf) {
      return setDecodeInputNlf(PbFlagSet.of(decodeInputNlf0, decodeInputNlf));
    }

    public PbDefaultable<PbNlfFlag> getDecodeOutputNlf() {
      return decodeOutputNlf;
    }

    public Builder setDecodeOutputNlf(final PbDefaultable<PbNlfFlag> decodeOutputNlf) {
      PbArguments.checkNotNull(decodeOutputNlf, "decodeOutputNlf");
      this.decodeOutputNlf = decodeOutputNlf;
      return this;
    }

    public Builder setDecodeOutputNlf(final PbNlfFlag decodeOutputNlf) {
      return setDecodeOutputNlf(PbDefaultable.of(decodeOutputNlf));
    }

    public PbDefaultable<PbOptional<DecodeMaxInputLineLength>> getDecodeMaxInputLineLength() {
      return decodeMaxInputLineLength;
    }

    public Builder setDecodeMaxInputLineLength(final PbDefaultable<PbOptional<DecodeMaxInputLineLength>> decodeMaxInputLineLength) {
      PbArguments.checkNotNull(decodeMaxInputLineLength, "decodeMaxInputLineLength");
      this.decodeMaxInputLineLength = decodeMaxInputLineLength;
      return this;
    }

    public Builder setDecodeMaxInputLineLength(final PbOptional<DecodeMaxInputLineLength> decodeMaxInputLineLength) {
      return setDecodeMaxInputLineLength(PbDefaultable.of(decodeMaxInputLineLength));
    }

    /**
     * Wraps a single maximum as a present optional; pass an empty PbOptional to the other overload
     * for "no maximum".
     */
    public Builder setDecodeMaxInputLineLength(final DecodeMaxInputLineLength decodeMaxInputLineLength) {
      return setDecodeMaxInputLineLength(PbOptional.of(decodeMaxInputLineLength));
    }

    /**
     * The int goes through DecodeMaxInputLineLength.valueOf; a value below 4 reaches the private
     * constructor, which throws IllegalArgumentException.
     */
    public Builder setDecodeMaxInputLineLength(final int decodeMaxInputLineLength) {
      return setDecodeMaxInputLineLength(DecodeMaxInputLineLength.valueOf(decodeMaxInputLineLength));
    }

    /**
     * Each call creates a new immutable instance with its own empty hash cache.
     */
    public RfcQuopOptions build() {
      return new RfcQuopOptions(this);
    }

    /**
     * Builds a snapshot first, so the stored form reflects the builder's values at the moment of
     * the call.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    @Override
    public int hashCode() {
      // Builds a fresh instance on every call, so the result follows the current setter state and
      // changes after any setter call.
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
      // Two builders are equal when the instances they would build now are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

    private PbDefaultable<PbFlagSet<RfcQuopFlag>> flags = PbDefaultable.getDefault();
    private PbDefaultable<PbFlagSet<PbNlfFlag>> encodeInputNlf = PbDefaultable.getDefault();
    private PbDefaultable<PbNlfFlag> encodeOutputNlf = PbDefaultable.getDefault();
    private PbDefaultable<PbOptional<PbIntPositive>> encodeOutputLineLength = PbDefaultable.getDefault();
    private PbDefaultable<PbFlagSet<PbNlfFlag>> decodeInputNlf = PbDefaultable.getDefault();
    private PbDefaultable<PbNlfFlag> decodeOutputNlf = PbDefaultable.getDefault();
    private PbDefaultable<PbOptional<DecodeMaxInputLineLength>> decodeMaxInputLineLength = PbDefaultable.getDefault();
  }

  /**
   * Immutable wrapper for a decode maximum input line length, always at least MIN_VALUE.
   */
  public static final class DecodeMaxInputLineLength implements Comparable<DecodeMaxInputLineLength> {

    /**
     * Values from MIN_VALUE to MIN_VALUE + 99 come from the cache: 10 gives index 6, so CACHE[6];
     * 200 gives index 196, past the cache, so a new object is made; 3 gives index -1, and the
     * constructor then throws.
     */
    public static DecodeMaxInputLineLength valueOf(final int decodeMaxInputLineLength) {
      final int index = decodeMaxInputLineLength - MIN_VALUE;
      if ((0<=index)&&(index<CACHE.length)) {
        return CACHE[index];
      } else {
        return new DecodeMaxInputLineLength(decodeMaxInputLineLength);
      }
    }

    /**
     * Unlike valueOf, this never throws on bad input: an absent or too small value yields an empty
     * optional.
     */
    public static PbOptional<DecodeMaxInputLineLength> fromInt(final PbOptional<Integer> intValue) {
      PbArguments.checkNotNull(intValue, "intValue");
      if (!intValue.isPresent()) {
        return PbOptional.empty();
      }
      if (!isOk(intValue.get())) {
        return PbOptional.empty();
      }
      return PbOptional.of(valueOf(intValue.get()));
    }

    /**
     * The only rule is the lower bound; there is no upper limit.
     */
    public static boolean isOk(final int decodeMaxInputLineLength) {
      return decodeMaxInputLineLength >= MIN_VALUE;
    }

    private DecodeMaxInputLineLength(final int decodeMaxInputLineLength) {
      checkOk(decodeMaxInputLineLength);
      this.value = decodeMaxInputLineLength;
    }

    public int intValue() {
      return this.value;
    }

    @Override
    public int hashCode() {
      // The wrapped int itself serves as hash, consistent with equals comparing only value.
      return this.value;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof DecodeMaxInputLineLength)) {
        return false;
      }
      final DecodeMaxInputLineLength other = (DecodeMaxInputLineLength) obj;
      if (this.value != other.value) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      return Integer.toString(this.value);
    }

    @Override
    public int compareTo(final DecodeMaxInputLineLength o) {
      // Orders by the wrapped int; a null argument fails on o.value.
      return PbIntegers.compare(this.value, o.value);
    }

    /**
     * Called from the constructor, so no instance below MIN_VALUE can exist, cached or not.
     */
    private void checkOk(final int decodeMaxInputLineLength) {
      if (!isOk(decodeMaxInputLineLength)) {
        throw new IllegalArgumentException("Invalid decodeMaxInputLineLength: " + decodeMaxInputLineLength);
      }
    }

    private final int value;

    /**
     * The lowest valid value: isOk() checks against it and the cache starts from it.
     */
    private static final int MIN_VALUE = 4;
    /**
     * One hundred preallocated instances covering MIN_VALUE through MIN_VALUE + 99, filled by the
     * static block below.
     */
    private static final DecodeMaxInputLineLength[] CACHE = new DecodeMaxInputLineLength[100];
    static {
      for (int i = 0; i < CACHE.length; i++) {
        // Slot i holds value i + MIN_VALUE, the inverse of the index computed in valueOf.
        CACHE[i] = new DecodeMaxInputLineLength(i + MIN_VALUE);
      }
    }
  }

  /**
   * Each field is non-null: the builder starts with default wrappers and its setters reject null.
   */
  private final PbDefaultable<PbFlagSet<RfcQuopFlag>> flags;
  private final PbDefaultable<PbFlagSet<PbNlfFlag>> encodeInputNlf;
  private final PbDefaultable<PbNlfFlag> encodeOutputNlf;
  private final PbDefaultable<PbOptional<PbIntPositive>> encodeOutputLineLength;
  private final PbDefaultable<PbFlagSet<PbNlfFlag>> decodeInputNlf;
  private final PbDefaultable<PbNlfFlag> decodeOutputNlf;
  private final PbDefaultable<PbOptional<DecodeMaxInputLineLength>> decodeMaxInputLineLength;

  /**
   * Lazily filled cache of hashCode(); 0 means not yet computed, and a recomputation always yields
   * the same number.
   */
  private int hash;

  /**
   * Names the store address of each setting; restoreUnknownOptions walks all constants, so a new
   * setting needs a constant here to be excluded from the unknown options.
   */
  private enum Values implements PbStoreField {

    FLAGS("flags"),
    ENCODE_INPUT_NLF("encodeInputNlf"),
    ENCODE_OUTPUT_NLF("encodeOutputNlf"),
    ENCODE_OUTPUT_LINE_LENGTH("encodeOutputLineLength"),
    DECODE_INPUT_NLF("decodeInputNlf"),
    DECODE_OUTPUT_NLF("decodeOutputNlf"),
    DECODE_MAX_INPUT_LINE_LENGTH("decodeMaxInputLineLength");

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

    /**
     * The address string becomes the key under which store() writes and Builder.restore reads.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    private final PbStoreAddress address;
  }

  /**
   * Declared after the other static fields, so it is created once those defaults are already set.
   */
  private static final RfcQuopOptions DEFAULT_INSTANCE = new RfcQuopOptions(Builder.newInstance());
}
