/*
 * Holds five boolean flags as an immutable value that round-trips through a PbStore, with one
 * string address per flag in the Values enum. The nested Builder supplies defaults and setters,
 * restore() fills a builder from whatever addresses a store holds, and build() copies the builder
 * into a new instance. setGeneral on the builder overwrites all five flags, so individual setters
 * have to follow it to take effect.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AudioMediaSourceExpandedSections {

  /**
   * Built from a fresh builder, so only settings is true. isDefault checks against this instance
   * by value.
   */
  private static final AudioMediaSourceExpandedSections DEFAULT_INSTANCE =
      new AudioMediaSourceExpandedSections(Builder.newInstance());

  // ======================
  // == Static Creators ==
  // ======================

  public static AudioMediaSourceExpandedSections getDefaultInstance() {
    return AudioMediaSourceExpandedSections.DEFAULT_INSTANCE;
  }

  /**
   * Addresses absent from the store fall back to the builder defaults.
   */
  public static AudioMediaSourceExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  // ======================
  // == Private Fields ====
  // ======================

  private final Boolean general;
  private final Boolean object;
  private final Boolean settings;
  private final Boolean replication;
  private final Boolean unboundSettings;
  /**
   * Cached hash, computed on first use, where 0 stands for not yet computed.
   */
  private int hash;

  /**
   * Takes a snapshot of the builder's flags, so the builder can go on changing without affecting
   * this instance. The builder never holds null flags, so hashCode and equals can dereference them
   * without checks.
   */
  private AudioMediaSourceExpandedSections(AudioMediaSourceExpandedSections.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.general = builder.general;
    this.object = builder.object;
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
   * Compares by value. A builder after setGeneral(false) yields a non-default instance, because
   * that call also turns settings off, while the default has settings on.
   */
  public boolean isDefault() {
    return this.equals(AudioMediaSourceExpandedSections.DEFAULT_INSTANCE);
  }

  /**
   * Every flag is written, defaults included, so the store always contains all five addresses.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValueBool(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValueBool(Values.SETTINGS.getAddress(), this.settings);
    storeBuilder.setValueBool(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Combines the five Boolean hashes (1231 for true, 1237 for false) in declaration order. For
   * example, with general and object both false, the first two steps give 1268 and then 31 * 1268
   * + 1237 = 40545.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.general.hashCode();
      result = prime * result + this.object.hashCode();
      result = prime * result + this.settings.hashCode();
      result = prime * result + this.replication.hashCode();
      result = prime * result + this.unboundSettings.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AudioMediaSourceExpandedSections)) {
      return false;
    }
    AudioMediaSourceExpandedSections other = (AudioMediaSourceExpandedSections) obj;
    // Differing cached hashes prove inequality without comparing fields. The shortcut applies only
    // when both sides have already computed a non-zero hash.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.general.equals(other.general)) {
      return false;
    }

    if (!this.object.equals(other.object)) {
      return false;
    }
    if (!this.settings.equals(other.settings)) {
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

  @Override
  public String toString() {
    // The text is the store's rendering, so it names each flag by its address.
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

    public static Builder copyOf(AudioMediaSourceExpandedSections source) {
      return new Builder(source);
    }

    /**
     * Begins from the defaults and overrides only the flags present in the store.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // General has to be applied before the other flags, because setGeneral resets all five. The
      // specific values read afterwards then take precedence over it.
      final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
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
    private Boolean object;
    private Boolean settings;
    private Boolean replication;
    private Boolean unboundSettings;

    // ##### Constructors #####

    private Builder() {
      // These defaults feed newInstance, restore and the default instance, with settings the only
      // flag starting true.
      this.general = false;
      this.object = false;
      this.settings = true;
      this.replication = false;
      this.unboundSettings = false;
    }

    /**
     * A null source fails here.
     */
    private Builder(AudioMediaSourceExpandedSections source) {
      PbArguments.checkNotNull(source, "source");

      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    // ##### Getters and Setters #####

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Overwrites every flag with the given value. For example, setGeneral(false) on a fresh
     * builder also turns settings from true to false.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.settings = general;
      this.replication = general;
      this.unboundSettings = general;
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

    public Boolean getSettings() {
      return this.settings;
    }

    public Builder setSettings(Boolean settings) {
      PbArguments.checkNotNull(settings, "settings");
      this.settings = settings;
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

    public AudioMediaSourceExpandedSections build() {
      return new AudioMediaSourceExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    // ###### Object Methods #####

    @Override
    public int hashCode() {
      // A new instance is built on every call, so the value tracks the builder's current flags and
      // matches the equality used below.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof AudioMediaSourceExpandedSections.Builder)) {
        return false;
      }
      AudioMediaSourceExpandedSections.Builder other =
          (AudioMediaSourceExpandedSections.Builder) obj;
      // Builders are equal when the instances they would build are equal.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  /**
   * Each constant holds the PbStore key for one flag, and store and restore both go through these
   * addresses. A key written under a different string is not picked up on restore.
   */
  private static enum Values implements PbStoreField {

    GENERAL("general"), OBJECT("object"), SETTINGS("settings"), REPLICATION("replication"), UNBOUND_SETTINGS("unboundSettings");

    // ######## Fields ########

    private final PbStoreAddress address;

    // ###### Constructors #######

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      // The address is created once per constant and shared by all store and restore calls.
      this.address = PbStoreAddress.newInstance(address);
    }

    // ##### Getters #####

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
