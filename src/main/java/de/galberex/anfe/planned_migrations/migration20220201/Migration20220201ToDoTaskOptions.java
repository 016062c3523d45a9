/*
 * Holds the options of a to-do task that names plain SIP route objects to update, and persists
 * them as a PbStore. store writes the options type and the name set under a fixed address, and
 * restore reads the set back from that address. restore fails with a missing-address exception
 * when that store is absent and does not check the stored type. Equality and the cached hash
 * depend only on the name set, and the required permissions are user-interface access plus
 * read-write configuration mode.
 */
package de.galberex.anfe.planned_migrations.migration20220201;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

public final class Migration20220201ToDoTaskOptions implements PermissionsToDoTaskOptions {

  // *************************************************************************************
  // * Static Attributes
  // *************************************************************************************

  private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
      .setUserInterface(AccessPrivilege.ACCESS)
      .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();

  // *************************************************************************************
  // * Members
  // *************************************************************************************
  private final CsObjectRecordNameSet sipRoutesPlainRoutesToUpdate;

  /**
   * Cached hash code, where 0 means not yet computed. A computed value of 0 is therefore
   * recomputed on every call.
   */
  private int hash;

  // *************************************************************************************
  // * Instantiation
  // *************************************************************************************

  public static Migration20220201ToDoTaskOptions newInstance(CsObjectRecordNameSet sipRoutesPlainRoutesToUpdate) {
    return new Migration20220201ToDoTaskOptions(sipRoutesPlainRoutesToUpdate);
  }

  public static Migration20220201ToDoTaskOptions restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    // Only the name set is read back. A store missing it is rejected, not restored with an empty
    // set.
    PbOptional<PbStore> sipRoutesPlainRoutesToUpdateStore = store.getStore(Stores.SIP_ROUTES_PLAIN_ROUTES_TO_UPDATE.getAddress());
    if (!sipRoutesPlainRoutesToUpdateStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.SIP_ROUTES_PLAIN_ROUTES_TO_UPDATE.getAddress());
    }

    return new Migration20220201ToDoTaskOptions(CsObjectRecordNameSet.restore(sipRoutesPlainRoutesToUpdateStore.get()));
  }

  // *************************************************************************************
  // * Constructors
  // *************************************************************************************

  private Migration20220201ToDoTaskOptions(CsObjectRecordNameSet sipRoutesPlainRoutesToUpdate) {
    this.sipRoutesPlainRoutesToUpdate = sipRoutesPlainRoutesToUpdate;
  }

  // *************************************************************************************
  // * Get
  // *************************************************************************************

  public CsObjectRecordNameSet getSipRoutesPlainRoutesToUpdate() {
    return this.sipRoutesPlainRoutesToUpdate;
  }

  @Override
  public final String getOptionsType() {
    // This string is written into the store by store() as the options type.
    return "MIGRATION_20220201";
  }

  @Override
  public boolean isImportant() {
    return false;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The type is written first and the name set is stored under its own address; restore reads
    // that same address.
    ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, getOptionsType());
    storeBuilder.setStore(Stores.SIP_ROUTES_PLAIN_ROUTES_TO_UPDATE.getAddress(), this.sipRoutesPlainRoutesToUpdate.store());

    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    // The result is 31 * 1 + the set's hash. For example a set hash of 5 gives 36, which is then
    // cached.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.sipRoutesPlainRoutesToUpdate.hashCode();

      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof Migration20220201ToDoTaskOptions)) {
      return false;
    }

    Migration20220201ToDoTaskOptions other = (Migration20220201ToDoTaskOptions) obj;

    // A quick mismatch is decided only when both hashes are already cached and differ. Otherwise
    // the sets are compared in full.
    if ((this.hash != 0 && other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if (!this.sipRoutesPlainRoutesToUpdate.equals(other.sipRoutesPlainRoutesToUpdate)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text is that of the persisted form, so it shows the options type and the name set.
    return store().toString();
  }

  @Override
  public Permissions getMinimumPermissions() {
    return MINIMUM_PERMISSIONS;
  }

  // *************************************************************************************
  // * Private Classes
  // *************************************************************************************

  private enum Stores implements PbStoreField {
    /**
     * The key under which the name set is stored and restored. Changing it would stop restore from
     * finding sets stored under the old key.
     */
    SIP_ROUTES_PLAIN_ROUTES_TO_UPDATE("sipRoutesPlainRoutesToUpdate");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
