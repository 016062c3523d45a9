/*
 * Holds an immutable set of five detail levels (general, object, settings, test and replication)
 * and converts it to and from a PbStore. The nested Builder collects the levels: empty, copied
 * from an instance, or read from a store by restore. build then hands the fields to the private
 * constructor. In the builder, setGeneral copies its argument into all five fields, so the
 * specific setters have to follow it to take effect. Instances compute their hash code once, cache
 * it, and let equals use it to reject mismatches early.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DirectoryRouteSupervisionDetailLevels {

  /**
   * Store keys for the five levels, shared by store and restore. A renamed key is no longer found
   * in stores written with the old name.
   */
  private static enum Values implements PbStoreField {
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    TEST("test"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  } /* enum Values */

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final DirectoryRouteSupervisionDetailLevels source) {
      return new Builder(source);
    }

    /**
     * general is read before the other keys because setGeneral overwrites all five fields. Each
     * later key then replaces only its own field. For example, a store with general at X and test
     * at LOW yields test LOW and object, settings and replication X. When DetailLevel.fromString
     * gives no level for a key, the field keeps general's value, or LOW when general was also
     * absent.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
      if (general.isPresent()) {
        builder.setGeneral(general.get());
      }
      PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
      if (object.isPresent()) {
        builder.setObject(object.get());
      }
      PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
      if (settings.isPresent()) {
        builder.setSettings(settings.get());
      }
      PbOptional<DetailLevel> test = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
      if (test.isPresent()) {
        builder.setTest(test.get());
      }
      PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      return builder;
    }

    /**
     * All five levels start at LOW, which defines DEFAULT_INSTANCE and what isDefault checks for.
     */
    private DetailLevel general = DetailLevel.LOW;
    private DetailLevel object = DetailLevel.LOW;
    private DetailLevel settings = DetailLevel.LOW;
    private DetailLevel test = DetailLevel.LOW;
    private DetailLevel replication = DetailLevel.LOW;

    private Builder() {
      super();
    }

    /**
     * Copies each field as it is, bypassing setGeneral, so mixed levels in the source survive.
     */
    private Builder(final DirectoryRouteSupervisionDetailLevels source) {
      super();
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.test = source.test;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return general;
    }

    /**
     * Overwrites object, settings, test and replication with the same value. A later specific
     * setter is needed to make any of them differ again.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.settings = general;
      this.test = general;
      this.replication = general;
      return this;
    }

    public DetailLevel getObject() {
      return object;
    }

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

    public DetailLevel getTest() {
      return test;
    }

    public Builder setTest(final DetailLevel test) {
      PbArguments.checkNotNull(test, "test");
      this.test = test;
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
     * Creates a fresh instance from the current fields on each call, so changes to the builder
     * afterwards do not affect it.
     */
    public DirectoryRouteSupervisionDetailLevels build() {
      return new DirectoryRouteSupervisionDetailLevels(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashes via a temporary built instance, so the value tracks the builder's current levels and
     * shifts when a setter runs.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Equal when both builders currently hold the same five levels, compared through freshly built
     * instances.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) return true;
      if (!Builder.class.isInstance(obj)) return false;
      final Builder other = Builder.class.cast(obj);
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  } /* static Class Builder */

  /**
   * Standardinstanz; alle Detailstufen stehen auf {@link DetailLevel#LOW}.
   */
  private static final DirectoryRouteSupervisionDetailLevels DEFAULT_INSTANCE = new DirectoryRouteSupervisionDetailLevels(Builder.newInstance());

  public static DirectoryRouteSupervisionDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Builds from Builder.restore. Levels missing from the store fall back to general's value, or to
   * LOW.
   */
  public static DirectoryRouteSupervisionDetailLevels restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel settings;
  private final DetailLevel test;
  private final DetailLevel replication;

  /**
   * Hash cache, where 0 means not yet computed. A combination whose hash is actually 0 is
   * recomputed each time.
   */
  private int hash;

  private DirectoryRouteSupervisionDetailLevels(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.settings = builder.settings;
    this.test = builder.test;
    this.replication = builder.replication;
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

  public DetailLevel getTest() {
    return test;
  }

  public DetailLevel getReplication() {
    return replication;
  }

  /**
   * True only when all five levels are LOW, because DEFAULT_INSTANCE is built from an untouched
   * builder.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes every level, even those equal to general, so that a later restore reproduces each field
   * exactly.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.GENERAL.getAddress(), general);
    builder.setValue(Values.OBJECT.getAddress(), object);
    builder.setValue(Values.SETTINGS.getAddress(), settings);
    builder.setValue(Values.TEST.getAddress(), test);
    builder.setValue(Values.REPLICATION.getAddress(), replication);
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Folds the five field hashes in order as result = 31 * result + field.hashCode(), starting from
   * 1, with int overflow wrapping. The value is cached once computed.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + settings.hashCode();
      result = prime * result + test.hashCode();
      result = prime * result + replication.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!DirectoryRouteSupervisionDetailLevels.class.isInstance(obj)) return false;
    final DirectoryRouteSupervisionDetailLevels other = DirectoryRouteSupervisionDetailLevels.class.cast(obj);
    // Compares cached hashes only when both have been computed. A mismatch proves inequality, and
    // a match still goes through the field checks.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) return false;
    }
    if (!general.equals(other.general)) return false;
    if (!object.equals(other.object)) return false;
    if (!settings.equals(other.settings)) return false;
    if (!test.equals(other.test)) return false;
    if (!replication.equals(other.replication)) return false;
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
