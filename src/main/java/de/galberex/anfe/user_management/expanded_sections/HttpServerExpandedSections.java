/*
 * Represents which of six sections are expanded, general, object, settings, staticFiles,
 * replication and unboundSettings, as an immutable value built only through its nested Builder.
 * Builder defaults leave only settings true. Builder.restore reads a PbStore into a builder, and
 * store writes all six flags back under the addresses in Values. newBuilder copies an instance for
 * modification. Equality and hashing use all six flags, and the Builder delegates both to a
 * freshly built instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class HttpServerExpandedSections {

  /**
   * Comes from an untouched Builder, so settings is true and every other flag is false; isDefault
   * compares by value against it.
   */
  private static final HttpServerExpandedSections DEFAULT_INSTANCE = new HttpServerExpandedSections(Builder.newInstance());

  public static HttpServerExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Missing store entries keep their Builder defaults, so an empty store restores to an instance
   * equal to the default one.
   */
  public static HttpServerExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final Boolean general;
  private final Boolean object;
  private final Boolean settings;
  private final Boolean staticFiles;
  private final Boolean replication;
  private final Boolean unboundSettings;
  /**
   * Lazily cached hashCode, where 0 stands for not yet computed; because every flag field is
   * final, the cached value stays valid.
   */
  private int hash;

  private HttpServerExpandedSections(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.settings = builder.settings;
    this.staticFiles = builder.staticFiles;
    this.replication = builder.replication;
    this.unboundSettings = builder.unboundSettings;
  }

  public Boolean getGeneral() {
    return this.general;
  }

  public Boolean getObject() {
    return this.object;
  }

  public Boolean getSettings() {
    return this.settings;
  }

  public Boolean getStaticFiles() {
    return this.staticFiles;
  }

  public Boolean getReplication() {
    return this.replication;
  }

  public Boolean getUnboundSettings() {
    return this.unboundSettings;
  }

  /**
   * True only for settings true with all other flags false; any other combination, including all
   * true, is not default.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes all six flags, default or not, under their Values addresses.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
    storeBuilder.setValue(Values.STATIC_FILES.getAddress(), this.staticFiles);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Computes and caches the hash once, folding the flags in the same order that equals checks
    // them. Boolean.hashCode contributes 1231 for true and 1237 for false.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Dereferencing without a null check relies on the Builder: its defaults are non-null and
      // each setter rejects null.
      result = (prime * result) + this.general.hashCode();
      result = (prime * result) + this.object.hashCode();
      result = (prime * result) + this.settings.hashCode();
      result = (prime * result) + this.staticFiles.hashCode();
      result = (prime * result) + this.replication.hashCode();
      result = (prime * result) + this.unboundSettings.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof HttpServerExpandedSections)) {
      return false;
    }

    final HttpServerExpandedSections other = (HttpServerExpandedSections) obj;
    // Differing hashes that are both already computed prove inequality without comparing fields; a
    // hash still at 0 disables the shortcut.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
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

    if (!this.staticFiles.equals(other.staticFiles)) {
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
    // Text form delegates to the store form, so it lists each address with its value.
    return this.store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(HttpServerExpandedSections source) {
      return new Builder(source);
    }

    /**
     * general must be applied first because setGeneral overwrites every other flag, and the
     * specific values read afterwards override it. For example, a store holding only general=false
     * turns settings false as well, so the result differs from the default, where settings is
     * true. A store with general=true and staticFiles=false yields every flag true except
     * staticFiles.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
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
      final PbOptional<Boolean> staticFiles = store.getValueBool(Values.STATIC_FILES.getAddress());
      if (staticFiles.isPresent()) {
        builder.setStaticFiles(staticFiles.get());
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

    /**
     * Starting values for a fresh builder and therefore for the default instance; settings is the
     * only flag that starts true.
     */
    private Boolean general = false;
    private Boolean object = false;
    private Boolean settings = true;
    private Boolean staticFiles = false;
    private Boolean replication = false;
    private Boolean unboundSettings = false;

    private Builder() {
    }

    /**
     * Copies every flag from an existing instance so newBuilder can change some flags and keep the
     * rest.
     */
    private Builder(HttpServerExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.staticFiles = source.staticFiles;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Works as a master switch, copying the value into general and all five other flags. It
     * overwrites settings too, so the true default of settings is lost once this is called with
     * false.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.settings = general;
      this.staticFiles = general;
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

    public Boolean getStaticFiles() {
      return this.staticFiles;
    }

    public Builder setStaticFiles(Boolean staticFiles) {
      PbArguments.checkNotNull(staticFiles, "staticFiles");
      this.staticFiles = staticFiles;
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

    /**
     * Returns a new independent instance on every call; the builder can keep being changed and
     * built again.
     */
    public HttpServerExpandedSections build() {
      return new HttpServerExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    /**
     * Builds a new instance on each call, so the hash follows the builder's current values and
     * changes after any setter runs.
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Links each flag to a PbStoreAddress created once from its name string; store and
   * Builder.restore both go through these constants, so written and read keys match.
   */
  private enum Values implements PbStoreField {

    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    STATIC_FILES("staticFiles"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

}
