/*
 * Holds the three settings for writing a resource file stream: the target resource name, a buffer
 * size and a limit on concurrent writes. Instances are immutable and are made through the nested
 * Builder, either from a name with defaults of 65536 and 10, from an existing instance, or from a
 * PbStore. The same Values addresses are used by store() to write a PbStore and by Builder.restore
 * to read one back. The hash is computed lazily and cached in a field, and equals uses it as an
 * early exit.
 */
package de.galberex.anfe.file_stream;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public final class ResourceFileStreamWriteOptions {

  public static ResourceFileStreamWriteOptions newInstance(final ResName resName) {
    return Builder.newInstance(resName).build();
  }

  /**
   * Fails with PbRestorationException when the store has no usable resource name; absent or
   * unusable numeric entries keep the builder defaults.
   */
  public static ResourceFileStreamWriteOptions restore(final PbStore store)
      throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private ResourceFileStreamWriteOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    resName = builder.resName;
    bufferSize = builder.bufferSize;
    maxConcurrentWrites = builder.maxConcurrentWrites;
  }

  public ResName getResName() {
    return resName;
  }

  public PbIntPositive getBufferSize() {
    return bufferSize;
  }

  public PbIntPositive getMaxConcurrentWrites() {
    return maxConcurrentWrites;
  }

  /**
   * Every field is written to the store whatever includeDefaults is, so toString and restore see
   * all three values.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.encode());
    storeBuilder.setValueInt(Values.BUFFER_SIZE.getAddress(), bufferSize.intValue());
    storeBuilder.setValueInt(Values.MAX_CONCURRENT_WRITES.getAddress(),
        maxConcurrentWrites.intValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means not yet computed, so a set whose hash really comes out as 0 is
    // recomputed on every call.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Standard 31-based fold: for field hashes a, b and c the result is 31*(31*(31+a)+b)+c.
      result = (prime * result) + resName.hashCode();
      result = (prime * result) + bufferSize.hashCode();
      result = (prime * result) + maxConcurrentWrites.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ResourceFileStreamWriteOptions)) {
      return false;
    }
    final ResourceFileStreamWriteOptions other = (ResourceFileStreamWriteOptions) obj;
    // Both hashes are compared only once both have been cached; different cached hashes prove
    // inequality, because equal field values always produce the same hash.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!resName.equals(other.resName)) {
      return false;
    }
    if (!bufferSize.equals(other.bufferSize)) {
      return false;
    }
    if (!maxConcurrentWrites.equals(other.maxConcurrentWrites)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(false).toString();
  }

  public static final class Builder {

    public static Builder newInstance(final ResName resName) {
      return new Builder(resName);
    }

    public static Builder copyOf(final ResourceFileStreamWriteOptions source) {
      return new Builder(source);
    }

    /**
     * Reads the same addresses that store() writes, so renaming a Values address would make older
     * stores fail on the name or silently fall back to the defaults.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final PbOptional<ResName> resName = ResName
          .fromString(store.getValue(Values.RES_NAME.getAddress()));
      // The name is the only required entry, so it is checked before a builder is created.
      if (!resName.isPresent()) {
        throw PbRestorationException.newMissingAddressInstance(Values.RES_NAME.getAddress());
      }
      final Builder builder = newInstance(resName.get());
      final PbOptional<PbIntPositive> bufferSize = PbIntPositive
          .fromInt(store.getValueInt(Values.BUFFER_SIZE.getAddress()));
      // An empty optional leaves the 65536 default in place rather than failing the restore.
      if (bufferSize.isPresent()) {
        builder.setBufferSize(bufferSize.get());
      }
      final PbOptional<PbIntPositive> maxConcurrentWrites = PbIntPositive
          .fromInt(store.getValueInt(Values.MAX_CONCURRENT_WRITES.getAddress()));
      if (maxConcurrentWrites.isPresent()) {
        builder.setMaxConcurrentWrites(maxConcurrentWrites.get());
      }
      return builder;
    }

    private ResName resName;
    private PbIntPositive bufferSize;
    private PbIntPositive maxConcurrentWrites;

    /**
     * Defaults are assigned before setResName so that the null check on the name is the only way
     * this constructor can fail.
     */
    private Builder(final ResName resName) {
      this.bufferSize = PbIntPositive.valueOf(65536);
      this.maxConcurrentWrites = PbIntPositive.valueOf(10);
      setResName(resName);
    }

    /**
     * Fields are copied directly without re-checking them, because an existing instance already
     * holds non-null values.
     */
    private Builder(final ResourceFileStreamWriteOptions source) {
      PbArguments.checkNotNull(source, "source");
      resName = source.resName;
      bufferSize = source.bufferSize;
      maxConcurrentWrites = source.maxConcurrentWrites;
    }

    public ResName getResName() {
      return resName;
    }

    public Builder setResName(final ResName resName_) {
      PbArguments.checkNotNull(resName_, "resName");
      resName = resName_;
      return this;
    }

    public PbIntPositive getBufferSize() {
      return bufferSize;
    }

    public Builder setBufferSize(final PbIntPositive bufferSize_) {
      PbArguments.checkNotNull(bufferSize_, "bufferSize");
      bufferSize = bufferSize_;
      return this;
    }

    /**
     * Convenience overload; any range check on the raw int is left to PbIntPositive.valueOf.
     */
    public Builder setBufferSize(final int bufferSize_) {
      return setBufferSize(PbIntPositive.valueOf(bufferSize_));
    }

    public PbIntPositive getMaxConcurrentWrites() {
      return maxConcurrentWrites;
    }

    public Builder setMaxConcurrentWrites(final PbIntPositive maxConcurrentWrites_) {
      PbArguments.checkNotNull(maxConcurrentWrites_, "maxConcurrentWrites");
      maxConcurrentWrites = maxConcurrentWrites_;
      return this;
    }

    public Builder setMaxConcurrentWrites(final int maxConcurrentWrites_) {
      return setMaxConcurrentWrites(PbIntPositive.valueOf(maxConcurrentWrites_));
    }

    public ResourceFileStreamWriteOptions build() {
      return new ResourceFileStreamWriteOptions(this);
    }

    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    /**
     * Builds a new instance on each call, so nothing is cached here and the result follows the
     * builder's current values.
     */
    @Override
    public int hashCode() {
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
      // Two builders are equal when the options they would build right now are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  private enum Values implements PbStoreField {
    /**
     * The string given to each constant becomes its PbStoreAddress and is the key under which that
     * field is stored.
     */
    RES_NAME("resName"), BUFFER_SIZE("bufferSize"), MAX_CONCURRENT_WRITES("maxConcurrentWrites");

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    private final PbStoreAddress address;
  }

  private final ResName resName;
  private final PbIntPositive bufferSize;
  private final PbIntPositive maxConcurrentWrites;
  private int hash;

}
