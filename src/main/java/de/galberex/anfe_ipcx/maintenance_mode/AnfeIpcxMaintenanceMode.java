/*
 * Value holding one optional flag, modeActive, which can be true, false or empty. store() writes
 * the flag only when it is present, and restore() reads it back through Builder.restore. Unlike
 * the LOD import options, restoring never throws: an absent flag just stays empty. Instances come
 * from the nested Builder, and the hash is cached lazily the same way as in the other value
 * classes.
 */
package de.galberex.anfe_ipcx.maintenance_mode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMaintenanceMode implements PbToStoreConvertible {

  private static enum Values implements PbStoreField {

    MODE_ACTIVE("modeActive");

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


  /**
   * Built from a fresh builder, so modeActive is empty and this instance stores as an empty store.
   */
  private static final AnfeIpcxMaintenanceMode DEFAULT_INSTANCE = new AnfeIpcxMaintenanceMode(Builder.newInstance());

  public static AnfeIpcxMaintenanceMode getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Declares no checked exception; an empty read leaves the flag empty instead of raising an
   * error.
   */
  public static AnfeIpcxMaintenanceMode restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Empty means the flag was not set or not found in the store, which is distinct from an explicit
   * false.
   */
  private final PbOptional<Boolean> modeActive;

  public AnfeIpcxMaintenanceMode(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.modeActive = builder.modeActive;
  }

  public PbOptional<Boolean> getModeActive() {
    return modeActive;
  }

  /**
   * storeOptions is not consulted, so the output is the same for every option set, including the
   * one toString() passes.
   */
  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if(modeActive.isPresent()) {
      storeBuilder.setValueBool(Values.MODE_ACTIVE.getAddress(), modeActive.get());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxMaintenanceMode source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // Read with the boolean getter, to match the setValueBool call in store().
      PbOptional<Boolean> modeActive = store.getValueBool(Values.MODE_ACTIVE.getAddress());

      if(modeActive.isPresent()) {
        builder.setModeActive(modeActive.get());
      }

      return builder;
    }

    private PbOptional<Boolean> modeActive = PbOptional.empty();

    private Builder() {
    }

    private Builder(AnfeIpcxMaintenanceMode source) {
      PbArguments.checkNotNull(source, "source");

      this.modeActive = source.modeActive;
    }

    public PbOptional<Boolean> getModeActive() {
      return modeActive;
    }

    /**
     * Accepts an optional so that a flag set earlier can be cleared with PbOptional.empty().
     */
    public Builder setModeActive(PbOptional<Boolean> modeActive) {
      PbArguments.checkNotNull(modeActive, "modeActive");

      this.modeActive = modeActive;
      return this;
    }

    public Builder setModeActive(Boolean modeActive) {
      return setModeActive(PbOptional.of(modeActive));
    }

    public AnfeIpcxMaintenanceMode build() {
      return new AnfeIpcxMaintenanceMode(this);
    }

    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

    /**
     * Builds a fresh instance on each call, so the value follows the builder's current flag and
     * changes after any setter call.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if(this == obj) {
        return true;
      }

      if(!(obj instanceof Builder)) {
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
   * Cache for hashCode(); 0 means not yet computed. The field is final, so a recomputation gives
   * the same value.
   */
  private int hash;

  @Override
  public int hashCode() {
    int h = hash;

    if(h == 0) {
      int result = 1;

      // With the single field, the result is 31 * 1 + modeActive.hashCode().
      result = 31 * result + modeActive.hashCode();

      h = result;

      hash = h;
    }

    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }

    if(!(obj instanceof AnfeIpcxMaintenanceMode)) {
      return false;
    }

    AnfeIpcxMaintenanceMode other = (AnfeIpcxMaintenanceMode) obj;

    // Rejects early only when both cached hashes are filled and differ.
    if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if(!modeActive.equals(other.modeActive)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Passes the options constant meant for string output; store() ignores options, so the text
    // matches the plain stored form.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

}
