/*
 * Holds eight immutable detail levels, one general and seven per area, and converts them to and
 * from a PbStore keyed by the addresses in Values. Instances come only from Builder: newInstance
 * starts every field at LOW, copyOf starts from an existing instance, and restore reads each
 * address from a store. Because setGeneral overwrites all seven other fields, restore applies
 * general first and the specific levels after it. The instance caches its hash lazily, and equals
 * uses that cache to reject mismatches early. Builder's equals, hashCode, toString and store all
 * work on a freshly built snapshot.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SfbUcmaNodeDetailLevels {

  /**
   * Built from a fresh Builder, so all eight levels are LOW; isDefault compares against this
   * instance by value.
   */
  private static final SfbUcmaNodeDetailLevels DEFAULT_INSTANCE =
      new SfbUcmaNodeDetailLevels(Builder.newInstance());

  public static SfbUcmaNodeDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Fields that the store lacks, or that fromString cannot turn into a level, keep the Builder
   * defaults described in Builder.restore.
   */
  public static SfbUcmaNodeDetailLevels restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel settings;
  private final DetailLevel activeDirectory;
  private final DetailLevel mwi;
  private final DetailLevel tapi;
  private final DetailLevel endpointRegistration;
  private final DetailLevel replication;
  /**
   * Lazily computed cache for hashCode; 0 means not yet computed, so a real result of 0 is
   * recomputed on every call.
   */
  private int hash;

  /**
   * Copies the builder's current values, so changing the builder later does not affect this
   * instance.
   */
  private SfbUcmaNodeDetailLevels(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    general = builder.general;
    object = builder.object;
    settings = builder.settings;
    activeDirectory = builder.activeDirectory;
    mwi = builder.mwi;
    tapi = builder.tapi;
    endpointRegistration = builder.endpointRegistration;
    replication = builder.replication;
  }

  public DetailLevel getGeneral() {
    return general;
  }

  public DetailLevel getObject() {
    return object;
  }

  public DetailLevel getSettings() {
    return settings;
  }

  public DetailLevel getActiveDirectory() {
    return activeDirectory;
  }

  public DetailLevel getMwi() {
    return mwi;
  }

  public DetailLevel getTapi() {
    return tapi;
  }

  public DetailLevel getEndpointRegistration() {
    return endpointRegistration;
  }

  public DetailLevel getReplication() {
    return replication;
  }

  /**
   * Compares by value, so a restored or newly built instance whose eight fields are all LOW also
   * counts as default.
   */
  public boolean isDefault() {
    return equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes all eight levels, including LOW ones, under the same addresses that Builder.restore
   * reads.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.GENERAL.getAddress(), general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
    storeBuilder.setValue(Values.ACTIVE_DIRECTORY.getAddress(), activeDirectory);
    storeBuilder.setValue(Values.MWI.getAddress(), mwi);
    storeBuilder.setValue(Values.TAPI.getAddress(), tapi);
    storeBuilder.setValue(Values.ENDPOINT_REGISTRATION.getAddress(), endpointRegistration);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Combines the eight field hashes with the usual multiply-by-31 fold, starting from 1, in
    // field order, and stores the result for later calls. All fields are final and set from a
    // Builder that rejects nulls, so none of the hashCode calls can meet null.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + settings.hashCode();
      result = prime * result + activeDirectory.hashCode();
      result = prime * result + mwi.hashCode();
      result = prime * result + tapi.hashCode();
      result = prime * result + endpointRegistration.hashCode();
      result = prime * result + replication.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof SfbUcmaNodeDetailLevels)) {
      return false;
    }

    final SfbUcmaNodeDetailLevels other = (SfbUcmaNodeDetailLevels) obj;

    // Takes this shortcut only when both hashes are already cached; since the hash derives only
    // from the fields, different hashes mean some field differs. Equal hashes still fall through
    // to the field-by-field checks.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }

    if (!general.equals(other.general)) {
      return false;
    }

    if (!object.equals(other.object)) {
      return false;
    }

    if (!settings.equals(other.settings)) {
      return false;
    }

    if (!activeDirectory.equals(other.activeDirectory)) {
      return false;
    }

    if (!mwi.equals(other.mwi)) {
      return false;
    }

    if (!tapi.equals(other.tapi)) {
      return false;
    }

    if (!endpointRegistration.equals(other.endpointRegistration)) {
      return false;
    }

    if (!replication.equals(other.replication)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text form is that of the store, so it shows every address with its level.
    return store().toString();
  }

  public static final class Builder {

    /**
     * Every field starts at LOW.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * The copy is independent of source; later setters change only the builder.
     */
    public static Builder copyOf(final SfbUcmaNodeDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Starts from LOW defaults, then applies general before the others, because setGeneral copies
     * its value into every other field. For example, if the store holds some level X for general
     * and LOW for tapi, the result has tapi at LOW and the other six areas at X. Any address whose
     * value does not yield a present level leaves the field unchanged.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      final PbOptional<DetailLevel> general =
          DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }

      final PbOptional<DetailLevel> object =
          DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
      if (object.isPresent()) {
        builder.setObject(object.get());
      }

      final PbOptional<DetailLevel> settings =
          DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
      }

      final PbOptional<DetailLevel> activeDirectory =
          DetailLevel.fromString(store.getValue(Values.ACTIVE_DIRECTORY.getAddress()));
      if (activeDirectory.isPresent()) {
        builder.setActiveDirectory(activeDirectory.get());
      }

      final PbOptional<DetailLevel> mwi =
          DetailLevel.fromString(store.getValue(Values.MWI.getAddress()));
      if (mwi.isPresent()) {
        builder.setMwi(mwi.get());
      }

      final PbOptional<DetailLevel> tapi =
          DetailLevel.fromString(store.getValue(Values.TAPI.getAddress()));
      if (tapi.isPresent()) {
        builder.setTapi(tapi.get());
      }

      final PbOptional<DetailLevel> endpointRegistration =
          DetailLevel.fromString(store.getValue(Values.ENDPOINT_REGISTRATION.getAddress()));
      if (endpointRegistration.isPresent()) {
        builder.setEndpointRegistration(endpointRegistration.get());
      }

      final PbOptional<DetailLevel> replication =
          DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }

      return builder;
    }

    private DetailLevel general;
    private DetailLevel object;
    private DetailLevel settings;
    private DetailLevel activeDirectory;
    private DetailLevel mwi;
    private DetailLevel tapi;
    private DetailLevel endpointRegistration;
    private DetailLevel replication;

    /**
     * LOW is the starting level for every area; getDefaultInstance depends on this.
     */
    private Builder() {
      general = DetailLevel.LOW;
      object = DetailLevel.LOW;
      settings = DetailLevel.LOW;
      activeDirectory = DetailLevel.LOW;
      mwi = DetailLevel.LOW;
      tapi = DetailLevel.LOW;
      endpointRegistration = DetailLevel.LOW;
      replication = DetailLevel.LOW;
    }

    /**
     * Rejects a null source before reading any of its fields.
     */
    private Builder(final SfbUcmaNodeDetailLevels source) {
      PbArguments.checkNotNull(source, "source");
      general = source.general;
      object = source.object;
      settings = source.settings;
      activeDirectory = source.activeDirectory;
      mwi = source.mwi;
      tapi = source.tapi;
      endpointRegistration = source.endpointRegistration;
      replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return general;
    }

    /**
     * Sets general and also overwrites all seven specific levels with it, so call it before any
     * specific setter; calling it afterwards discards their values.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      object = general;
      settings = general;
      activeDirectory = general;
      mwi = general;
      tapi = general;
      endpointRegistration = general;
      replication = general;
      return this;
    }

    public DetailLevel getObject() {
      return object;
    }

    /**
     * Each specific setter changes only its own field and rejects null, so the built instance
     * never holds a null level.
     */
    public Builder setObject(final DetailLevel object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public DetailLevel getSettings() {
      return settings;
    }

    public Builder setSettings(final DetailLevel settings) {
      PbArguments.checkNotNull(settings, "settings");
      this.settings = settings;
      return this;
    }

    public DetailLevel getActiveDirectory() {
      return activeDirectory;
    }

    public Builder setActiveDirectory(final DetailLevel activeDirectory) {
      PbArguments.checkNotNull(activeDirectory, "activeDirectory");
      this.activeDirectory = activeDirectory;
      return this;
    }

    public DetailLevel getMwi() {
      return mwi;
    }

    public Builder setMwi(final DetailLevel mwi) {
      PbArguments.checkNotNull(mwi, "mwi");
      this.mwi = mwi;
      return this;
    }

    public DetailLevel getTapi() {
      return tapi;
    }

    public Builder setTapi(final DetailLevel tapi) {
      PbArguments.checkNotNull(tapi, "tapi");
      this.tapi = tapi;
      return this;
    }

    public DetailLevel getEndpointRegistration() {
      return endpointRegistration;
    }

    public Builder setEndpointRegistration(final DetailLevel endpointRegistration) {
      PbArguments.checkNotNull(endpointRegistration, "endpointRegistration");
      this.endpointRegistration = endpointRegistration;
      return this;
    }

    public DetailLevel getReplication() {
      return replication;
    }

    public Builder setReplication(final DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    /**
     * Each call makes a new immutable snapshot, so the builder can be changed and built again.
     */
    public SfbUcmaNodeDetailLevels build() {
      return new SfbUcmaNodeDetailLevels(this);
    }

    /**
     * Goes through build, so the stored values are exactly what build would produce now.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a new instance on every call, so the result follows the builder's current fields
      // and changes after any setter.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;

      // Two builders are equal when their current fields would build equal instances, regardless
      // of how those values were set.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Maps each field to the store address that store writes and restore reads. Changing one of
   * these strings changes that key, so stores written under the old key would no longer restore
   * that field.
   */
  private enum Values implements PbStoreField {

    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    ACTIVE_DIRECTORY("activeDirectory"),
    MWI("mwi"),
    TAPI("tapi"),
    ENDPOINT_REGISTRATION("endpointRegistration"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    /**
     * Each constant creates its address once, when the enum is initialised, and getAddress returns
     * that same object.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
