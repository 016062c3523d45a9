/*
 * Immutable set of six settings (file name, format, sub-format, endian, sample rate and channel
 * count), each of which may be absent, with endian also recording whether it was left at its
 * default. Values are collected in the nested Builder and frozen by build(); newBuilder() copies
 * them back into a Builder for changes. store() turns the set fields into a PbStore keyed by the
 * Values addresses, and restore() reads such a store back through the Builder, parsing the enum
 * fields from their strings. Equality and the cached hash cover all six fields.
 */
package de.galberex.xzwo.sndfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SndfileOptions {
  /**
   * Built from an empty Builder, so every field is empty and endian is at its default; it is
   * created before ENDIAN_DEFAULT is assigned, which works because the constructor never reads
   * that constant.
   */
  private static final SndfileOptions DEFAULT_INSTANCE = new SndfileOptions(Builder.newInstance());
  /**
   * Value that store() writes for an endian left at default when includeDefaults is true.
   */
  public static final SndfileEndian ENDIAN_DEFAULT = SndfileEndian.FILE;

  private final PbOptional<String> filename;
  private final PbOptional<SndfileFormat> format;
  private final PbOptional<SndfileSubFormat> subFormat;
  /**
   * Unlike the other fields, endian tells "left at default" apart from "set"; store() relies on
   * that to decide whether to write it.
   */
  private final PbDefaultable<SndfileEndian> endian;
  private final PbOptional<Integer> samplerate;
  private final PbOptional<Integer> channels;

  /**
   * Lazily cached hash; 0 means not yet computed, so a combination whose hash is exactly 0 is
   * recomputed on every call.
   */
  private int hash;

  public static SndfileOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SndfileEndian getEndianDefault() {
    return ENDIAN_DEFAULT;
  }

  /**
   * Shortcut for Builder.restore(store).build(); keys missing from the store leave the matching
   * field empty or default.
   */
  public static SndfileOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Takes over the builder's field references, so later builder changes do not reach this
   * instance; the wrappers are never null because each Builder setter passes them through
   * PbArguments.checkNotNull.
   */
  private SndfileOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    filename = builder.filename;
    format = builder.format;
    subFormat = builder.subFormat;
    endian = builder.endian;
    samplerate = builder.samplerate;
    channels = builder.channels;
  }

  public PbOptional<String> getFilename() {
    return filename;
  }

  public PbOptional<SndfileFormat> getFormat() {
    return format;
  }

  public PbOptional<SndfileSubFormat> getSubFormat() {
    return subFormat;
  }

  public PbDefaultable<SndfileEndian> getEndian() {
    return endian;
  }

  public PbOptional<Integer> getSamplerate() {
    return samplerate;
  }

  public PbOptional<Integer> getChannels() {
    return channels;
  }

  /**
   * Writes only present fields, so an empty instance with includeDefaults false gives an empty
   * store. Endian is written when set explicitly or when includeDefaults is true, falling back to
   * ENDIAN_DEFAULT: with only samplerate 44100 set, store(false) holds just samplerate, while
   * store(true) also holds endian FILE.
   */
  public PbStore store(boolean includeDefaults) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (filename.isPresent()) {
      storeBuilder.setValue(Values.FILENAME.getAddress(), filename.get());
    }
    if (format.isPresent()) {
      storeBuilder.setValue(Values.FORMAT.getAddress(), format.get());
    }
    if (subFormat.isPresent()) {
      storeBuilder.setValue(Values.SUB_FORMAT.getAddress(), subFormat.get());
    }
    if (!endian.isDefault() || includeDefaults) {
      storeBuilder.setValue(Values.ENDIAN.getAddress(), endian.orDefault(getEndianDefault()));
    }
    if (samplerate.isPresent()) {
      storeBuilder.setValue(Values.SAMPLERATE.getAddress(), samplerate.get());
    }
    if (channels.isPresent()) {
      storeBuilder.setValue(Values.CHANNELS.getAddress(), channels.get());
    }

    return storeBuilder.build();
  }

  /**
   * Starts a Builder preloaded with this instance's values; this instance itself stays unchanged.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Standard multiply-by-31 combination over all six fields, computed once and kept in hash.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + filename.hashCode();
      result = prime * result + format.hashCode();
      result = prime * result + subFormat.hashCode();
      result = prime * result + endian.hashCode();
      result = prime * result + samplerate.hashCode();
      result = prime * result + channels.hashCode();

      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof SndfileOptions)) {
      return false;
    }

    SndfileOptions other = (SndfileOptions)obj;
    // Cheap rejection only when both hashes are already cached and differ; an uncached hash of 0
    // never short-circuits, so the field comparisons below decide.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!filename.equals(other.filename))
      return false;
    if (!format.equals(other.format))
      return false;
    if (!subFormat.equals(other.subFormat))
      return false;
    if (!endian.equals(other.endian))
      return false;
    if (!samplerate.equals(other.samplerate))
      return false;
    if (!channels.equals(other.channels))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Shows only present fields and an explicitly set endian, because store(false) leaves the
    // default endian out.
    return store(false).toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(SndfileOptions source) {
      return new Builder(source);
    }

    /**
     * Reads each key from the store; enum fields arrive as strings and go through fromString, and
     * a value that does not yield a present result leaves that field empty or default.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
      if (filename.isPresent()) {
        builder.setFilename(filename);
      }
      PbOptional<SndfileFormat> format = SndfileFormat.fromString(store.getValue(Values.FORMAT.getAddress()));
      if (format.isPresent()) {
        builder.setFormat(format);
      }
      PbOptional<SndfileSubFormat> subFormat = SndfileSubFormat.fromString(store.getValue(Values.SUB_FORMAT.getAddress()));
      if (subFormat.isPresent()) {
        builder.setSubFormat(subFormat);
      }
      PbOptional<SndfileEndian> endian = SndfileEndian.fromString(store.getValue(Values.ENDIAN.getAddress()));
      if (endian.isPresent()) {
        // The plain-value setter wraps it with PbDefaultable.of, so an endian read from the store,
        // even FILE, becomes a set value rather than the builder's initial getDefault().
        builder.setEndian(endian.get());
      }
      // Numeric fields are read with getValueInt, unlike the string and enum fields.
      PbOptional<Integer> samplerate = store.getValueInt(Values.SAMPLERATE.getAddress());
      if (samplerate.isPresent()) {
        builder.setSamplerate(samplerate);
      }
      PbOptional<Integer> channels = store.getValueInt(Values.CHANNELS.getAddress());
      if (channels.isPresent()) {
        builder.setChannels(channels);
      }
      return builder;
    }

    /**
     * A fresh builder starts with every field empty and endian at getDefault(), the same state as
     * the default instance.
     */
    private PbOptional<String> filename = PbOptional.empty();
    private PbOptional<SndfileFormat> format = PbOptional.empty();
    private PbOptional<SndfileSubFormat> subFormat = PbOptional.empty();
    private PbDefaultable<SndfileEndian> endian = PbDefaultable.getDefault();
    private PbOptional<Integer> samplerate = PbOptional.empty();
    private PbOptional<Integer> channels = PbOptional.empty();

    private Builder() {
    }

    /**
     * Shares the source's field references; setters replace them rather than modifying them.
     */
    private Builder(SndfileOptions source) {
      PbArguments.checkNotNull(source, "source");

      filename = source.filename;
      format = source.format;
      subFormat = source.subFormat;
      endian = source.endian;
      samplerate = source.samplerate;
      channels = source.channels;
    }

    public PbOptional<String> getFilename() {
      return filename;
    }

    public Builder setFilename(PbOptional<String> filename) {
      PbArguments.checkNotNull(filename, "filename");
      this.filename = filename;

      return this;
    }

    /**
     * Convenience overload that wraps the plain value with PbOptional.of; the other plain-value
     * setters follow the same pattern.
     */
    public Builder setFilename(String filename) {
      return setFilename(PbOptional.of(filename));
    }

    public PbOptional<SndfileFormat> getFormat() {
      return format;
    }

    public Builder setFormat(PbOptional<SndfileFormat> format) {
      PbArguments.checkNotNull(format, "format");
      this.format = format;

      return this;
    }

    public Builder setFormat(SndfileFormat format) {
      return setFormat(PbOptional.of(format));
    }

    public PbOptional<SndfileSubFormat> getSubFormat() {
      return subFormat;
    }

    public Builder setSubFormat(PbOptional<SndfileSubFormat> subFormat) {
      PbArguments.checkNotNull(subFormat, "subFormat");
      this.subFormat = subFormat;

      return this;
    }

    public Builder setSubFormat(SndfileSubFormat subFormat) {
      return setSubFormat(PbOptional.of(subFormat));
    }

    public PbDefaultable<SndfileEndian> getEndian() {
      return endian;
    }

    /**
     * Also accepts PbDefaultable.getDefault(), the value a fresh builder starts with.
     */
    public Builder setEndian(PbDefaultable<SndfileEndian> endian) {
      PbArguments.checkNotNull(endian, "endian");
      this.endian = endian;

      return this;
    }

    public Builder setEndian(SndfileEndian endian) {
      return setEndian(PbDefaultable.of(endian));
    }

    public PbOptional<Integer> getSamplerate() {
      return samplerate;
    }

    public Builder setSamplerate(PbOptional<Integer> samplerate) {
      PbArguments.checkNotNull(samplerate, "samplerate");
      this.samplerate = samplerate;

      return this;
    }

    public Builder setSamplerate(Integer samplerate) {
      return setSamplerate(PbOptional.of(samplerate));
    }

    public PbOptional<Integer> getChannels() {
      return channels;
    }

    public Builder setChannels(PbOptional<Integer> channels) {
      PbArguments.checkNotNull(channels, "channels");
      this.channels = channels;

      return this;
    }

    public Builder setChannels(Integer channels) {
      return setChannels(PbOptional.of(channels));
    }

    /**
     * Each call creates a new immutable instance, so the builder can keep being changed and built
     * again.
     */
    public SndfileOptions build() {
      return new SndfileOptions(this);
    }

    public PbStore store(boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    /**
     * Builds a fresh instance on each call, so a builder's hash is never cached and always follows
     * its current fields.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;

      // Two builders are equal when the instances they build are equal, that is, when all six
      // fields match.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  private static enum Stores implements PbStoreField {
    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Key names under which store() writes and restore() reads each field; changing a string means
   * restore() no longer finds values written under the old name.
   */
  private static enum Values implements PbStoreField {
    FILENAME("filename"),
    SAMPLERATE("samplerate"),
    CHANNELS("channels"),
    FORMAT("format"),
    SUB_FORMAT("subFormat"),
    ENDIAN("endian");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
