/*
 * Holds an immutable set of four Boolean flags (general, object, replication, unboundSettings) and
 * converts it to and from a PbStore keyed by the Values addresses. Instances come only from
 * Builder.build, where every flag starts false, and newBuilder copies an instance back into a
 * builder. Setting general on the builder overwrites the other three flags, so restore applies it
 * before the individual flags. Equality compares all four flags, with a lazily cached hash as a
 * shortcut, and isDefault tests against the all-false instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebsocketControllerExpandedSections {

  /**
   * Built from an untouched builder, so all four flags are false; isDefault compares against this
   * value.
   */
  private static final WebsocketControllerExpandedSections DEFAULT_INSTANCE = new WebsocketControllerExpandedSections(Builder.newInstance());

  public static WebsocketControllerExpandedSections getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Flags the store does not yield keep the value Builder.restore leaves them with: false, or the
   * stored general flag if one was applied.
   */
  public static WebsocketControllerExpandedSections restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the builder's current flags, so later setter calls on that builder do not change this
   * instance.
   */
  private WebsocketControllerExpandedSections(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.replication = builder.replication;
    this.unboundSettings = builder.unboundSettings;
  }

  private final Boolean general;
  private final Boolean object;
  private final Boolean replication;
  private final Boolean unboundSettings;

  public Boolean getGeneral() {
    return this.general;
  }

  public Boolean getObject() {
    return this.object;
  }

  public Boolean getReplication() {
    return this.replication;
  }

  public Boolean getUnboundSettings() {
    return this.unboundSettings;
  }

  /**
   * Compares by value: any instance with all four flags false counts as default, not just the
   * shared constant.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * All four flags are written, false ones included, each under its own Values address.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueBool(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValueBool(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValueBool(Values.REPLICATION.getAddress(), this.replication);
    storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash where 0 means not yet computed; an instance whose computed hash is 0 would
   * recompute it on every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = this.hash;
    // Boolean.hashCode is 1231 for true and 1237 for false, so the all-false default works out as
    // 31*(31*(31*(31+1237)+1237)+1237)+1237 = 39003329, which is non-zero and stays cached.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.general.hashCode();
      result = prime * result + this.object.hashCode();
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
    if (!(obj instanceof WebsocketControllerExpandedSections)) {
      return false;
    }
    WebsocketControllerExpandedSections other = (WebsocketControllerExpandedSections) obj;
    // Differing cached hashes prove inequality; if either hash is still uncached or both match,
    // the flags below decide.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.general.equals(other.general)) {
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

  @Override
  public String toString() {
    return this.store().toString();
  }

  /**
   * Mutable counterpart with chained setters; its store, equals, hashCode and toString build a new
   * instance on each call and delegate to it.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(WebsocketControllerExpandedSections source) {
      return new Builder(source);
    }

    /**
     * General is applied first because setGeneral overwrites the other three flags. Example: a
     * store that yields general true and replication false, and nothing else, gives general true,
     * object true, replication false, unboundSettings true.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
      if (general.isPresent()) {
        builder.setGeneral(general.get());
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

    private Builder() {
    }

    private Builder(WebsocketControllerExpandedSections source) {
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.replication = source.replication;
      this.unboundSettings = source.unboundSettings;
    }

    /**
     * These starting values define the default instance, since an untouched builder builds an
     * all-false value.
     */
    private Boolean general = false;
    private Boolean object = false;
    private Boolean replication = false;
    private Boolean unboundSettings = false;

    public Boolean getGeneral() {
      return this.general;
    }

    /**
     * Sets all four flags at once, so calling it after setObject, setReplication or
     * setUnboundSettings discards those earlier values.
     */
    public Builder setGeneral(Boolean general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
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

    public WebsocketControllerExpandedSections build() {
      return new WebsocketControllerExpandedSections(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    /**
     * Two builders are equal when they would build equal instances, whatever order their setters
     * were called in.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof WebsocketControllerExpandedSections.Builder)) {
        return false;
      }
      WebsocketControllerExpandedSections.Builder other = (WebsocketControllerExpandedSections.Builder) obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Maps each flag to its fixed address string in the store; the UNBOUND_SETTINGS key is written
   * as "unboundSettings", and renaming any string stops restore from finding values stored under
   * the old one.
   */
  private static enum Values implements PbStoreField {

    //@formatter:off
    GENERAL("general"),
    OBJECT("object"),
    REPLICATION("replication"),
    UNBOUND_SETTINGS("unboundSettings");
    //@formatter:on

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    private final PbStoreAddress address;

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }

}
