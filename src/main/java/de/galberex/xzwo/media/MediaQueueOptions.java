/*
 * Holds three optional unsigned int settings, maxLength, maxDuration and maxLatency, as an
 * immutable value. Instances come from the nested Builder, which can start empty, copy an existing
 * instance or be restored from a PbStore keyed by the Values enum. store writes only the settings
 * that are set, as plain ints, and restore reads them back through PbIntUnsigned.fromInt.
 * restoreUnknownOptions complements restore by returning the entries of a store that are not among
 * these known fields.
 */
package de.galberex.xzwo.media;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaQueueOptions {

  /**
   * Every field is empty, so getDefaultInstance returns one shared object whose store() has no
   * entries.
   */
  private static final MediaQueueOptions DEFAULT_INSTANCE = new MediaQueueOptions(Builder.newInstance());

  public static final MediaQueueOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MediaQueueOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the whole store and deletes each address listed in Values, leaving only entries this
   * class does not read; a store holding maxLength and an extra foo entry yields a store with just
   * foo. Paired with restore, this lets a caller keep options it does not interpret.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    PbArguments.checkNotNull(store, "store");

    final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (final Values field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  private final PbOptional<PbIntUnsigned> maxLength;
  private final PbOptional<PbIntUnsigned> maxDuration;
  private final PbOptional<PbIntUnsigned> maxLatency;

  /**
   * Cached hashCode with 0 meaning not computed; the fields are final, so concurrent first calls
   * compute the same value.
   */
  private int hash;

  private MediaQueueOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.maxLength       = builder.maxLength;
    this.maxDuration     = builder.maxDuration;
    this.maxLatency      = builder.maxLatency;
  }

  public PbOptional<PbIntUnsigned> getMaxLength() {
    return maxLength;
  }

  public PbOptional<PbIntUnsigned> getMaxDuration() {
    return maxDuration;
  }
  
  public PbOptional<PbIntUnsigned> getMaxLatency() {
    return maxLatency;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (maxLength.isPresent()) {
      // Stored as the int from intValue, and restore converts it back with PbIntUnsigned.fromInt,
      // so the writing and reading sides must stay paired.
      storeBuilder.setValueInt(Values.MAX_LENGTH.getAddress(), maxLength.get().intValue());
    }

    if (maxDuration.isPresent()) {
      storeBuilder.setValueInt(Values.MAX_DURATION.getAddress(), maxDuration.get().intValue());
    }
    
    if (maxLatency.isPresent()) {
      storeBuilder.setValueInt(Values.MAX_LATENCY.getAddress(), maxLatency.get().intValue());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Folds the three field hashes as 31^3 + 31^2·a + 31·b + c in wrapping int arithmetic, with a,
    // b and c the hashes of maxLength, maxDuration and maxLatency.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + maxLength.hashCode();
      result = prime * result + maxDuration.hashCode();
      result = prime * result + maxLatency.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof MediaQueueOptions) == false) {
      return false;
    }
    final MediaQueueOptions other = (MediaQueueOptions) obj;
    // Differing hashes decide the result only when both are already cached and nonzero; otherwise
    // each optional is compared.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!maxLength.equals(other.maxLength)) {
      return false;
    }
    if (!maxDuration.equals(other.maxDuration)) {
      return false;
    }
    if (!maxLatency.equals(other.maxLatency)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final MediaQueueOptions source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      // getValueInt yields an optional int and fromInt turns it into an optional PbIntUnsigned;
      // the field is set only when that result is present, so a missing entry stays empty.
      final PbOptional<PbIntUnsigned> maxLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_LENGTH.getAddress()));
      if (maxLength.isPresent()) {
        builder.setMaxLength(maxLength);
      }

      final PbOptional<PbIntUnsigned> maxDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION.getAddress()));
      if (maxDuration.isPresent()) {
        builder.setMaxDuration(maxDuration);
      }
      
      final PbOptional<PbIntUnsigned> maxLatency = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_LATENCY.getAddress()));
      if (maxLatency.isPresent()) {
        builder.setMaxLatency(maxLatency);
      }

      return builder;
    }

    private PbOptional<PbIntUnsigned> maxLength    = PbOptional.empty();
    private PbOptional<PbIntUnsigned> maxDuration  = PbOptional.empty();
    private PbOptional<PbIntUnsigned> maxLatency   = PbOptional.empty();

    private Builder() {
    }

    /**
     * Shares the source's optional references, and setters replace them, so editing the copy never
     * alters the source.
     */
    private Builder(final MediaQueueOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.maxLength       = source.maxLength;
      this.maxDuration     = source.maxDuration;
      this.maxLatency      = source.maxLatency;
    }

    public PbOptional<PbIntUnsigned> getMaxLength() {
      return maxLength;
    }

    public Builder setMaxLength(final PbOptional<PbIntUnsigned> maxLength) {
      PbArguments.checkNotNull(maxLength, "maxLength");
      this.maxLength = maxLength;
      return this;
    }

    public Builder setMaxLength(final PbIntUnsigned maxLength) {
      return setMaxLength(PbOptional.of(maxLength));
    }

    /**
     * Converts through PbIntUnsigned.valueOf before wrapping, so whatever valueOf accepts or
     * rejects applies here; the int overloads for maxDuration and maxLatency follow the same path.
     */
    public Builder setMaxLength(final int maxLength) {
      return setMaxLength(PbIntUnsigned.valueOf(maxLength));
    }

    public PbOptional<PbIntUnsigned> getMaxDuration() {
      return maxDuration;
    }

    public Builder setMaxDuration(final PbOptional<PbIntUnsigned> maxDuration) {
      PbArguments.checkNotNull(maxDuration, "maxDuration");
      this.maxDuration = maxDuration;
      return this;
    }

    public Builder setMaxDuration(final PbIntUnsigned maxDuration) {
      return setMaxDuration(PbOptional.of(maxDuration));
    }

    public Builder setMaxDuration(final int maxDuration) {
      return setMaxDuration(PbIntUnsigned.valueOf(maxDuration));
    }
    
    
    public PbOptional<PbIntUnsigned> getMaxLatency() {
      return maxLatency;
    }

    public Builder setMaxLatency(final PbOptional<PbIntUnsigned> maxLatency) {
      PbArguments.checkNotNull(maxLatency, "maxLatency");
      this.maxLatency = maxLatency;
      return this;
    }

    public Builder setMaxLatency(final PbIntUnsigned maxLatency) {
      return setMaxLatency(PbOptional.of(maxLatency));
    }

    public Builder setMaxLatency(final int maxLatency) {
      return setMaxLatency(PbIntUnsigned.valueOf(maxLatency));
    }

    public MediaQueueOptions build() {
      return new MediaQueueOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Derived from a fresh build on each call, so it changes whenever a setter changes a field.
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
   * Lists the store addresses that store, restore and restoreUnknownOptions share; a new field
   * needs a constant here so that it is written, read and excluded from the unknown options.
   */
  private static enum Values implements PbStoreField {
    MAX_LENGTH("maxLength"),
    MAX_DURATION("maxDuration"),
    MAX_LATENCY("maxLatency")
    ;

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

}
