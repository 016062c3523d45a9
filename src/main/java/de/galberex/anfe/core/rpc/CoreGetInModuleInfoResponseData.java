/*
 * Holds an immutable reply that carries an optional IN module info record and converts it to and
 * from a PbStore. store() nests the record's own store under the key "inModuleInfo" only when the
 * record is present. Builder.restore reads that key back through InModuleInfo.restore. The Builder
 * gathers the field, and build() freezes it into a new instance whose hash is computed lazily and
 * cached.
 */
package de.galberex.anfe.core.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.module.InModuleInfo;

public final class CoreGetInModuleInfoResponseData {

  /**
   * Built from a fresh builder, so it has no module info, and store() on it gives an empty
   * PbStore.
   */
  private static final CoreGetInModuleInfoResponseData DEFAULT_INSTANCE;

  public static CoreGetInModuleInfoResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CoreGetInModuleInfoResponseData restore(final PbStore store) {
    return CoreGetInModuleInfoResponseData.Builder.restore(store).build();
  }

  static {
    DEFAULT_INSTANCE = new CoreGetInModuleInfoResponseData(CoreGetInModuleInfoResponseData.Builder.newInstance());
  }

  /**
   * The only payload. It is never null, because the builder starts it empty and its setter checks
   * for null.
   */
  private final PbOptional<InModuleInfo> inModuleInfo;

  /**
   * Lazily filled by hashCode(). Zero means not yet computed, so a value that really hashes to 0
   * is recomputed each time.
   */
  private int hash;

  private CoreGetInModuleInfoResponseData(final CoreGetInModuleInfoResponseData.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.inModuleInfo = builder.inModuleInfo;
  }

  public PbOptional<InModuleInfo> getInModuleInfo() {
    return this.inModuleInfo;
  }

  /**
   * An absent record writes nothing, which lets restore() see a missing key and keep the empty
   * default.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder;
    storeBuilder = PbStore.Builder.newInstance();
    if (this.inModuleInfo.isPresent()) {
      storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), this.inModuleInfo.get().store());
    }
    return storeBuilder.build();
  }

  public CoreGetInModuleInfoResponseData.Builder newBuilder() {
    return CoreGetInModuleInfoResponseData.Builder.copyOf(this);
  }

  /**
   * With a single field the result is 31 + h. For example, a field hash of 4 gives 35.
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
    } else if ((obj instanceof CoreGetInModuleInfoResponseData)) {
      final CoreGetInModuleInfoResponseData other;
      other = (CoreGetInModuleInfoResponseData) obj;
      // Two different cached hashes prove the objects are unequal, so the field comparison is
      // skipped. When either hash is still 0, the fields decide.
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

    public static CoreGetInModuleInfoResponseData.Builder newInstance() {
      return new CoreGetInModuleInfoResponseData.Builder();
    }

    public static CoreGetInModuleInfoResponseData.Builder copyOf(final CoreGetInModuleInfoResponseData source) {
      return new CoreGetInModuleInfoResponseData.Builder(source);
    }

    /**
     * Only a nested store under the key replaces the empty default. A store without that key
     * restores to a value equal to the default instance.
     */
    public static CoreGetInModuleInfoResponseData.Builder restore(final PbStore store) {
      final CoreGetInModuleInfoResponseData.Builder builder;
      PbArguments.checkNotNull(store, "store");
      builder = CoreGetInModuleInfoResponseData.Builder.newInstance();
      PbOptional<PbStore> inModuleInfoStore;
      inModuleInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
      if (inModuleInfoStore.isPresent()) {
        builder.setInModuleInfo(InModuleInfo.restore(inModuleInfoStore.get()));
      }
      return builder;
    }

    private PbOptional<InModuleInfo> inModuleInfo;

    /**
     * Starts with no module info, matching the default instance.
     */
    private Builder() {
      this.inModuleInfo = PbOptional.empty();
    }

    private Builder(final CoreGetInModuleInfoResponseData source) {
      PbArguments.checkNotNull(source, "source");
      this.inModuleInfo = source.inModuleInfo;
    }

    public PbOptional<InModuleInfo> getInModuleInfo() {
      return this.inModuleInfo;
    }

    public CoreGetInModuleInfoResponseData.Builder setInModuleInfo(final PbOptional<InModuleInfo> inModuleInfo) {
      PbArguments.checkNotNull(inModuleInfo, "inModuleInfo");
      this.inModuleInfo = inModuleInfo;
      return this;
    }

    /**
     * Wraps the record as a present optional and goes through the null-checking overload.
     */
    public CoreGetInModuleInfoResponseData.Builder setInModuleInfo(final InModuleInfo inModuleInfo) {
      return this.setInModuleInfo(PbOptional.of(inModuleInfo));
    }

    public CoreGetInModuleInfoResponseData build() {
      return new CoreGetInModuleInfoResponseData(this);
    }

    /**
     * These delegate to a freshly built instance, so each call reflects the builder's fields at
     * that moment.
     */
    public final PbStore store() {
      return this.build().store();
    }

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
      } else if ((obj instanceof CoreGetInModuleInfoResponseData.Builder)) {
        final CoreGetInModuleInfoResponseData.Builder other;
        other = (CoreGetInModuleInfoResponseData.Builder) obj;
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
   * The constant's name differs from its key text, but the key "inModuleInfo" is what store()
   * writes and restore() reads.
   */
  private static enum Stores implements PbStoreField {

    RUNTIME_INFO("inModuleInfo");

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
