/*
 * Immutable response payload for the runtime-info call, holding one optional PbRuntimeInfo. A
 * Builder collects the value, and build() copies it into a new instance. store() serialises the
 * value into a PbStore under the "runtimeInfo" address, and restore() reads it back. An instance
 * without runtime info therefore stores as an empty PbStore and restores as empty again. Equality
 * and hashing depend only on that single optional, and the hash is cached after first use.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public final class MonitorGetRuntimeInfoResponseData {
  /**
   * Shared instance built from a fresh builder, so its runtime info is empty.
   */
  private static final MonitorGetRuntimeInfoResponseData DEFAULT_INSTANCE = new MonitorGetRuntimeInfoResponseData(Builder.newInstance());

  public static MonitorGetRuntimeInfoResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Maps each serialised field to the address it is written to and read from. store and
   * Builder.restore must use the same constant for a round trip to work.
   */
  private enum Stores implements PbStoreField {
    RUNTIME_INFO("runtimeInfo");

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

  public static MonitorGetRuntimeInfoResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<PbRuntimeInfo> runtimeInfo;

  private MonitorGetRuntimeInfoResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    runtimeInfo = builder.runtimeInfo;
  }

  public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
    return runtimeInfo;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (runtimeInfo.isPresent()) {
      storeBuilder.setStore(Stores.RUNTIME_INFO.getAddress(), runtimeInfo.get().store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cache for hashCode, where zero means not yet computed. A computed value that is itself zero is
   * never cached and is recomputed on each call. For example, when runtimeInfo.hashCode() is -31,
   * 31 * 1 + -31 gives 0.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + runtimeInfo.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MonitorGetRuntimeInfoResponseData)) {
      return false;
    }
    final MonitorGetRuntimeInfoResponseData other = (MonitorGetRuntimeInfoResponseData)obj;
    // When both hashes are cached and differ, the objects are unequal without comparing fields. An
    // uncomputed hash (zero) on either side skips this shortcut.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!runtimeInfo.equals(other.runtimeInfo)) {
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

    public static Builder copyOf(final MonitorGetRuntimeInfoResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // A missing address leaves the builder's runtime info empty instead of failing. This matches
      // store(), which writes nothing when the value is absent.
      final PbOptional<PbStore> runtimeInfoStore = store.getStore(Stores.RUNTIME_INFO.getAddress());
      if (runtimeInfoStore.isPresent()) {
        builder.setRuntimeInfo(PbRuntimeInfo.restore(runtimeInfoStore.get()));
      }
      return builder;
    }

    private PbOptional<PbRuntimeInfo> runtimeInfo = PbOptional.empty();

    private Builder() {
    }

    private Builder(final MonitorGetRuntimeInfoResponseData source) {
      PbArguments.checkNotNull(source, "source");
      runtimeInfo = source.runtimeInfo;
    }

    public PbOptional<PbRuntimeInfo> getRuntimeInfo() {
      return runtimeInfo;
    }

    public Builder setRuntimeInfo(final PbOptional<PbRuntimeInfo> runtimeInfo) {
      PbArguments.checkNotNull(runtimeInfo, "runtimeInfo");
      this.runtimeInfo = runtimeInfo;
      return this;
    }

    public Builder setRuntimeInfo(final PbRuntimeInfo runtimeInfo) {
      return setRuntimeInfo(PbOptional.of(runtimeInfo));
    }

    public MonitorGetRuntimeInfoResponseData build() {
      return new MonitorGetRuntimeInfoResponseData(this);
    }

    public final PbStore store() {
      return build().store();
    }

    /**
     * Builds a fresh instance on each call, so the result follows the builder's current contents
     * and changes after any setter. A builder used as a hash key should not be modified
     * afterwards.
     */
    @Override
    public final int hashCode() {
      return build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof MonitorGetRuntimeInfoResponseData.Builder)) {
        return false;
      }
      final MonitorGetRuntimeInfoResponseData.Builder other = (MonitorGetRuntimeInfoResponseData.Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public final String toString() {
      return build().toString();
    }

  }

}
