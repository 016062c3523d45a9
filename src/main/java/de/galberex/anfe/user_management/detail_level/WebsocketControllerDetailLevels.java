/*
 * Holds an immutable set of four detail levels (general, settings, object, replication) and
 * converts it to and from a PbStore keyed by the Values addresses. Instances are only created
 * through Builder.build, whose fields start at DetailLevel.LOW, and newBuilder copies an instance
 * back into a builder for edits. Setting general on the builder overwrites the other three levels,
 * so finer values must be set after it, and restore keeps that order. Equality and the lazily
 * cached hash cover all four levels, and isDefault compares against the all-LOW instance.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebsocketControllerDetailLevels {

  /**
   * Built from an untouched builder, so all four levels are LOW; getDefaultInstance and isDefault
   * both rely on this.
   */
  private static final WebsocketControllerDetailLevels DEFAULT_INSTANCE = new WebsocketControllerDetailLevels(Builder.newInstance());

  public static WebsocketControllerDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Levels the store does not yield keep the values Builder.restore leaves them with, which is LOW
   * unless a stored general level was applied.
   */
  public static WebsocketControllerDetailLevels restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Copies the builder's current values, so later setter calls on that builder do not change this
   * instance.
   */
  private WebsocketControllerDetailLevels(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.settings = builder.settings;
    this.object = builder.object;
    this.replication = builder.replication;
  }

  private final DetailLevel general;
  private final DetailLevel settings;
  private final DetailLevel object;
  private final DetailLevel replication;

  public DetailLevel getGeneral() {
    return this.general;
  }

  public DetailLevel getSettings() {
    return this.settings;
  }

  public DetailLevel getObject() {
    return this.object;
  }

  public DetailLevel getReplication() {
    return this.replication;
  }

  /**
   * Compares by value, not identity: any instance whose four levels are all LOW counts as default,
   * including one rebuilt from a store.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Each level goes under its own Values address, and LOW levels are written too rather than
   * skipped.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash where 0 means not yet computed; an instance whose computed hash happens to be 0
   * recomputes it on every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int result = this.hash;
    // With level hashes g, o, s and r the result is 31*(31*(31*(31+g)+o)+s)+r in int arithmetic,
    // which may wrap around.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.general.hashCode();
      result = prime * result + this.object.hashCode();
      result = prime * result + this.settings.hashCode();
      result = prime * result + this.replication.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof WebsocketControllerDetailLevels)) {
      return false;
    }
    WebsocketControllerDetailLevels other = (WebsocketControllerDetailLevels) obj;
    // Shortcut used only when both hashes are already cached: differing cached hashes prove
    // inequality, while equal ones still need the field checks below.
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

    public static Builder copyOf(WebsocketControllerDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Applies general first because setGeneral overwrites object, settings and replication; the
     * later calls then replace only the levels the store yields. Example: a store that yields
     * general X and settings Y, but no others, gives general X, object X, settings Y, replication
     * X.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = Builder.newInstance();
      final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
      }
      final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      return builder;
    }

    private Builder() {
    }

    private Builder(WebsocketControllerDetailLevels source) {
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.settings = source.settings;
      this.object = source.object;
      this.replication = source.replication;
    }

    /**
     * These starting values define the default instance, since an untouched builder builds an
     * all-LOW value.
     */
    private DetailLevel general = DetailLevel.LOW;
    private DetailLevel settings = DetailLevel.LOW;
    private DetailLevel object = DetailLevel.LOW;
    private DetailLevel replication = DetailLevel.LOW;

    public DetailLevel getGeneral() {
      return this.general;
    }

    /**
     * Sets all four levels to the given one, so calling it after setObject, setSettings or
     * setReplication discards those earlier values.
     */
    public Builder setGeneral(DetailLevel general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.settings = general;
      this.replication = general;
      return this;
    }

    public DetailLevel getObject() {
      return this.object;
    }

    public Builder setObject(DetailLevel object) {
      PbArguments.checkNotNull(object, "object");
      this.object = object;
      return this;
    }

    public DetailLevel getSettings() {
      return this.settings;
    }

    public Builder setSettings(DetailLevel settings) {
      PbArguments.checkNotNull(settings, "settings");
      this.settings = settings;
      return this;
    }

    public DetailLevel getReplication() {
      return this.replication;
    }

    public Builder setReplication(DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    public WebsocketControllerDetailLevels build() {
      return new WebsocketControllerDetailLevels(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof WebsocketControllerDetailLevels.Builder)) {
        return false;
      }
      WebsocketControllerDetailLevels.Builder other = (WebsocketControllerDetailLevels.Builder) obj;
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Maps each level to the fixed address string used by store and restore; if a string is changed,
   * restore no longer looks up values written under the old one.
   */
  private static enum Values implements PbStoreField {

    //@formatter:off
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    REPLICATION("replication");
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
