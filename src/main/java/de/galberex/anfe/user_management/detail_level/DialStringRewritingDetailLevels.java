/*
 * Holds an immutable set of four detail levels (general, object, settings and replication),
 * created through the nested Builder and written to or read from a PbStore. Builder.restore reads
 * each keyed value from the store into a fresh builder, build copies the builder's fields into a
 * new instance, and store writes them back under the same keys. Setting the general level in the
 * builder overwrites every other level, so it has to come before the specific setters. Instances
 * cache their hash code, and equals also uses it to reject unequal objects early.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DialStringRewritingDetailLevels {

  /**
   * Store keys for the four levels. Both restore and store use these addresses, so renaming a
   * string means values saved under the old key are no longer found by restore.
   */
  private static enum Values implements PbStoreField {
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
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

    public static Builder copyOf(final DialStringRewritingDetailLevels source) {
      return new Builder(source);
    }

    /**
     * Reads general first because setGeneral overwrites all four fields, and the later reads then
     * replace single levels. For example, a store with general at level X and object at LOW yields
     * object LOW, with settings and replication at X. A key that DetailLevel.fromString does not
     * turn into a level leaves that field unchanged. It then holds general's value if general was
     * read, and LOW otherwise.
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
      PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent()) {
        builder.setReplication(replication.get());
      }
      return builder;
    }

    /**
     * Every level starts at LOW. DEFAULT_INSTANCE and isDefault depend on this starting state.
     */
    private DetailLevel general = DetailLevel.LOW;
    private DetailLevel object = DetailLevel.LOW;
    private DetailLevel settings = DetailLevel.LOW;
    private DetailLevel replication = DetailLevel.LOW;

    private Builder() {
      super();
    }

    /**
     * Copies the fields directly instead of calling setGeneral, so a source with differing levels
     * keeps each of them.
     */
    private Builder(final DialStringRewritingDetailLevels source) {
      super();
      PbArguments.checkNotNull(source, "source");
      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral() {
      return general;
    }

    /**
     * Also overwrites object, settings and replication with the same value, which discards any
     * specific levels set earlier. Call it before the specific setters.
     */
    public Builder setGeneral(final DetailLevel general) {
      PbArguments.checkNotNull(general, "general");
      this.general = general;
      this.object = general;
      this.settings = general;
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

    public DetailLevel getReplication() {
      return replication;
    }

    public Builder setReplication(final DetailLevel replication) {
      PbArguments.checkNotNull(replication, "replication");
      this.replication = replication;
      return this;
    }

    /**
     * Each call creates a new instance from the current fields, so later builder changes do not
     * reach instances that were already built.
     */
    public DialStringRewritingDetailLevels build() {
      return new DialStringRewritingDetailLevels(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashes through a temporary built instance, so the value follows the builder's current levels
     * and changes whenever a setter runs.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders are equal when their current levels match, even though they are separate
     * mutable objects.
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
  private static final DialStringRewritingDetailLevels DEFAULT_INSTANCE = new DialStringRewritingDetailLevels(Builder.newInstance());

  public static DialStringRewritingDetailLevels getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A key that is missing from the store falls back to general's restored value, or to LOW when
   * general is also missing.
   */
  public static DialStringRewritingDetailLevels restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final DetailLevel general;
  private final DetailLevel object;
  private final DetailLevel settings;
  private final DetailLevel replication;

  /**
   * Cached hash code, where 0 means not yet computed. A combination whose hash really is 0 is
   * therefore recomputed on every call.
   */
  private int hash;

  private DialStringRewritingDetailLevels(final Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    this.general = builder.general;
    this.object = builder.object;
    this.settings = builder.settings;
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

  public DetailLevel getReplication() {
    return replication;
  }

  /**
   * True only when all four levels are LOW, because DEFAULT_INSTANCE comes from an untouched
   * builder.
   */
  public boolean isDefault() {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes all four levels, including those equal to general. Restore then gets them back exactly:
   * general spreads its value first, and each specific key resets its own field.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.GENERAL.getAddress(), general);
    builder.setValue(Values.OBJECT.getAddress(), object);
    builder.setValue(Values.SETTINGS.getAddress(), settings);
    builder.setValue(Values.REPLICATION.getAddress(), replication);
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Combines the fields as ((((31 + g) * 31 + o) * 31 + s) * 31 + r), where each letter is that
   * level's hashCode and int overflow wraps. The result is kept in hash after the first call.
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
      result = prime * result + replication.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (!DialStringRewritingDetailLevels.class.isInstance(obj)) return false;
    final DialStringRewritingDetailLevels other = DialStringRewritingDetailLevels.class.cast(obj);
    // Cached hashes are compared only when both objects have already computed theirs. Differing
    // values prove the objects unequal, while matching values still need the field checks below.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) return false;
    }
    if (!general.equals(other.general)) return false;
    if (!object.equals(other.object)) return false;
    if (!settings.equals(other.settings)) return false;
    if (!replication.equals(other.replication)) return false;
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }
}
