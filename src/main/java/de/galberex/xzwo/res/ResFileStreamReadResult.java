/*
 * Immutable value for the result of a read: two flags, for the end of the byte source and for a
 * source error, plus a PbBuffer of data. Values are made through the nested Builder, which starts
 * from false, false and the empty buffer. store() writes the three fields into a PbStore, and
 * restore() reads them back through Builder.restore, so any key missing from the store keeps its
 * builder default. The hash is computed lazily and cached, and equals uses two cached hashes as a
 * quick reject before it compares fields. The Builder's equals, hashCode and toString each build a
 * fresh instance and delegate to it.
 */
package de.galberex.xzwo.res;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ResFileStreamReadResult {

  /**
   * Built from a fresh Builder, so both flags are false and the buffer is the empty instance;
   * getDefaultInstance hands out this one shared object.
   */
  private static final ResFileStreamReadResult DEFAULT_INSTANCE =
      new ResFileStreamReadResult(Builder.newInstance());

  public static ResFileStreamReadResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Keys missing from the store keep the Builder defaults, so restoring an empty store gives a
   * value equal to the default instance.
   */
  public static ResFileStreamReadResult restore(final PbStore store)
      throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private final boolean byteSourceEnd;

  private final boolean byteSourceError;

  private final PbBuffer buffer;

  /**
   * Lazily filled by hashCode; 0 means not yet computed, so a value whose real hash is 0 is
   * recomputed on every call.
   */
  private int hash;

  /**
   * Reads the builder's fields once, so later setter calls on the same builder do not change this
   * instance.
   */
  private ResFileStreamReadResult(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.byteSourceEnd = builder.byteSourceEnd;
    this.byteSourceError = builder.byteSourceError;
    this.buffer = builder.buffer;
  }

  public boolean isByteSourceEnd() {
    return this.byteSourceEnd;
  }

  public boolean isByteSourceError() {
    return this.byteSourceError;
  }

  public PbBuffer getBuffer() {
    return this.buffer;
  }

  /**
   * The flags go under the Values addresses and the buffer goes in as a nested store under
   * Stores.BUFFER; Builder.restore reads exactly these addresses, so changing an address string
   * means stores written before the change no longer restore that field.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.BYTE_SOURCE_END.getAddress(), this.byteSourceEnd);
    storeBuilder.setValueBool(Values.BYTE_SOURCE_ERROR.getAddress(), this.byteSourceError);
    storeBuilder.setStore(Stores.BUFFER.getAddress(), this.buffer.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    // Fields are mixed as 31 * previous + field hash, starting from 1, in the same order as equals
    // compares them.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(this.byteSourceEnd);
      result = prime * result + Booleans.hashCode(this.byteSourceError);
      result = prime * result + this.buffer.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ResFileStreamReadResult)) {
      return false;
    }
    final ResFileStreamReadResult other = (ResFileStreamReadResult) obj;
    // Two cached, non-zero hashes that differ prove the fields differ; if either hash is still 0,
    // the field comparison below decides.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (this.byteSourceEnd != other.byteSourceEnd) {
      return false;
    }
    if (this.byteSourceError != other.byteSourceError) {
      return false;
    }
    if (!this.buffer.equals(other.buffer)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses the store's text form, so the output shows the same keys that store() writes.
    return store().toString();
  }

  /**
   * The strings given here become the PbStore keys for the two boolean fields.
   */
  private enum Values implements PbStoreField {
    BYTE_SOURCE_END("byteSourceEnd"),

    BYTE_SOURCE_ERROR("byteSourceError");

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

    public static Builder copyOf(final ResFileStreamReadResult source) {
      return new Builder(source);
    }

    /**
     * Each key is optional and only overrides the default when present; the buffer is rebuilt from
     * its nested store by PbBuffer.restore, and any PbRestorationException from these calls
     * propagates.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<Boolean> byteSourceEnd = store.getValueBool(Values.BYTE_SOURCE_END.getAddress());
      if (byteSourceEnd.isPresent()) {
        builder.setByteSourceEnd(byteSourceEnd.get());
      }
      final PbOptional<Boolean> byteSourceError = store.getValueBool(Values.BYTE_SOURCE_ERROR.getAddress());
      if (byteSourceError.isPresent()) {
        builder.setByteSourceError(byteSourceError.get());
      }
      final PbOptional<PbStore> bufferStore = store.getStore(Stores.BUFFER.getAddress());
      if (bufferStore.isPresent()) {
        builder.setBuffer(PbBuffer.restore(bufferStore.get()));
      }
      return builder;
    }

    private boolean byteSourceEnd = false;

    private boolean byteSourceError = false;

    /**
     * Never null, because setBuffer rejects null, so store() and hashCode can always dereference
     * the buffer.
     */
    private PbBuffer buffer = PbBuffer.getEmptyInstance();

    private Builder() {
    }

    private Builder(final ResFileStreamReadResult source) {
      PbArguments.checkNotNull(source, "source");
      this.byteSourceEnd = source.byteSourceEnd;
      this.byteSourceError = source.byteSourceError;
      this.buffer = source.buffer;
    }

    public boolean isByteSourceEnd() {
      return this.byteSourceEnd;
    }

    public Builder setByteSourceEnd(final boolean byteSourceEnd) {
      this.byteSourceEnd = byteSourceEnd;
      return this;
    }

    public boolean isByteSourceError() {
      return this.byteSourceError;
    }

    public Builder setByteSourceError(final boolean byteSourceError) {
      this.byteSourceError = byteSourceError;
      return this;
    }

    public PbBuffer getBuffer() {
      return this.buffer;
    }

    public Builder setBuffer(final PbBuffer buffer) {
      PbArguments.checkNotNull(buffer, "buffer");
      this.buffer = buffer;
      return this;
    }

    public ResFileStreamReadResult build() {
      return new ResFileStreamReadResult(this);
    }

    /**
     * Builds a new immutable instance on each call; the same holds for hashCode, equals and
     * toString below.
     */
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
      // Two builders are equal when the values they would build at this moment are equal.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Holds the address of the nested buffer store, apart from the boolean Values addresses.
   */
  private enum Stores implements PbStoreField {
    BUFFER("buffer");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
