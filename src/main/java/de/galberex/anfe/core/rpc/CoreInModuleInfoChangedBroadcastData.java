/*
 * Holds an immutable broadcast payload that carries an optional IN module info record and converts
 * it to and from a PbStore. store() writes the record's own store under the key "inModuleInfo"
 * only when it is present, and Builder.restore reads that key back through InModuleInfo.restore.
 * CoreInModuleInfoChangedBroadcastReceptor turns each received payload into this type with
 * restore(). Equality and hashing cover the single field, and the hash is cached after the first
 * computation.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.module.InModuleInfo;

public final class CoreInModuleInfoChangedBroadcastData {

  /**
   * Made from an empty builder, so it holds no module info and its stored form is empty.
   */
  private static final CoreInModuleInfoChangedBroadcastData DEFAULT_INSTANCE;

  public static CoreInModuleInfoChangedBroadcastData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Used by the broadcast receptor to turn an incoming payload into this type.
   */
  public static CoreInModuleInfoChangedBroadcastData restore(final PbStore store) {
    return CoreInModuleInfoChangedBroadcastData.Builder.restore(store).build();
  }

  static {
    DEFAULT_INSTANCE = new CoreInModuleInfoChangedBroadcastData(CoreInModuleInfoChangedBroadcastData.Builder.newInstance());
  }

  /**
   * Never null. It is either empty or holds a record, because every path that sets it goes through
   * a null check or the empty default.
   */
  private final PbOptional<InModuleInfo> inModuleInfo;

  /**
   * Zero stands for not yet computed. A payload whose real hash is 0 is recomputed on every
   * hashCode() call.
   */
  private int hash;

  private CoreInModuleInfoChangedBroadcastData(final CoreInModuleInfoChangedBroadcastData.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.inModuleInfo = builder.inModuleInfo;
  }

  public PbOptional<InModuleInfo> getInModuleInfo() {
    return this.inModuleInfo;
  }

  /**
   * A payload without module info stores as an empty PbStore, the same as the default instance.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder;
    storeBuilder = PbStore.Builder.newInstance();
    if (this.inModuleInfo.isPresent()) {
      storeBuilder.setStore(Stores.IN_MODULE_INFO.getAddress(), this.inModuleInfo.get().store());
    }
    return storeBuilder.build();
  }

  public CoreInModuleInfoChangedBroadcastData.Builder newBuilder() {
    return CoreInModuleInfoChangedBroadcastData.Builder.copyOf(this);
  }

  /**
   * Gives 31 + h for a field hash of h. For example, h = 10 yields 41.
   */
  @Override
  public int hashCode() {
    int result;
    result = this.hash;
    if ((result == 0)) {
      final int prime = 31;
      result = 1;
      result = ((prime * result) + this.inModuleInfo.hashCode());
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean result;
    result = false;
    if ((this == obj)) {
      result = true;
    } else if ((obj instanceof CoreInModuleInfoChangedBroadcastData)) {
      final CoreInModuleInfoChangedBroadcastData other;
      other = (CoreInModuleInfoChangedBroadcastData) obj;
      // Both hashes cached and unequal means the objects differ, so false is returned without
      // touching the field. Otherwise equality rests on the optional's own equals.
      if (((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))) {
      } else if ((this.inModuleInfo.equals(other.inModuleInfo) == false)) {
      } else {
        result = true;
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return this.store().toString();
  }

  public static final class Builder {

    public static CoreInModuleInfoChangedBroadcastData.Builder newInstance() {
      return new CoreInModuleInfoChangedBroadcastData.Builder();
    }

    public static CoreInModuleInfoChangedBroadcastData.Builder copyOf(final CoreInModuleInfoChangedBroadcastData source) {
      return new CoreInModuleInfoChangedBroadcastData.Builder(source);
    }

    /**
     * A missing "inModuleInfo" entry leaves the field empty. A payload with no such key therefore
     * becomes equal to the default instance.
     */
    public static CoreInModuleInfoChangedBroadcastData.Builder restore(final PbStore store) {
      final CoreInModuleInfoChangedBroadcastData.Builder builder;
      PbArguments.checkNotNull(store, "store");
      builder = CoreInModuleInfoChangedBroadcastData.Builder.newInstance();
      PbOptional<PbStore> inModuleInfoStore;
      inModuleInfoStore = store.getStore(Stores.IN_MODULE_INFO.getAddress());
      if (inModuleInfoStore.isPresent()) {
        builder.setInModuleInfo(InModuleInfo.restore(inModuleInfoStore.get()));
      }
      return builder;
    }

    private PbOptional<InModuleInfo> inModuleInfo;

    private Builder() {
      this.inModuleInfo = PbOptional.empty();
    }

    /**
     * Copies the source's optional reference, so later setter calls replace it without affecting
     * the source.
     */
    private Builder(final CoreInModuleInfoChangedBroadcastData source) {
      PbArguments.checkNotNull(source, "source");
      this.inModuleInfo = source.inModuleInfo;
    }

    public PbOptional<InModuleInfo> getInModuleInfo() {
      return this.inModuleInfo;
    }

    public CoreInModuleInfoChangedBroadcastData.Builder setInModuleInfo(final PbOptional<InModuleInfo> inModuleInfo) {
      PbArguments.checkNotNull(inModuleInfo, "inModuleInfo");
      this.inModuleInfo = inModuleInfo;
      return this;
    }

    /**
     * Turns a bare record into a present optional and reuses the null-checking setter.
     */
    public CoreInModuleInfoChangedBroadcastData.Builder setInModuleInfo(final InModuleInfo inModuleInfo) {
      return this.setInModuleInfo(PbOptional.of(inModuleInfo));
    }

    public CoreInModuleInfoChangedBroadcastData build() {
      return new CoreInModuleInfoChangedBroadcastData(this);
    }

    public final PbStore store() {
      return this.build().store();
    }

    /**
     * Each call builds a new instance, so the result tracks the builder's fields at that moment
     * and no hash is cached on the builder.
     */
    @Override
    public final int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      boolean result;
      result = false;
      if ((this == obj)) {
        result = true;
      } else if ((obj instanceof CoreInModuleInfoChangedBroadcastData.Builder)) {
        final CoreInModuleInfoChangedBroadcastData.Builder other;
        other = (CoreInModuleInfoChangedBroadcastData.Builder) obj;
        result = this.build().equals(other.build());
      }
      return result;
    }

    @Override
    public final String toString() {
      return this.build().toString();
    }

  }

  /**
   * Key under which the module info's nested store is written and read.
   */
  private static enum Stores implements PbStoreField {

    IN_MODULE_INFO("inModuleInfo");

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
