/*
 * Holds four detail levels (general, object, settings, replication) as an immutable value that
 * only its nested Builder can create, and writes them to or reads them back from a PbStore. The
 * Builder starts every level at LOW, and its setGeneral overwrites all four, so restore applies
 * the stored general level before the other three. Instances compare and hash by their four
 * levels, with the hash computed lazily and cached.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaRecordingMultiplexerDetailLevels
{
  /**
   * Built from a fresh Builder, so all four levels are LOW; isDefault compares against this by
   * value.
   */
  private final static MediaRecordingMultiplexerDetailLevels DEFAULT_INSTANCE = new MediaRecordingMultiplexerDetailLevels(Builder.newInstance());

  public static MediaRecordingMultiplexerDetailLevels getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Starts from the all-LOW builder and overlays the stored levels; a field for which
   * DetailLevel.fromString yields nothing keeps whatever level it holds at that point.
   */
  public static MediaRecordingMultiplexerDetailLevels restore(final PbStore store)
  {
    return Builder.restore(store).build();
  }

  private final DetailLevel general;

  private final DetailLevel object;

  private final DetailLevel settings;

  private final DetailLevel replication;

  /**
   * Cached hashCode result; 0 means not yet computed, so an instance whose real hash is 0
   * recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the builder's current levels, so later setter calls on that builder leave this instance
   * unchanged; the builder never holds null, so no field here is null.
   */
  private MediaRecordingMultiplexerDetailLevels(final Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");

    this.general = builder.general;
    this.object = builder.object;
    this.settings = builder.settings;
    this.replication = builder.replication;
  }

  public DetailLevel getGeneral()
  {
    return general;
  }

  public DetailLevel getObject()
  {
    return object;
  }

  public DetailLevel getSettings()
  {
    return settings;
  }

  public DetailLevel getReplication()
  {
    return replication;
  }

  /**
   * True for any instance whose four levels are all LOW, not only the shared default object.
   */
  public boolean isDefault()
  {
    return this.equals(DEFAULT_INSTANCE);
  }

  /**
   * Writes each level under its Values address; Builder.restore reads the same four addresses
   * back.
   */
  public PbStore store()
  {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.GENERAL.getAddress(), general);
    storeBuilder.setValue(Values.OBJECT.getAddress(), object);
    storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
    storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
    return storeBuilder.build();
  }

  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    int result = hash;
    if (result == 0)
    {
      final int prime = 31;
      // Expands to 31^4 + 31^3*g + 31^2*o + 31*s + r, where g, o, s and r are the four levels'
      // hash codes, wrapping on int overflow.
      result = 1;
      result = prime * result + general.hashCode();
      result = prime * result + object.hashCode();
      result = prime * result + settings.hashCode();
      result = prime * result + replication.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof MediaRecordingMultiplexerDetailLevels))
    {
      return false;
    }

    final MediaRecordingMultiplexerDetailLevels other = (MediaRecordingMultiplexerDetailLevels)obj;
    // Equal objects have equal hashes, so two cached, differing hashes prove inequality without
    // comparing fields; a 0 on either side skips this shortcut.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
    {
      return false;
    }

    if (!general.equals(other.general))
    {
      return false;
    }
    if (!object.equals(other.object))
    {
      return false;
    }
    if (!settings.equals(other.settings))
    {
      return false;
    }
    if (!replication.equals(other.replication))
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return store().toString();
  }

  /**
   * Mutable holder of the four levels; setGeneral resets the other three, so call it before the
   * specific setters or their values are lost.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(final MediaRecordingMultiplexerDetailLevels source)
    {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      // General goes first because setGeneral also overwrites the rest; a store holding general X
      // and settings Y yields general X, object X, settings Y and replication X.
      final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
      if (general.isPresent())
      {
        builder.setGeneral(general.get());
      }

      final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
      if (object.isPresent())
      {
        builder.setObject(object.get());
      }

      final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
      if (settings.isPresent())
      {
        builder.setSettings(settings.get());
      }

      final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
      if (replication.isPresent())
      {
        builder.setReplication(replication.get());
      }

      return builder;
    }

    private DetailLevel general;

    private DetailLevel object;

    private DetailLevel settings;

    private DetailLevel replication;

    private Builder()
    {
      // These defaults define DEFAULT_INSTANCE and fill any level a restored store does not
      // supply.
      this.general = DetailLevel.LOW;
      this.object = DetailLevel.LOW;
      this.settings = DetailLevel.LOW;
      this.replication = DetailLevel.LOW;
    }

    private Builder(final MediaRecordingMultiplexerDetailLevels source)
    {
      PbArguments.checkNotNull(source, "source");

      this.general = source.general;
      this.object = source.object;
      this.settings = source.settings;
      this.replication = source.replication;
    }

    public DetailLevel getGeneral()
    {
      return general;
    }

    /**
     * Sets all four levels, undoing any earlier setObject, setSettings or setReplication call.
     */
    public Builder setGeneral(final DetailLevel general)
    {
      PbArguments.checkNotNull(general, "general");

      this.general = general;
      this.object = general;
      this.settings = general;
      this.replication = general;
      return this;
    }

    public DetailLevel getObject()
    {
      return object;
    }

    public Builder setObject(final DetailLevel object)
    {
      PbArguments.checkNotNull(object, "object");

      this.object = object;
      return this;
    }

    public DetailLevel getSettings()
    {
      return settings;
    }

    public Builder setSettings(final DetailLevel settings)
    {
      PbArguments.checkNotNull(settings, "settings");

      this.settings = settings;
      return this;
    }

    public DetailLevel getReplication()
    {
      return replication;
    }

    public Builder setReplication(final DetailLevel replication)
    {
      PbArguments.checkNotNull(replication, "replication");

      this.replication = replication;
      return this;
    }

    public MediaRecordingMultiplexerDetailLevels build()
    {
      return new MediaRecordingMultiplexerDetailLevels(this);
    }

    public PbStore store()
    {
      return build().store();
    }

    @Override
    public int hashCode()
    {
      // Builds a fresh instance each call, so the result changes whenever a setter changes a
      // level.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }

      final Builder other = (Builder)obj;
      // Builders are equal when their current four levels match, regardless of identity.
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }
  }

  /**
   * Store keys for the four levels, shared by store and Builder.restore.
   */
  private enum Values
    implements PbStoreField
  {
    GENERAL("general"),
    OBJECT("object"),
    SETTINGS("settings"),
    REPLICATION("replication");

    private final PbStoreAddress address;

    private Values(final String address)
    {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }
  }
}
