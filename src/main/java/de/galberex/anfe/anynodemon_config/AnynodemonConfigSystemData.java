/*
 * Pairs a system identifier with an AnynodemonConfig and converts the pair to and from a PbStore.
 * store writes the identifier as a value under "systemIdentifier" and the config as a nested store
 * under "data", and restore reads back from the same two addresses, so both methods depend on the
 * address constants in the Values and Stores enums. The fields are final and never reassigned;
 * only the lazily cached hash code changes, and equals also uses it as a shortcut.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class AnynodemonConfigSystemData {

  public static AnynodemonConfigSystemData newInstance(PbIdentifier systemIdentifier, AnynodemonConfig data) {
    return new AnynodemonConfigSystemData(systemIdentifier, data);
  }

  /**
   * Rebuilds an instance from a store written by store. Both the identifier value and the nested
   * data store are required: when fromString yields no identifier, or the data store is absent, a
   * PbRestorationException naming the missing address is thrown.
   */
  public static AnynodemonConfigSystemData restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
        .getAddress()));
    if (!systemIdentifier.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
    }
    PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
    if (!dataStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
    }
    // The data store is handed to AnynodemonConfig.restore and the result goes through
    // newInstance, so the constructor's null checks apply to restored objects too.
    return newInstance(systemIdentifier.get(), AnynodemonConfig.restore(dataStore.get()));
  }

  ////////////////////////////////////////////////////////////////////////////

  private final PbIdentifier                  systemIdentifier;
  private final AnynodemonConfig              data;

  /**
   * Cached hash code; 0 means not yet computed, so a field combination whose hash really is 0 is
   * recomputed on every call.
   */
  private int                                 hash;

  private AnynodemonConfigSystemData(PbIdentifier systemIdentifier, AnynodemonConfig data) {
    PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
    PbArguments.checkNotNull(data, "data");
    this.systemIdentifier = systemIdentifier;
    this.data = data;
  }

  public PbIdentifier getSystemIdentifier() {
    return systemIdentifier;
  }
  public AnynodemonConfig getData() {
    return data;
  }

  /**
   * Both flags are passed unchanged to the config's own store; the identifier is written whatever
   * the flags are.
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
    storeBuilder.setStore(Stores.DATA.getAddress(), data.store(includeDefaults, includePrivateData));
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + systemIdentifier.hashCode();
      result = prime * result + data.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnynodemonConfigSystemData)) {
      return false;
    }
    AnynodemonConfigSystemData other = (AnynodemonConfigSystemData) obj;
    // Cached hashes are compared only when both objects have already computed theirs. Differing
    // values prove inequality, while equal values still fall through to the field comparison.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!systemIdentifier.equals(other.systemIdentifier)) {
      return false;
    }
    if (!data.equals(other.data)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Passes false for both store flags, so the printed form follows the persisted layout without
    // the optional parts.
    return store(false, false).toString();
  }

  ////////////////////////////////////////////////////////////////////////////

  private enum Values implements PbStoreField {
    SYSTEM_IDENTIFIER("systemIdentifier"),
    ;
    private final PbStoreAddress address;
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private enum Stores implements PbStoreField {
    /**
     * Nested-store addresses are kept apart from plain values, matching setStore/getStore here
     * against setValue/getValue in Values.
     */
    DATA("data"),
    ;
    private final PbStoreAddress address;
    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }
    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

}
