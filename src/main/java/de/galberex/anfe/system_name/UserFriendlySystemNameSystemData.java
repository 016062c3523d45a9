/*
 * Immutable pairing of a system identifier with its UserFriendlySystemName that writes itself to a
 * PbStore and restores itself from one. The identifier goes under the "systemIdentifier" value and
 * the name under the nested "data" store, and restore reads back the same layout. Equality covers
 * both fields and uses a lazily cached hash.
 */
package de.galberex.anfe.system_name;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UserFriendlySystemNameSystemData {

  public static UserFriendlySystemNameSystemData newInstance(final PbIdentifier systemIdentifier,
      final UserFriendlySystemName data) {
    return new UserFriendlySystemNameSystemData(systemIdentifier, data);
  }

  /**
   * Both parts are required. An empty result from PbIdentifier.fromString or a missing data store
   * raises a missing-address exception, and failures from UserFriendlySystemName.restore propagate
   * unchanged.
   */
  public static UserFriendlySystemNameSystemData restore(final PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

    final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER
        .getAddress()));
    if (systemIdentifier.isPresent() == false) {
      throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
    }

    final PbOptional<PbStore> dataStore = store.getStore(Stores.DATA.getAddress());
    if (dataStore.isPresent() == false) {
      throw PbRestorationException.newMissingAddressInstance(Stores.DATA.getAddress());
    }

    return newInstance(systemIdentifier.get(), UserFriendlySystemName.restore(dataStore.get()));
  }

  private final PbIdentifier systemIdentifier;
  private final UserFriendlySystemName data;
  /**
   * Zero means not yet computed, so an object whose real hash is 0 recomputes it on every call.
   * Concurrent callers only compute the same value again.
   */
  private int hash;

  private UserFriendlySystemNameSystemData(final PbIdentifier systemIdentifier, final UserFriendlySystemName data) {
    PbArguments.checkNotNull(systemIdentifier, "systemIdentifier"); //$NON-NLS-1$
    PbArguments.checkNotNull(data, "data"); //$NON-NLS-1$
    this.systemIdentifier = systemIdentifier;
    this.data = data;
  }

  public PbIdentifier getSystemIdentifier() {
    return this.systemIdentifier;
  }

  public UserFriendlySystemName getData() {
    return this.data;
  }

  /**
   * Writes the same two addresses that restore reads, so store and restore round-trip.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);
    storeBuilder.setStore(Stores.DATA.getAddress(), this.data.store());
    return storeBuilder.build();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      // With an identifier hash a and a data hash b the result is 31*(31*1+a)+b = 961+31a+b in
      // wrapping int arithmetic; a=2 and b=3 give 1026.
      final int prime = 31;
      result = 1;
      result = (prime * result) + this.systemIdentifier.hashCode();
      result = (prime * result) + this.data.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj instanceof UserFriendlySystemNameSystemData) == false) {
      return false;
    }
    final UserFriendlySystemNameSystemData other = (UserFriendlySystemNameSystemData) obj;
    // This shortcut applies only when both hashes are already cached; two different cached hashes
    // prove the objects unequal without comparing the fields.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (this.systemIdentifier.equals(other.systemIdentifier) == false) {
      return false;
    }
    if (this.data.equals(other.data) == false) {
      return false;
    }
    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Builds a new store on every call, so the text matches the stored form.
    return store().toString();
  }

  /**
   * Plain-value addresses; nested stores use Stores below.
   */
  private enum Values implements PbStoreField {
    SYSTEM_IDENTIFIER("systemIdentifier"); //$NON-NLS-1$

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  private enum Stores implements PbStoreField {
    DATA("data"); //$NON-NLS-1$

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
