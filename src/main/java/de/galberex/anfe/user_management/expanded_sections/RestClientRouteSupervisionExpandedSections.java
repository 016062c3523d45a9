/*
 * Holds six boolean flags as an immutable value, with a Builder for construction and conversion to
 * and from a PbStore. Values start from the Builder's defaults, where only settings is true;
 * build() freezes the current flags and newBuilder() reopens them for editing. store() and
 * restore() use the addresses in the Values enum as keys, and restore() goes through the Builder
 * setters. Among these, setGeneral writes all other flags, so it must run first. Equality and
 * hashing cover all six flags.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RestClientRouteSupervisionExpandedSections {

  /**
   * Shared instance with the Builder defaults; isDefault() compares against it by value.
   */
  public static RestClientRouteSupervisionExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any flag absent from the store keeps its Builder default; an empty store gives a value equal
   * to the default instance.
   */
  public static RestClientRouteSupervisionExpandedSections restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private static final RestClientRouteSupervisionExpandedSections DEFAULT_INSTANCE =
      new RestClientRouteSupervisionExpandedSections(Builder.newInstance());

  private final Boolean general;
  private final Boolean object;
  private final Boolean settings;
  private final Boolean test;
  private final Boolean replication;
  private final Boolean unboundSettings;

  /**
   * Zero marks the hash as not yet computed; a value whose real hash is zero is simply recomputed
   * on each call.
   */
  private int hash;

  private RestClientRouteSupervisionExpandedSections(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    general = builder.general;
    object = builder.object;
    settings = builder.settings;
    test = builder.test;
    replication = builder.replication;
    unboundSettings = builder.unboundSettings;
  }

  public Boolean getGeneral() {
    return general;
  }

  public Boolean getObject() {
    return object;
  }

  public Boolean getSettings() {
    return settings;
  }

  public Boolean getTest() {
    return test;
  }

  public Boolean getReplication() {
    return replication;
  }

  public Boolean getUnboundSettings() {
    return unboundSettings;
  }

  /**
   * Value comparison, so any instance with all default flags counts, not only the shared one.
   */
  public boolean isDefault() {
    return equals(DEFAULT_INSTANCE);
  }

  /**
   * All six flags are written, defaults included. That is what makes restore(store()) return an
   * equal value: setGeneral first overwrites the others, then each explicitly stored flag puts its
   * own value back. The last flag is unboxed and written with the boolean-specific setter; the
   * rest use setValue.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
    storeBuilder.setValue(Values.TEST.getAddress(), test);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Flags contribute 1231 (true) or 1237 (false) each, combined with the factor 31. Int overflow
    // wraps as usual in Java. The fields are never null, because the Builder rejects null and
    // starts from non-null defaults.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + settings.hashCode();
      result = prime * result + test.hashCode();
      result = prime * result + replication.hashCode();
      result = prime * result + unboundSettings.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RestClientRouteSupervisionExpandedSections)) {
      return false;
    }
    final RestClientRouteSupervisionExpandedSections other =
        (RestClientRouteSupervisionExpandedSections) obj;
    // Different cached hashes prove inequality without touching the fields; a zero on either side
    // means the hash is not cached and the full comparison runs.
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
    if (!test.equals(other.test)) {
      return false;
    }
    if (!replication.equals(other.replication)) {
      return false;
    }
    if (!unboundSettings.equals(other.unboundSettings)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders through store(), so the text shows every flag under its store key.
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final RestClientRouteSupervisionExpandedSections source) {
      return new Builder(source);
    }

    /**
     * General must be applied before the other flags, because setGeneral overwrites them all.
     * Example: a store with general=true and test=false yields test false and the other four true.
     * A store holding only general=false turns settings false as well, so the result is not the
     * default.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.GENERAL.getAddress());
        if (value.isPresent()) {
          builder.setGeneral(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.OBJECT.getAddress());
        if (value.isPresent()) {
          builder.setObject(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.SETTINGS.getAddress());
        if (value.isPresent()) {
          builder.setSettings(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.TEST.getAddress());
        if (value.isPresent()) {
          builder.setTest(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.REPLICATION.getAddress());
        if (value.isPresent()) {
          builder.setReplication(value.get());
        }
      }
      {
        final PbOptional<Boolean> value = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
        if (value.isPresent()) {
          builder.setUnboundSettings(value.get());
        }
      }
      return builder;
    }

    private Boolean general;
    private Boolean object;
    private Boolean settings;
    private Boolean test;
    private Boolean replication;
    private Boolean unboundSettings;

    /**
     * Defaults: settings is true, all other flags false.
     */
    private Builder() {
      general = false;
      object = false;
      settings = true;
      test = false;
      replication = false;
      unboundSettings = false;
    }

    private Builder(final RestClientRouteSupervisionExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      general = source.general;
      object = source.object;
      settings = source.settings;
      test = source.test;
      replication = source.replication;
      unboundSettings = source.unboundSettings;
    }

    public Boolean getGeneral() {
      return general;
    }

    /**
     * Copies the value into all five other flags, not just general. Set individual flags after
     * this call; earlier ones are lost.
     */
    public Builder setGeneral(final Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      object = general;
      test = general;
      settings = general;
      replication = general;
      unboundSettings = general;
      return this;
    }

    public Boolean getObject() {
      return object;
    }

    public Builder setObject(final Boolean object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public Boolean getSettings() {
      return settings;
    }

    public Builder setSettings(final Boolean settings) {
      PbArguments.checkNotNull(settings, "settings");
      this.settings = settings;
      return this;
    }

    public Boolean getTest() {
      return test;
    }

    public Builder setTest(final Boolean test) {
      PbArguments.checkNotNull(test, "test");
      this.test = test;
      return this;
    }

    public Boolean getReplication() {
      return replication;
    }

    public Builder setReplication(final Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public Boolean getUnboundSettings() {
      return unboundSettings;
    }

    public Builder setUnboundSettings(final Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");
      this.unboundSettings = unboundSettings;
      return this;
    }

    /**
     * Returns a new instance each time; later builder changes do not affect it.
     */
    public RestClientRouteSupervisionExpandedSections build() {
      return new RestClientRouteSupervisionExpandedSections(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Hashes a freshly built instance, so the result changes whenever a setter runs.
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
      // Builders compare equal when the values they would build are equal, not by identity.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Store keys for the six flags, shared by store() and restore(). After renaming a key, data
   * stored under the old name is no longer found and that flag falls back to its default.
   */
  private static enum Values implements PbStoreField {
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    TEST("test"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

    private final PbStoreAddress address;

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
