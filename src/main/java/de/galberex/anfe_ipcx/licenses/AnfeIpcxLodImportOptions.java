/*
 * Immutable value with four fields: a LOD key, an optional licensing device, an email address and
 * a company name. Instances come from the nested Builder. store() writes the fields as strings
 * under the addresses in Values. restore() reads them back through Builder.restore, which throws
 * PbRestorationException when the key, email or company name yields nothing. The hash is computed
 * lazily and cached in a field, and equals uses it as a fast negative check.
 */
package de.galberex.anfe_ipcx.licenses;

import de.galberex.lod.LodEmailAddress;
import de.galberex.lod.LodKey;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.lic.system.LicSystemId;

public class AnfeIpcxLodImportOptions {

  /**
   * Each constant holds the store address for one field. store() writes and Builder.restore reads
   * under the same address, so renaming a string here stops stores written under the old key from
   * restoring.
   */
  private static enum Values implements PbStoreField {

    LOD_KEY("lodKey"),

    LICENSING_DEVICE("licensingDevice"),

    EMAIL_ADDRESS("emailAddress"),

    COMPANY_NAME("companyName");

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

  private static final AnfeIpcxLodImportOptions DEFAULT_INSTANCE = new AnfeIpcxLodImportOptions(Builder.newInstance());

  public static AnfeIpcxLodImportOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any PbRestorationException from Builder.restore for a missing required field reaches the
   * caller unchanged.
   */
  public static AnfeIpcxLodImportOptions restore(PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  private final LodKey lodKey;

  /**
   * The only optional field; when it is empty, store() writes no entry for it.
   */
  private final PbOptional<LicSystemId> licensingDevice;

  private final LodEmailAddress emailAddress;

  private final String companyName;

  /**
   * Copies the builder's fields without checks. store(), hashCode() and equals() dereference
   * lodKey and emailAddress, so both must be set on the builder before build().
   */
  public AnfeIpcxLodImportOptions(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.lodKey = builder.lodKey;
    this.licensingDevice = builder.licensingDevice;
    this.emailAddress = builder.emailAddress;
    this.companyName = builder.companyName;
  }

  public LodKey getLodKey() {
    return lodKey;
  }

  public PbOptional<LicSystemId> getLicensingDevice() {
    return licensingDevice;
  }

  public LodEmailAddress getEmailAddress() {
    return emailAddress;
  }

  public String getCompanyName() {
    return companyName;
  }

  /**
   * Each value is written through toString(). An instance without a licensing device yields a
   * store with three values instead of four, and restoring that store leaves the device empty.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.LOD_KEY.getAddress(), lodKey.toString());

    if(licensingDevice.isPresent()) {
      storeBuilder.setValue(Values.LICENSING_DEVICE.getAddress(), licensingDevice.get().toString());
    }

    storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.toString());

    // Written even when empty, because restore only checks that the address is present.
    storeBuilder.setValue(Values.COMPANY_NAME.getAddress(), companyName);

    return storeBuilder.build();
  }

  /**
   * The returned builder starts with this instance's values; setting fields on it leaves this
   * instance unchanged, since its fields are final.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnfeIpcxLodImportOptions source) {
      return new Builder(source);
    }

    /**
     * Fields are read in the order key, device, email, company, and the first required one that
     * yields nothing throws. For example, a store lacking both key and email reports the key
     * address.
     */
    public static Builder restore(PbStore store) throws PbRestorationException {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // Any empty parse result for the key is reported as a missing address, with no separate
      // error for text that is present but yields no key.
      PbOptional<LodKey> lodKey = LodKey.fromString(store.getValue(Values.LOD_KEY.getAddress()));

      if(lodKey.isPresent()) {
        builder.setLodKey(lodKey.get());
      }
      else {
        throw PbRestorationException.newMissingAddressInstance(Values.LOD_KEY.getAddress());
      }

      // The device is optional, so an empty result just leaves the builder's default empty
      // optional.
      PbOptional<LicSystemId> licensingDevice =
          LicSystemId.fromString(store.getValue(Values.LICENSING_DEVICE.getAddress()));

      if(licensingDevice.isPresent()) {
        builder.setLicensingDevice(licensingDevice.get());
      }

      PbOptional<LodEmailAddress> emailAddress =
          LodEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));

      if(emailAddress.isPresent()) {
        builder.setEmailAddress(emailAddress.get());
      }
      else {
        throw PbRestorationException.newMissingAddressInstance(Values.EMAIL_ADDRESS.getAddress());
      }

      PbOptional<String> companyName = store.getValue(Values.COMPANY_NAME.getAddress());

      if(companyName.isPresent()) {
        builder.setCompanyName(companyName.get());
      }
      else {
        throw PbRestorationException.newMissingAddressInstance(Values.COMPANY_NAME.getAddress());
      }

      return builder;
    }

    private LodKey lodKey;

    private PbOptional<LicSystemId> licensingDevice = PbOptional.empty();

    private LodEmailAddress emailAddress;

    /**
     * Defaults to the empty string rather than null. Builder.restore either overwrites this or
     * throws.
     */
    private String companyName = "";

    private Builder() {
    }

    /**
     * Shares the source's field references; because the value's fields are final, later setter
     * calls only replace references held by the builder.
     */
    private Builder(AnfeIpcxLodImportOptions source) {
      PbArguments.checkNotNull(source, "source");

      this.lodKey = source.lodKey;
      this.licensingDevice = source.licensingDevice;
      this.emailAddress = source.emailAddress;
      this.companyName = source.companyName;
    }

  public LodKey getLodKey() {
    return lodKey;
  }

  public Builder setLodKey(LodKey lodKey) {
    PbArguments.checkNotNull(lodKey, "lodKey");

    this.lodKey = lodKey;
    return this;
  }

  public PbOptional<LicSystemId> getLicensingDevice() {
    return licensingDevice;
  }

  /**
   * Takes an optional, so passing PbOptional.empty() clears a device set earlier; the overload
   * below wraps a plain value.
   */
  public Builder setLicensingDevice(PbOptional<LicSystemId> licensingDevice) {
    PbArguments.checkNotNull(licensingDevice, "licensingDevice");

    this.licensingDevice = licensingDevice;
    return this;
  }

  public Builder setLicensingDevice(LicSystemId licensingDevice) {
    return setLicensingDevice(PbOptional.of(licensingDevice));
  }

  public LodEmailAddress getEmailAddress() {
    return emailAddress;
  }

  public Builder setEmailAddress(LodEmailAddress emailAddress) {
    PbArguments.checkNotNull(emailAddress, "emailAddress");

    this.emailAddress = emailAddress;
    return this;
  }

  public String getCompanyName() {
    return companyName;
  }

  public Builder setCompanyName(String companyName) {
    PbArguments.checkNotNull(companyName, "companyName");

    this.companyName = companyName;
    return this;
  }

    public AnfeIpcxLodImportOptions build() {
      return new AnfeIpcxLodImportOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

  /**
   * hashCode, equals and toString each build a fresh instance and delegate to it. The results
   * therefore follow the builder's current contents and change after any setter call.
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
   * Cache for hashCode(); 0 means not yet computed. If the real hash is 0, it is recomputed on
   * every call. The fields are final, so each recomputation gives the same value.
   */
  private int hash;

  @Override
  public int hashCode() {
    int h = hash;

    if(h == 0) {
      int result = 1;

      // Standard 31-multiplier mix starting from 1: result = 31 * (31 * (31 * (31 + h(lodKey)) +
      // h(device)) + h(email)) + h(company).
      result = 31 * result + lodKey.hashCode();
      result = 31 * result + licensingDevice.hashCode();
      result = 31 * result + emailAddress.hashCode();
      result = 31 * result + companyName.hashCode();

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

    if(!(obj instanceof AnfeIpcxLodImportOptions)) {
      return false;
    }

    AnfeIpcxLodImportOptions other = (AnfeIpcxLodImportOptions) obj;

    // Fast rejection that applies only when both caches are filled; a cache still at 0 falls
    // through to the field-by-field comparison.
    if((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }

    if(!lodKey.equals(other.lodKey)) {
      return false;
    }

    if(!licensingDevice.equals(other.licensingDevice)) {
      return false;
    }

    if(!emailAddress.equals(other.emailAddress)) {
      return false;
    }

    if(!companyName.equals(other.companyName)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders the stored form, so the text shows the same field keys that store() writes.
    return store().toString();
  }


}
