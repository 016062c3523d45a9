/*
 * Holds one user's associated-device table in a single final field and converts it to and from a
 * PbStore and a JSON object. Every way of making an instance goes through the nested Builder.
 * newInstance starts from the empty table and copyOf shares a built instance's table. restore and
 * fromJson read the table under the "associatedDevices" address before build() is called. store()
 * writes the table back under that same address, and the hash code is computed on first use and
 * cached in the instance.
 */
package de.galberex.xzwo.usrtprovisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.cs.module.UsrtprovisioningModule;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;
import de.galberex.xzwo.usrt.UsrtUserRecordApplicationName;

public final class UsrtprovisioningUser {

  /**
   * Application name made once, when the class loads, from the string form of
   * UsrtprovisioningModule's name.
   */
  public static final UsrtUserRecordApplicationName APPLICATION_NAME = UsrtUserRecordApplicationName
      .newInstance(UsrtprovisioningModule.NAME.toString());

  /**
   * Maps the one nested field to its store address; fromJson also uses the address's string form
   * as the JSON key, so both formats use the name "associatedDevices".
   */
  private static enum Stores implements PbStoreField {

    ASSOCIATED_DEVICES("associatedDevices");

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

  /**
   * Built from a fresh Builder, so it holds the empty table that the Builder's field initializer
   * supplies.
   */
  private static final UsrtprovisioningUser DEFAULT_INSTANCE = new UsrtprovisioningUser(Builder
      .newInstance());

  private final ProvisioningUserAssociatedDeviceTable userData;

  /**
   * Cached hash, where 0 means not yet computed; it cannot be final because hashCode() fills it on
   * first call, and a real hash of 0 is simply recomputed on each call.
   */
  private int hash;

  /**
   * Takes the builder's table reference as is; a later setUserData on that builder only replaces
   * the builder's own reference, so instances already built keep their table.
   */
  private UsrtprovisioningUser(Builder builder) {
    // no defensive copy
    PbArguments.checkNotNull(builder, "builder");
    userData = builder.userData;
  }

  public ProvisioningUserAssociatedDeviceTable getUserData() {
    return userData;
  }

  public static UsrtprovisioningUser getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Always writes the table, even the empty one, so every stored instance has an
   * "associatedDevices" entry; the options are passed on to the table's own store.
   */
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.ASSOCIATED_DEVICES.getAddress(),
        userData.store(storeOptions));
    return storeBuilder.build();
  }

  public static UsrtprovisioningUser fromJson(JsonObject jsonObject) {
    return Builder.fromJson(jsonObject).build();
  }

  public static UsrtprovisioningUser restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Example: if the table's hash is 5, the result is 31 * 1 + 5 = 36, which is kept in hash
      // for later calls.
      result = prime * result + userData.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UsrtprovisioningUser)) {
      return false;
    }
    UsrtprovisioningUser other = (UsrtprovisioningUser) obj;
    // Quick rejection, used only when both objects have already cached a hash and the two differ;
    // otherwise the tables decide.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!userData.equals(other.userData)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(UsrtprovisioningUser source) {
      // just copy reference of immutable objects
      return new Builder(source);
    }

    /**
     * The JSON value under "associatedDevices" is turned into a store through toStoreDeprecated
     * and restored from there; a missing key leaves the builder's empty table.
     */
    public static Builder fromJson(JsonObject jsonObject) {
      PbArguments.checkNotNull(jsonObject, "jsonObject");
      Builder builder = newInstance();
      PbOptional<JsonObject> userData = jsonObject
          .getObject(Stores.ASSOCIATED_DEVICES.getAddress().toString());
      if (userData.isPresent()) {
        builder.setUserData(ProvisioningUserAssociatedDeviceTable.restore(userData.get()
            .toStoreDeprecated()));
      }
      return builder;
    }

    /**
     * A missing "associatedDevices" entry leaves the empty table, so restoring an empty store
     * gives an instance whose table is the same empty table the default instance holds.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<PbStore> userDataStore = store.getStore(Stores.ASSOCIATED_DEVICES.getAddress());
      if (userDataStore.isPresent()) {
        builder.setUserData(ProvisioningUserAssociatedDeviceTable.restore(userDataStore.get()));
      }
      return builder;
    }

    /**
     * Starts as the empty table and setUserData rejects null, so neither this field nor a built
     * instance's table is ever null.
     */
    private ProvisioningUserAssociatedDeviceTable userData = ProvisioningUserAssociatedDeviceTable
        .getEmptyInstance();

    private Builder() {
    }

    private Builder(UsrtprovisioningUser source) {
      // no defensive copy
      PbArguments.checkNotNull(source, "source");
      userData = source.userData;
    }

    public ProvisioningUserAssociatedDeviceTable getUserData() {
      return userData;
    }

    public Builder setUserData(ProvisioningUserAssociatedDeviceTable userData) {
      PbArguments.checkNotNull(userData, "userData");
      this.userData = userData;
      return this;
    }

    public UsrtprovisioningUser build() {
      return new UsrtprovisioningUser(this);
    }

    /**
     * This method and the hashCode, equals and toString overrides below build a new instance on
     * every call, so the builder caches nothing and two builders are equal when the instances they
     * would build are equal.
     */
    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }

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

}
