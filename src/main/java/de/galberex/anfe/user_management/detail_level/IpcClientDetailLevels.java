/*
 * Holds the detail levels of an IPC client (a general level plus object, settings and replication
 * levels), fixed when built and converted to and from a PbStore. The nested Builder starts with
 * all four levels at LOW or copies an existing instance. setGeneral also overwrites the three
 * specific levels, so callers set the general level first and refine afterwards. store() writes
 * each level under its Values address, and restore() reads them back through the same setters in
 * that order. Equality compares all four levels, and the hash code is computed once and cached.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class IpcClientDetailLevels {

  public static IpcClientDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static IpcClientDetailLevels restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Built from a fresh Builder, so all four levels are LOW; isDefault() compares against it by
   * value.
   */
  private static final IpcClientDetailLevels DEFAULT_INSTANCE = new IpcClientDetailLevels(Builder.newInstance());

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel settings;
  private final DetailLevel replication;

  /**
   * Cache for hashCode(), where 0 means not yet computed; an actual hash of 0 is recomputed on
   * each call.
   */
  private int hash;

  /**
   * Copies the builder's four levels at this moment, so later builder changes are not seen here.
   */
  private IpcClientDetailLevels(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    this.general = builder.general;
    this.object = builder.object;
    this.settings = builder.settings;
    this.replication = builder.replication;
  }

  public DetailLevel getGeneral() {
    return this.general;
  }

  public DetailLevel getObject() {
    return this.object;
  }

  public DetailLevel getSettings() {
    return this.settings;
  }

  public DetailLevel getReplication() {
    return this.replication;
  }

  // ---------------------------------------------------------------------------

  public boolean isDefault() {
    // Compares by value, so any instance with every level at LOW, built or restored, reports true.
    return this.equals(DEFAULT_INSTANCE);
  }

  // ---------------------------------------------------------------------------

  public PbStore store() {
    // All four levels are written, including LOW ones, so restore() finds every address it reads.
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

  @Override
  public int hashCode() {
    int result = this.hash;

    // Only the first call computes the value, as result = 31*result + levelHash over the four
    // levels in field order, starting from 1. Overflow wraps as ordinary int arithmetic.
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
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IpcClientDetailLevels)) {
      return false;
    }

    final IpcClientDetailLevels other = (IpcClientDetailLevels) obj;

    // Short-circuits only when both hashes are cached and differ; matching hashes still go on to
    // compare every level.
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
    if (!this.replication.equals(other.replication)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Formatted through store(), so the text shows the persisted addresses and values.
    return this.store().toString();
  }

  // ---------------------------------------------------------------------------

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final IpcClientDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Starts from all-LOW defaults, and each level that DetailLevel.fromString yields nothing for
     * stays LOW.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // General comes first because setGeneral resets object, settings and replication. Applying
      // it after them would discard their stored values.
      final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));

      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }

      // From here on each stored specific level overrides only its own field.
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

    private DetailLevel general;
    private DetailLevel object;
    private DetailLevel settings;
    private DetailLevel replication;

    /**
     * Every level starts at LOW, which DEFAULT_INSTANCE and restore() both depend on.
     */
    private Builder() {
      super();

      this.general = DetailLevel.LOW;
      this.object = DetailLevel.LOW;
      this.settings = DetailLevel.LOW;
      this.replication = DetailLevel.LOW;
    }

    private Builder(final IpcClientDetailLevels source) {
      super();

      PbArguments.checkNotNull(source, "source");

      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return this.general;
    }

    /**
     * Resets every specific level. For example, setReplication(X) followed by setGeneral(Y) leaves
     * replication at Y, while the reverse order keeps X.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");

      // The general level also overrides all specific levels.
      this.general = general;
      this.object = general;
      this.settings = general;
      this.replication = general;

      return this;
    }

    public DetailLevel getObject() {
      return this.object;
    }

    public Builder setObject(final DetailLevel object) {
      PbArguments.checkNotNull(object, "object");

      this.object = object;

      return this;
    }

    public DetailLevel getSettings() {
      return this.settings;
    }

    public Builder setSettings(final DetailLevel settings) {
      PbArguments.checkNotNull(settings, "settings");

      this.settings = settings;

      return this;
    }

    public DetailLevel getReplication() {
      return this.replication;
    }

    public Builder setReplication(final DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");

      this.replication = replication;

      return this;
    }

    /**
     * Creates a new instance per call; the builder can keep being changed without affecting
     * instances already built.
     */
    public IpcClientDetailLevels build() {
      return new IpcClientDetailLevels(this);
    }

    public PbStore store() {
      return this.build().store();
    }

    @Override
    public int hashCode() {
      // Builds a new instance each time, so the value follows the current levels and changes after
      // any setter. A builder must not be changed while it sits in a hash-based collection.
      return this.build().hashCode();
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

      // Equal exactly when both builders would build equal instances.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return this.build().toString();
    }
  }

  // ---------------------------------------------------------------------------

  private enum Values implements PbStoreField {

    /**
     * The strings are the keys in stored data, so renaming one makes restore() fall back to LOW
     * for values saved under the old key.
     */
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");

      // Each address object is created once, when the enum is initialised, and shared by every
      // store() and restore() call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
