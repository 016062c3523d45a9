package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Represents a store sub-tree containing all expanded sections object fields.
 * 
 */
public class XcapiControllerExpandedSections {
  /**
   * Built from the builder's field defaults, so the default is all sections collapsed except
   * "settings". Changing a builder default changes what isDefault() accepts.
   */
  private static final XcapiControllerExpandedSections DEFAULT_INSTANCE = new XcapiControllerExpandedSections(
      Builder.newInstance());

  /**
   * An immutable default instance of this {@link XcapiControllerExpandedSections}.
   * 
   * @return a default instance of {@link XcapiControllerExpandedSections}, never
   *         <code>null</code>.
   */
  public static XcapiControllerExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores a {@link XcapiControllerExpandedSections} instance from the specified
   * {@link Store} instance.
   * 
   * @param store
   *          the {@link Store} instance to restore from.
   * @return a {@link XcapiControllerExpandedSections} instance, never <code>null</code>.
   * @throws IllegalArgumentException
   *           if <code>store</code> is <code>null</code>.
   */
  public static XcapiControllerExpandedSections restore(final PbStore store) {
    // Keys missing from the store keep the builder defaults, so an empty store restores an
    // instance equal to the default one.
    return Builder.restore(store).build();
  }

  /**
   * Store keys for each section. Renaming a key makes values already stored under the old name
   * restore as defaults.
   */
  private enum Values implements PbStoreField {
    GENERAL("general"), 
    OBJECT("object"), 
    SETTINGS("settings"), 
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");

    private final PbStoreAddress address;

    private Values(String name) {
      PbArguments.checkNotNull(name, "address");
      address = PbStoreAddress.newInstance(name);
    }

    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  private final Boolean general;
  private final Boolean object;
  private final Boolean settings;
  private final Boolean replication;
  private final Boolean unboundSettings;

  /**
   * Lazily cached hashCode. Zero means "not computed yet", so an instance whose real hash is 0
   * recomputes it on every call.
   */
  private int hash;

  private XcapiControllerExpandedSections(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    general = builder.general;
    object = builder.object;
    settings = builder.settings;
    replication = builder.replication;
    unboundSettings = builder.unboundSettings;
  }

  /**
   * Returns "general" property.
   * 
   * @return "general" property, never <code>null</code>.
   */
  public Boolean getGeneral() {
    return general;
  }

  /**
   * Returns "object" property.
   * 
   * @return "object" property, never <code>null</code>.
   */
  public Boolean getObject() {
    return object;
  }

  /**
   * Returns "settings" property.
   * 
   * @return "settings" property, never <code>null</code>.
   */
  public Boolean getSettings() {
    return settings;
  }

  /**
   * Returns "replication" property.
   * 
   * @return "replication" property, never <code>null</code>.
   */
  public Boolean getReplication() {
    return replication;
  }
  
  public Boolean getUnboundSettings() {
    return unboundSettings;
  }
  /**
   * Indicates whether this {@link XcapiControllerExpandedSections} is default.
   * 
   * @return <code>true</code> if this {@link XcapiControllerExpandedSections} is
   *         default, otherwise <code>false</code>.
   * @see #getDefaultInstance()
   */
  public boolean isDefault() {
    // A value comparison, not identity. Any instance with the same five flags counts as default.
    return equals(DEFAULT_INSTANCE);
  }

  /**
   * Returns a {@link Store} representation of this
   * {@link XcapiControllerExpandedSections}.
   * 
   * @return a {@link Store} representation, never <code>null</code>.
   * 
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

    return storeBuilder.build();
  }

  /**
   * Returns a new {@link Builder} instance.
   * 
   * @return a new {@link Builder} instance, never <code>null</code>.
   */
  public Builder newBuilder() {
    // The returned builder starts from this instance's flags. Changing it never alters this
    // instance, because all fields are final.
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;

    // The race is benign because every thread computes the same value from final fields.
    if (result == 0) {
      // Example for the default flags (false, false, true, false, false), with true hashing to
      // 1231 and false to 1237: 1268, 40545, 1258126, 39003143, then 1209098670.
      final int prime = 31;
      result = 1;

      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + settings.hashCode();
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
    } else if (!(obj instanceof XcapiControllerExpandedSections)) {
      return false;
    }

    final XcapiControllerExpandedSections other = (XcapiControllerExpandedSections) obj;

    // Shortcut that applies only when both hashes are already cached. Equal flags always give
    // equal hashes, so this never rejects equal instances.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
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
    return store().toString();
  }

  /**
   * A builder of {@link XcapiControllerExpandedSections} instances.
   * <p>
   * <b>Not thread safe.</b>
   */
  public static final class Builder {
    /**
     * Returns a new {@link Builder} instance.
     * 
     * @return a new {@link Builder} instance, never <code>null</code>.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new {@link Builder} instance based on the specified source
     * {@link XcapiControllerExpandedSections} instance.
     * 
     * @param source
     *          the {@link XcapiControllerExpandedSections} to use as a source for new
     *          {@link Builder}.
     * @return a {@link Builder} instance, never <code>null</code>.
     * @throws IllegalArgumentException
     *           if <code>source</code> is <code>null</code>.
     */
    public static Builder copyOf(final XcapiControllerExpandedSections source) {

      return new Builder(source);
    }

    /**
     * Restores a {@link Builder} instance from the specified {@link Store}
     * instance.
     * 
     * @param store
     *          the {@link Store} instance to restore from.
     * @return a {@link Builder} instance, never <code>null</code>.
     * @throws IllegalArgumentException
     *           if <code>store</code> is <code>null</code>.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      // "general" is read first on purpose, because setGeneral overwrites every other flag. The
      // specific keys read afterwards then override it. For example, stored general=false with
      // settings=true restores as all false except settings.
      PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      
      PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      
      PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
      }
      
      PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      
      PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
      if (unboundSettings.isPresent()) {
        builder.setUnboundSettings(unboundSettings.get());
      }
      
      return builder;
    }

    /**
     * These initial values define the default instance and the value of any key absent during
     * restore.
     */
    private Boolean general = false;
    private Boolean object = false;
    private Boolean settings = true; // settings is the only expanded section per default
    private Boolean replication = false;
    private Boolean unboundSettings = false;


    /*
     * Default constructor.
     */
    private Builder() {
      // use newInstance instead
    }

    private Builder(final XcapiControllerExpandedSections source) {
      PbArguments.checkNotNull(source, "source");

      general = source.general;
      object = source.object;
      settings = source.settings;
      replication = source.replication;
      unboundSettings = source.unboundSettings;
    }

    /**
     * Returns "general" property.
     * 
     * @return "general" property, never <code>null</code>.
     */
    public Boolean getGeneral() {
      return general;
    }

    /**
     * Sets "general" property.
     * <p>
     * Sets all other expanded sections fields as well with general setting
     * 
     * @param general
     *          the new "general" property value.
     * @return this builder.
     * @throws IllegalArgumentException
     *           if <code>general</code> is <code>null</code>.
     */
    public Builder setGeneral(final Boolean general) {
      // Setting "general" cascades to all five flags, so call it before the individual setters. A
      // later setGeneral discards earlier individual choices.
      PbArguments.checkNotNull(general, "general");

      this.general = general;
      object = general;
      settings = general;
      replication = general;
      unboundSettings = general;
      return this;
    }

    /**
     * Returns "object" property.
     * 
     * @return "object" property, never <code>null</code>.
     */
    public Boolean getObject() {
      return object;
    }

    /**
     * Sets "object" property.
     * 
     * @param object
     *          the new "object" property value.
     * @return this builder.
     * @throws IllegalArgumentException
     *           if <code>object</code> is <code>null</code>.
     */
    public Builder setObject(final Boolean object) {
      PbArguments.checkNotNull(object, "object");

      this.object = object;
      return this;
    }

    /**
     * Returns "settings" property.
     * 
     * @return "settings" property, never <code>null</code>.
     */
    public Boolean getSettings() {
      return settings;
    }

    /**
     * Sets "settings" property.
     * 
     * @param settings
     *          the new "settings" property value.
     * @return this builder.
     * @throws IllegalArgumentException
     *           if <code>settings</code> is <code>null</code>.
     */
    public Builder setSettings(final Boolean settings) {
      PbArguments.checkNotNull(settings, "settings");

      this.settings = settings;
      return this;
    }

    /**
     * Returns "replication" property.
     * 
     * @return "replication" property, never <code>null</code>.
     */
    public Boolean getReplication() {
      return replication;
    }

    /**
     * Sets "replication" property.
     * 
     * @param replication
     *          the new "replication" property value.
     * @return this builder.
     * @throws IllegalArgumentException
     *           if <code>replication</code> is <code>null</code>.
     */
    public Builder setReplication(final Boolean replication) {
      PbArguments.checkNotNull(replication, "replication");

      this.replication = replication;
      return this;
    }
    
    /**
     * Returns "unboundSettings" property.
     * 
     * @return "unboundSettings" property, never <code>null</code>.
     */
    public Boolean getUnboundSettings() {
      return unboundSettings;
    }

    /**
     * Sets "unboundSettings" property.
     * 
     * @param unboundSettings
     *          the new "unboundSettings" property value.
     * @return this builder.
     * @throws IllegalArgumentException
     *           if <code>unboundSettings</code> is <code>null</code>.
     */
    public Builder setUnboundSettings(final Boolean unboundSettings) {
      PbArguments.checkNotNull(unboundSettings, "unboundSettings");

      this.unboundSettings = unboundSettings;
      return this;
    }
    
    /**
     * Returns a new {@link XcapiControllerExpandedSections} instance built from this
     * builder.
     * 
     * @return a new {@link XcapiControllerExpandedSections} instance built from this
     *         builder, never <code>null</code>.
     */
    public XcapiControllerExpandedSections build() {
      return new XcapiControllerExpandedSections(this);
    }

    /**
     * Returns a {@link Store} representation of this builder.
     * 
     * @return a {@link Store} representation of this builder, never
     *         <code>null</code>.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a snapshot on every call, so the result tracks the builder's current flags. Do not
      // use a builder as a hash key while it is still being changed.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof XcapiControllerExpandedSections.Builder)) {
        return false;
      }

      final XcapiControllerExpandedSections.Builder other = (XcapiControllerExpandedSections.Builder) obj;
      // Two builders are equal when they would build equal instances.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
