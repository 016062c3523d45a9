/*
 * Response payload for the UCMA-version call, holding one optional MonitorUcmaVersion. The Builder
 * gathers the value, and build() copies it into a new instance. store() writes the version's own
 * store under the "ucmaVersion" address only when a version is present, and restore() sets the
 * version only when that address is found, so an absent version stays absent through a round trip.
 * Equality and hash depend only on that optional, and the hash is cached after its first
 * computation.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.base.MonitorUcmaVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MonitorGetUcmaVersionResponseData {
  /**
   * Default instance with no version, built from an empty builder.
   */
  private static final MonitorGetUcmaVersionResponseData DEFAULT_INSTANCE = new MonitorGetUcmaVersionResponseData(Builder.newInstance());

  public static MonitorGetUcmaVersionResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Single source of the field address used by both store() and Builder.restore. Renaming the
   * string changes the serialised form, and stores written under the previous name would no longer
   * restore the version.
   */
  private enum Stores implements PbStoreField {
    UCMA_VERSION("ucmaVersion");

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

  public static MonitorGetUcmaVersionResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbOptional<MonitorUcmaVersion> ucmaVersion;

  private MonitorGetUcmaVersionResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    ucmaVersion = builder.ucmaVersion;
  }

  public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
    return ucmaVersion;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // An empty version writes nothing, so the resulting store has no entry at the address rather
    // than an empty one.
    if (ucmaVersion.isPresent()) {
      storeBuilder.setStore(Stores.UCMA_VERSION.getAddress(), ucmaVersion.get().store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  private int hash = 0;

  @Override
  public int hashCode() {
    // Computed lazily as 31 * 1 + ucmaVersion.hashCode(), so an optional whose hash is 4 gives 35,
    // which is then cached. A result of 0 cannot be told apart from not yet computed, so it is
    // recomputed every time.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + ucmaVersion.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MonitorGetUcmaVersionResponseData)) {
      return false;
    }
    final MonitorGetUcmaVersionResponseData other = (MonitorGetUcmaVersionResponseData)obj;
    // This shortcut applies only when both sides have cached a hash. Unequal hashes prove the
    // objects differ.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!ucmaVersion.equals(other.ucmaVersion)) {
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

    public static Builder copyOf(final MonitorGetUcmaVersionResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<PbStore> ucmaVersionStore = store.getStore(Stores.UCMA_VERSION.getAddress());
      // Without the address the builder keeps its initial empty optional, so restoring an empty
      // store yields the same state as the default instance.
      if (ucmaVersionStore.isPresent()) {
        builder.setUcmaVersion(MonitorUcmaVersion.restore(ucmaVersionStore.get()));
      }
      return builder;
    }

    private PbOptional<MonitorUcmaVersion> ucmaVersion = PbOptional.empty();

    private Builder() {
    }

    private Builder(final MonitorGetUcmaVersionResponseData source) {
      PbArguments.checkNotNull(source, "source");
      ucmaVersion = source.ucmaVersion;
    }

    public PbOptional<MonitorUcmaVersion> getUcmaVersion() {
      return ucmaVersion;
    }

    public Builder setUcmaVersion(final PbOptional<MonitorUcmaVersion> ucmaVersion) {
      PbArguments.checkNotNull(ucmaVersion, "ucmaVersion");
      this.ucmaVersion = ucmaVersion;
      return this;
    }

    public Builder setUcmaVersion(final MonitorUcmaVersion ucmaVersion) {
      return setUcmaVersion(PbOptional.of(ucmaVersion));
    }

    public MonitorGetUcmaVersionResponseData build() {
      return new MonitorGetUcmaVersionResponseData(this);
    }

    /**
     * Builds a throwaway instance on each call, and hashCode, equals and toString below do the
     * same. Their results therefore reflect the builder's current value and change after a setter.
     */
    public final PbStore store() {
      return build().store();
    }

    @Override
    public final int hashCode() {
      return build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof MonitorGetUcmaVersionResponseData.Builder)) {
        return false;
      }
      final MonitorGetUcmaVersionResponseData.Builder other = (MonitorGetUcmaVersionResponseData.Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public final String toString() {
      return build().toString();
    }

  }

}
