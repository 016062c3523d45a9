/*
 * Holds six boolean flags as an immutable value that can be written to and read back from a
 * PbStore, with each flag under its own string address from the Values enum. Instances come only
 * from the nested Builder, which starts from fixed defaults and whose fields the value constructor
 * copies. store() writes every flag, and restore() reads back whichever addresses are present, so
 * a round trip reproduces the same flags. Setting general on a builder overwrites all six flags,
 * so any individual setters must be called after setGeneral to take effect.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AggregateDirectoryExpandedSections {

  /**
   * Built from a fresh builder, so it carries the builder defaults: test and settings true, the
   * other four false. isDefault compares against this instance by value.
   */
  private static final AggregateDirectoryExpandedSections DEFAULT_INSTANCE =
      new AggregateDirectoryExpandedSections(Builder.newInstance());

  // ======================
  // == Static Creators ==
  // ======================

  public static AggregateDirectoryExpandedSections getDefaultInstance() {
    return AggregateDirectoryExpandedSections.DEFAULT_INSTANCE;
  }

  /**
   * Addresses missing from the store keep their builder defaults.
   */
  public static AggregateDirectoryExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  // ======================
  // == Private Fields ====
  // ======================

  private final Boolean general;
  private final Boolean object;
  private final Boolean test;
  private final Boolean settings;
  private final Boolean replication;
  private final Boolean unboundSettings;
  /**
   * Lazily cached result of hashCode, where 0 means not yet computed. A hash that really computes
   * to 0 is recomputed on each call and gives the same value each time.
   */
  private int hash;

  /**
   * Later changes to the builder do not reach the built instance. No field is null here, because
   * the builder's constructors and setters accept only non-null values, and that lets hashCode and
   * equals call methods on the fields directly.
   */
  private AggregateDirectoryExpandedSections(AggregateDirectoryExpandedSections.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.general = builder.general;
    this.object = builder.object;
    this.test = builder.test;
    this.settings = builder.settings;
    this.replication = builder.replication;
    this.unboundSettings = builder.unboundSettings;
  }

  // ===================
  // == Getter Methods==
  // ===================

  public Boolean getGeneral() {
    return this.general;
  }

  public Boolean getObject() {
    return this.object;
  }

  public Boolean getTest() {
    return this.test;
  }

  public Boolean getSettings() {
    return this.settings;
  }

  public Boolean getReplication() {
    return this.replication;
  }

  public Boolean getUnboundSettings() {
    return this.unboundSettings;
  }

  /**
   * Compares by value, not identity. An instance with test and settings true and the rest false
   * counts as default, but one built after setGeneral(false) does not, because that call also
   * clears test and settings.
   */
  public boolean isDefault() {
    return this.equals(AggregateDirectoryExpandedSections.DEFAULT_INSTANCE);
  }

  /**
   * Writes all six flags, including ones still at their defaults, so the resulting store holds
   * every address.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValueBool(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValueBool(Values.TEST.getAddress(), this.test);
    storeBuilder.setValueBool(Values.SETTINGS.getAddress(), this.settings);
    storeBuilder.setValueBool(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Uses the usual 31-multiplier combination of Boolean hash codes, where true gives 1231 and
   * false gives 1237. For example, general false gives 31 * 1 + 1237 = 1268 after the first step.
   * The term order here (general, test, settings, object, and so on) differs from the field order
   * and fixes the resulting value.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.general.hashCode();
      result = prime * result + this.test.hashCode();
      result = prime * result + this.settings.hashCode();
      result = prime * result + this.object.hashCode();
      result = prime * result + this.replication.hashCode();
      result = prime * result + this.unboundSettings.hashCode();
      this.hash = result;
    }
    return result;
  }

  /**
   * If both hashes are already cached and differ, the objects cannot be equal, so the field checks
   * are skipped. A cached 0 means unknown and turns the shortcut off.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AggregateDirectoryExpandedSections)) {
      return false;
    }
    AggregateDirectoryExpandedSections other = (AggregateDirectoryExpandedSections) obj;
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.general.equals(other.general)) {
      return false;
    }

    if (!this.test.equals(other.test)) {
      return false;
    }
    if (!this.settings.equals(other.settings)) {
      return false;
    }
    if (!this.object.equals(other.object)) {
      return false;
    }
    if (!this.replication.equals(other.replication)) {
      return false;
    }
    if (!this.unboundSettings.equals(other.unboundSettings)) {
      return false;
    }

    return true;
  }

  /**
   * Delegates to the stored form, so the text shows every flag under its store address.
   */
  @Override
  public String toString() {
    return this.store().toString();
  }

  // =======================
  // == Builder Class ======
  // =======================

  public static final class Builder {

    // ##### Static Creators #####

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AggregateDirectoryExpandedSections source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and replaces only the flags whose address is present in the store.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // General is read and applied first because setGeneral overwrites every other flag, and the
      // individual flags read afterwards then replace those values. Applying general last would
      // wipe out every specific flag found in the store.
      final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      final PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
      if (test.isPresent()) {
        builder.setTest(test.get());
      }
      final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
      }
      final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
      if (unboundSettings.isPresent()) {
        builder.setUnboundSettings(unboundSettings.get());
      }

      return builder;
    }

    // ##### Private Fields #####

    private Boolean general;
    private Boolean test;
    private Boolean settings;
    private Boolean object;
    private Boolean replication;
    private Boolean unboundSettings;

    // ##### Constructors #####

    private Builder() {
      // These defaults are shared by newInstance, restore and the default instance.
      this.general = false;
      this.test = true;
      this.settings = true;
      this.object = false;
      this.replication = false;
      this.unboundSettings = false;
    }

    private Builder(AggregateDirectoryExpandedSections source) {
      PbArguments.checkNotNull(source, "source");

      this.general = source.general;
      this.test = source.test;
      this.settings = source.settings;
      this.object = source.object;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    // ##### Getters and Setters #####

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Sets all six flags, not only general. For example, on a fresh builder, setGeneral(true)
     * followed by setTest(false) leaves test false and the other five true.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.test = general;
      this.settings = general;
      this.object = general;
      this.replication = general;
      this.unboundSettings = general;
      return this;
    }

    public Boolean getTest() {
      return this.test;
    }

    public Builder setTest(Boolean test) {
      PbArguments.checkNotNull(test, "test");
      this.test = test;
      return this;
    }

    public Boolean getSettings() {
      return this.settings;
    }

    public Builder setSettings(Boolean settings) {
      PbArguments.checkNotNull(settings, "settings");
      this.settings = settings;
      return this;
    }

    public Boolean getObject() {
      return this.object;
    }

    public Builder setObject(Boolean object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public Boolean getReplication() {
      return this.replication;
    }

    public Builder setReplication(Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public Boolean getUnboundSettings() {
      return this.unboundSettings;
    }

    public Builder setUnboundSettings(Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");
      this.unboundSettings = unboundSettings;
      return this;
    }

    // ##### Build Methods #####

    public AggregateDirectoryExpandedSections build() {
      return new AggregateDirectoryExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    // ###### Object Methods #####

    @Override
    public int hashCode() {
      // Builds a throwaway instance on each call, so the builder caches nothing and the hash
      // always reflects its current flags, which keeps it consistent with equals.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof AggregateDirectoryExpandedSections.Builder)) {
        return false;
      }
      AggregateDirectoryExpandedSections.Builder other =
          (AggregateDirectoryExpandedSections.Builder) obj;
      // Two builders are equal when the instances they would build hold the same flags.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  /**
   * Maps each flag to the string key used for it in the PbStore, and both store and restore look
   * their addresses up here. If a string is changed, stores written with the old key no longer
   * supply that flag on restore.
   */
  private static enum Values implements PbStoreField {

    GENERAL("general"), TEST("test"), SETTINGS("settings"), OBJECT("object"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

    // ######## Fields ########

    private final PbStoreAddress address;

    // ###### Constructors #######

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // Each constant creates its address once, during enum initialization, and every store and
      // restore call reuses it.
      this.address = PbStoreAddress.newInstance(address);
    }

    // ##### Getters #####

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
