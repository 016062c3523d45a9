/*
 * Models a tag rewrite as a clear flag plus an ordered list of rewrite operations, with a builder
 * for changes and a store form for persistence. store() writes the flag under the address "clear"
 * and the operation list as a child store under "operations". restore() reads both back and keeps
 * the defaults, false and the empty list, for whichever is missing. The immutable value caches its
 * hash code, and equality compares the flag and then the operation lists.
 */
package de.galberex.pb.tag;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

public class PbTagRewrite {

  public static PbTagRewrite getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static PbTagRewrite restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final PbTagRewrite source) {
      return new Builder(source);
    }

    /**
     * Both fields are optional in the store, and absent ones leave the builder defaults. So an
     * empty store restores to the default instance's content. Operations that fail to restore are
     * dropped by the list's own restore.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();

      PbOptional<Boolean> clear = store.getValueBool(Values.CLEAR.getAddress());
      if (clear.isPresent()) {
        builder.setClear(clear.get());
      }

      PbOptional<PbStore> operationsStore = store.getStore(Stores.OPERATIONS.getAddress());
      if (operationsStore.isPresent()) {
        builder.setOperations(PbTagRewriteOperationList.restore(operationsStore.get()));
      }
      return builder;
    }

    /**
     * These defaults match getDefaultInstance: no clear and no operations.
     */
    private boolean clear = false;
    private PbTagRewriteOperationList operations =
        PbTagRewriteOperationList.getEmptyInstance();

    private Builder() {}

    /**
     * Copies both fields, sharing the same operation list object with the source.
     */
    private Builder(final PbTagRewrite source) {
      checkNotNull(source, "source");
      clear = source.clear;
      operations = source.operations;
    }

    public boolean getClear() {
      return clear;
    }

    public Builder setClear(final boolean clear) {
      checkNotNull(clear, "clear");
      this.clear = clear;
      return this;
    }

    public PbTagRewriteOperationList getOperations() {
      return operations;
    }

    public Builder setOperations(final PbTagRewriteOperationList operations) {
      checkNotNull(operations, "operations");
      this.operations = operations;
      return this;
    }

    public PbTagRewrite build() {
      return new PbTagRewrite(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashing, equality and text all build a fresh PbTagRewrite on each call, so two builders with
     * the same content are equal.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Built from a fresh builder, so it holds false and the shared empty operation list.
   */
  private static final PbTagRewrite DEFAULT_INSTANCE = new PbTagRewrite(Builder.newInstance());

  private final boolean clear;
  private final PbTagRewriteOperationList operations;

  private PbTagRewrite(final Builder builder) {
    checkNotNull(builder, "builder");
    clear = builder.clear;
    operations = builder.operations;
  }

  public boolean getClear() {
    return clear;
  }

  public PbTagRewriteOperationList getOperations() {
    return operations;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.CLEAR.getAddress(), clear);
    storeBuilder.setStore(Stores.OPERATIONS.getAddress(), operations.store());
    return storeBuilder.build();
  }

  /**
   * The JSON keys are the text of the same addresses that store() uses, and operations are written
   * as the list's JSON array.
   */
  public JsonObject toJson() {
    JsonObject.Builder builder = JsonObject.Builder.newInstance();
    builder.putBool(Values.CLEAR.getAddress().toString(), clear);
    builder.putArray(Stores.OPERATIONS.getAddress().toString(), operations.toJson());
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Lazily filled hash cache in which zero means not yet computed. A value whose hash really is
   * zero is therefore recomputed on each call.
   */
  private int hash;

  /**
   * Combines the fields as 31 * (31 * 1 + hash of clear) + hash of operations, then caches the
   * result in hash.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + Booleans.hashCode(clear);
      result = prime * result + operations.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof PbTagRewrite)) {
      return false;
    }

    PbTagRewrite other = (PbTagRewrite) obj;

    // Rejects quickly only when both hashes are already cached and differ; otherwise it falls
    // through to the field checks.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (clear != other.clear) {
      return false;
    }
    // Relies on the list's tag-based, order-insensitive equality.
    if (!operations.equals(other.operations)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Maps the scalar field to its store address; Stores does the same for the child store.
   */
  private static enum Values implements PbStoreField {
    CLEAR("clear");

    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private static enum Stores implements PbStoreField {
    OPERATIONS("operations");

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
