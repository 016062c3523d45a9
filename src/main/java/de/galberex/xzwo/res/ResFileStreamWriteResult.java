/*
 * Immutable value for the result of a write: one flag for the end of the byte sink and one for a
 * sink error. The nested Builder starts with both flags false. store() writes the flags into a
 * PbStore, and restore() goes through Builder.restore, so missing keys keep the false defaults.
 * The hash is cached lazily and serves as a quick reject in equals. The Builder delegates equals,
 * hashCode and toString to a freshly built instance.
 */
package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ResFileStreamWriteResult {

  /**
   * Both flags are false; getDefaultInstance returns this single shared object.
   */
  private static final ResFileStreamWriteResult DEFAULT_INSTANCE =
      new ResFileStreamWriteResult(Builder.newInstance());

  public static ResFileStreamWriteResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * An empty store restores to a value equal to the default instance, because no key overrides the
   * false defaults.
   */
  public static ResFileStreamWriteResult restore(final PbStore store)
      throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private final boolean byteSinkEnd;

  private final boolean byteSinkError;

  /**
   * 0 marks the hash as not yet computed; a value whose real hash is 0 is recomputed on each call.
   */
  private int hash;

  /**
   * Copies the builder's two flags, so later changes to the builder leave this instance unchanged.
   */
  private ResFileStreamWriteResult(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.byteSinkEnd = builder.byteSinkEnd;
    this.byteSinkError = builder.byteSinkError;
  }

  public boolean isByteSinkEnd() {
    return this.byteSinkEnd;
  }

  public boolean isByteSinkError() {
    return this.byteSinkError;
  }

  /**
   * Writes exactly the two addresses that Builder.restore reads, so the two methods must use the
   * same Values constants.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.BYTE_SINK_END.getAddress(), this.byteSinkEnd);
    storeBuilder.setValueBool(Values.BYTE_SINK_ERROR.getAddress(), this.byteSinkError);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    // Computed from 1 as 31 * previous + flag hash, end flag first, then error flag, and then
    // cached.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(this.byteSinkEnd);
      result = prime * result + Booleans.hashCode(this.byteSinkError);
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ResFileStreamWriteResult)) {
      return false;
    }
    final ResFileStreamWriteResult other = (ResFileStreamWriteResult) obj;
    // Differing cached hashes prove inequality; if either hash is 0 the check is skipped and the
    // flags decide.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (this.byteSinkEnd != other.byteSinkEnd) {
      return false;
    }
    if (this.byteSinkError != other.byteSinkError) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * The strings passed here are the PbStore keys for the two flags.
   */
  private enum Values implements PbStoreField {
    BYTE_SINK_END("byteSinkEnd"),

    BYTE_SINK_ERROR("byteSinkError");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final ResFileStreamWriteResult source) {
      return new Builder(source);
    }

    /**
     * Each flag is set only if its key is present; otherwise it stays false.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> byteSinkEnd = store.getValueBool(Values.BYTE_SINK_END.getAddress());
      if (byteSinkEnd.isPresent()) {
        builder.setByteSinkEnd(byteSinkEnd.get());
      }
      final PbOptional<Boolean> byteSinkError = store.getValueBool(Values.BYTE_SINK_ERROR.getAddress());
      if (byteSinkError.isPresent()) {
        builder.setByteSinkError(byteSinkError.get());
      }
      return builder;
    }

    private boolean byteSinkEnd = false;

    private boolean byteSinkError = false;

    private Builder() {
    }

    /**
     * Used by copyOf and newBuilder to start editing from an existing value.
     */
    private Builder(final ResFileStreamWriteResult source) {
      PbArguments.checkNotNull(source, "source");
      this.byteSinkEnd = source.byteSinkEnd;
      this.byteSinkError = source.byteSinkError;
    }

    public boolean isByteSinkEnd() {
      return this.byteSinkEnd;
    }

    public Builder setByteSinkEnd(final boolean byteSinkEnd) {
      this.byteSinkEnd = byteSinkEnd;
      return this;
    }

    public boolean isByteSinkError() {
      return this.byteSinkError;
    }

    public Builder setByteSinkError(final boolean byteSinkError) {
      this.byteSinkError = byteSinkError;
      return this;
    }

    /**
     * Each call returns a new instance; store, hashCode, equals and toString below all go through
     * it.
     */
    public ResFileStreamWriteResult build() {
      return new ResFileStreamWriteResult(this);
    }

    public PbStore store() {
      return build().store();
    }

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
      // Builders compare by the values they would currently build, not by identity.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
