/*
 * Holds the outcome of probing a sound file as an immutable value: an error code that is always
 * set, plus a format, sub-format, sample rate and channel count that are each either present or
 * empty. Instances come only from the nested Builder, which can start fresh, copy an existing
 * result or be restored from a PbStore whose entries are addressed by the Values enum. store
 * writes the error unconditionally and each optional field only when present, and restore reads
 * the same addresses back, so a result survives a store and restore round trip. Builder equality,
 * hashing and text all delegate to a freshly built result.
 */
package de.galberex.xzwo.maint.sndfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sndfile.SndfileEndian;
import de.galberex.xzwo.sndfile.SndfileFormat;
import de.galberex.xzwo.sndfile.SndfileSubFormat;

public class MaintSndfileProbeResult {

  /**
   * Built from a fresh Builder, so it carries NO_ERROR and four empty optionals, and
   * getDefaultInstance hands out this one shared object every time.
   */
  private static final MaintSndfileProbeResult DEFAULT_INSTANCE = new MaintSndfileProbeResult(Builder.newInstance());
  public static final SndfileEndian ENDIAN_DEFAULT              = SndfileEndian.FILE;

  public static final MaintSndfileProbeResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final SndfileEndian getEndianDefault() {
    return ENDIAN_DEFAULT;
  }

  public static MaintSndfileProbeResult restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final MaintSndfileError error;
  private final PbOptional<SndfileFormat> format;
  private final PbOptional<SndfileSubFormat> subFormat;
  private final PbOptional<Integer> samplerate;
  private final PbOptional<Integer> channels;
  /**
   * Cached hashCode where 0 means not yet computed, so a result whose real hash is 0 is recomputed
   * on each call; since every other field is final, racing first calls compute and write the same
   * value.
   */
  private int hash;

  /**
   * Takes the builder's current references; later setters on that builder replace its references
   * rather than these, so the built result does not change afterwards.
   */
  private MaintSndfileProbeResult(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.error     = builder.error;
    this.format    = builder.format;
    this.subFormat = builder.subFormat;
    this.samplerate = builder.samplerate;
    this.channels = builder.channels;
  }

  public MaintSndfileError getError() {
    return error;
  }

  public PbOptional<SndfileFormat> getFormat() {
    return format;
  }

  public PbOptional<SndfileSubFormat> getSubFormat() {
    return subFormat;
  }

  public PbOptional<Integer> getSamplerate() {
    return samplerate;
  }

  public PbOptional<Integer> getChannels() {
    return channels;
  }

  /**
   * Absent optionals leave no entry at all, which restore reads back as empty, while the error
   * entry is written even when it is NO_ERROR.
   */
  public PbStore store(boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.ERROR.getAddress(), error);

    if (format.isPresent()) {
      storeBuilder.setValue(Values.FORMAT.getAddress(), format.get());
    }
    if (subFormat.isPresent()) {
      storeBuilder.setValue(Values.SUB_FORMAT.getAddress(), subFormat.get());
    }
    if (samplerate.isPresent()) {
      storeBuilder.setValue(Values.SAMPLERATE.getAddress(), samplerate.get());
    }
    if (channels.isPresent()) {
      storeBuilder.setValue(Values.CHANNELS.getAddress(), channels.get());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Folds the five field hashes in declaration order: with hashes a to e the result is 31^5 +
    // 31^4·a + 31^3·b + 31^2·c + 31·d + e, in wrapping int arithmetic.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + error.hashCode();
      result = prime * result + format.hashCode();
      result = prime * result + subFormat.hashCode();
      result = prime * result + samplerate.hashCode();
      result = prime * result + channels.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof MaintSndfileProbeResult) == false) {
      return false;
    }
    final MaintSndfileProbeResult other = (MaintSndfileProbeResult) obj;
    // Differing hashes prove inequality only when both sides already cached a nonzero value;
    // otherwise the fields are compared without computing either hash.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!error.equals(other.error)) {
      return false;
    }
    if (!format.equals(other.format)) {
      return false;
    }
    if (!subFormat.equals(other.subFormat)) {
      return false;
    }
    if (!samplerate.equals(other.samplerate)) {
      return false;
    }
    if (!channels.equals(other.channels)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is the store's text, so it shows the error and only the optional fields that are
    // present.
    return store(false).toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MaintSndfileProbeResult source) {
      return new Builder(source);
    }

    /**
     * Starts from the builder defaults and overwrites a field only when its stored entry yields a
     * present value, so a missing or unrecognised entry leaves NO_ERROR or empty in place.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      final PbOptional<MaintSndfileError> error = MaintSndfileError.fromString(store.getValue(Values.ERROR.getAddress()));
      if (error.isPresent()) {
        builder.setError(error.get());
      }

      final PbOptional<SndfileFormat> format = SndfileFormat.fromString(store.getValue(Values.FORMAT.getAddress()));
      if (format.isPresent()) {
        builder.setFormat(format);
      }

      final PbOptional<SndfileSubFormat> subFormat = SndfileSubFormat.fromString(store.getValue(Values.SUB_FORMAT.getAddress()));
      if (subFormat.isPresent()) {
        builder.setSubFormat(subFormat);
      }

      final PbOptional<Integer> samplerate = store.getValueInt(Values.SAMPLERATE.getAddress());
      if (samplerate.isPresent()) {
        builder.setSamplerate(samplerate);
      }

      final PbOptional<Integer> channels = store.getValueInt(Values.CHANNELS.getAddress());
      if (channels.isPresent()) {
        builder.setChannels(channels);
      }

      return builder;
    }

    /**
     * These defaults define both newInstance results and the default instance, and restore relies
     * on them for fields absent from the store.
     */
    private MaintSndfileError error         = MaintSndfileError.NO_ERROR;
    private PbOptional<SndfileFormat> format       = PbOptional.empty();
    private PbOptional<SndfileSubFormat> subFormat = PbOptional.empty();
    private PbOptional<Integer> samplerate = PbOptional.empty();
    private PbOptional<Integer> channels = PbOptional.empty();

    private Builder() {
    }

    /**
     * Shares the source's optional objects by reference; because setters replace references,
     * editing this builder leaves the source result unchanged.
     */
    private Builder(final MaintSndfileProbeResult source) {
      PbArguments.checkNotNull(source, "source");
      this.error     = source.error;
      this.format    = source.format;
      this.subFormat = source.subFormat;
      this.samplerate = source.samplerate;
      this.channels = source.channels;
    }

    public MaintSndfileError getError() {
      return error;
    }

    public Builder setError(final MaintSndfileError se) {
      PbArguments.checkNotNull(se, "se");
      this.error = se;
      return this;
    }

    public PbOptional<SndfileFormat> getFormat() {
      return format;
    }

    public Builder setFormat(final PbOptional<SndfileFormat> format) {
      PbArguments.checkNotNull(format, "format");
      this.format = format;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of; the same pattern holds for the
     * other fields, and passing PbOptional.empty() to the optional overload clears a field.
     */
    public Builder setFormat(final SndfileFormat format) {
      return setFormat(PbOptional.of(format));
    }

    public PbOptional<SndfileSubFormat> getSubFormat() {
      return subFormat;
    }

    public Builder setSubFormat(final PbOptional<SndfileSubFormat> subFormat) {
      PbArguments.checkNotNull(subFormat, "subFormat");
      this.subFormat = subFormat;
      return this;
    }

    public Builder setSubFormat(final SndfileSubFormat subFormat) {
      return setSubFormat(PbOptional.of(subFormat));
    }

    public PbOptional<Integer> getSamplerate() {
      return samplerate;
    }

    public Builder setSamplerate(final PbOptional<Integer> samplerate) {
      PbArguments.checkNotNull(samplerate, "samplerate");
      this.samplerate = samplerate;
      return this;
    }

    public Builder setSamplerate(final Integer samplerate) {
      return setSamplerate(PbOptional.of(samplerate));
    }

    public PbOptional<Integer> getChannels() {
      return channels;
    }

    public Builder setChannels(final PbOptional<Integer> channels) {
      PbArguments.checkNotNull(channels, "channels");
      this.channels = channels;
      return this;
    }

    public Builder setChannels(final Integer channels) {
      return setChannels(PbOptional.of(channels));
    }

    public MaintSndfileProbeResult build() {
      return new MaintSndfileProbeResult(this);
    }

    public PbStore store(boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      // Builds a new result on each call, so the value changes whenever a setter changes a field;
      // a builder used as a hash key must not be modified while it is stored.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if ((obj instanceof Builder) == false) {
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
   * Maps each field to its store address for both store and restore, so renaming a string here
   * changes the stored layout and stops older stores from being read.
   */
  private static enum Values implements PbStoreField {
    ERROR("error"),
    SAMPLERATE("samplerate"),
    CHANNELS("channels"),
    FORMAT("format"),
    SUB_FORMAT("subFormat");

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

  @SuppressWarnings("unused")
    private static enum Stores implements PbStoreField {
    ;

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
}
