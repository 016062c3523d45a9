/*
 * Keeps four detail levels for content pages (general, object, settings, replication) in an
 * immutable value that is created through the nested Builder and round-tripped through a PbStore.
 * Every Builder level starts at LOW. restore parses each stored level into a Builder, and build
 * copies the Builder's fields, so an instance already built is unaffected by later Builder calls.
 * Both store and restore go through the addresses in Values. Equality and hashing use all four
 * levels, and the all-LOW instance is the default.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ContentPageDetailLevels
{
    /**
     * Every level is LOW here because the Builder defaults are used unchanged.
     */
    private static final ContentPageDetailLevels DEFAULT_INSTANCE = new ContentPageDetailLevels(Builder.newInstance());

    public static ContentPageDetailLevels getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static ContentPageDetailLevels restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily computed hash code; the value 0 marks "not computed", so a true hash of 0 is
     * recalculated on each call. equals uses it as a fast rejection.
     */
    private int hash;

    private ContentPageDetailLevels(Builder builder)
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
     * Value comparison: an instance built or restored with all four levels LOW is default even
     * though it is a different object.
     */
    public boolean isDefault()
    {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * The four addresses written here are the ones Builder.restore reads, so adding or renaming a
     * level must touch both.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
        // For levels g, o, s and r this yields 31^4 + 31^3*g + 31^2*o + 31*s + r, wrapping on int
        // overflow. The enum hash codes are identity based, so the number can change between runs.
        int result = hash;
        if (result == 0)
        {
            int prime = 31;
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
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof ContentPageDetailLevels)) return false;
        ContentPageDetailLevels other = (ContentPageDetailLevels)obj;
        // Only when both hashes are cached and non-zero can a difference decide the result,
        // because equal objects must hash alike.
        if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!settings.equals(other.settings)) return false;
        if (!replication.equals(other.replication)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Uses the store text, so it shows the same levels store writes.
        return store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(ContentPageDetailLevels source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            // Begins with all levels LOW; any level whose value DetailLevel.fromString returns
            // empty is left as it is rather than failing.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Order matters: setGeneral sets all four levels, so general must be read before the
            // specific levels can override it. Example: stored general LOW and replication HIGH,
            // with object and settings coming back empty, give general LOW, object LOW, settings
            // LOW, replication HIGH.
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) builder.setGeneral(general.get());

            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) builder.setObject(object.get());

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) builder.setSettings(settings.get());

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) builder.setReplication(replication.get());

            return builder;
        }

        /**
         * Initial levels for new builders and therefore for the default instance.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder()
        {
        }

        /**
         * Takes over the source's four levels; the source stays unchanged because its fields are
         * final.
         */
        private Builder(ContentPageDetailLevels source)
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
         * Order of calls decides the outcome: setSettings(HIGH) then setGeneral(LOW) ends with
         * settings LOW, while the reverse order keeps settings HIGH.
         */
        public Builder setGeneral(DetailLevel general)
        {
            PbArguments.checkNotNull(general, "general");
            // The general level also overwrites all specific levels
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

        /**
         * Leaves general untouched, so general need not match the specific levels.
         */
        public Builder setObject(DetailLevel object)
        {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public DetailLevel getSettings()
        {
            return settings;
        }

        public Builder setSettings(DetailLevel settings)
        {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public DetailLevel getReplication()
        {
            return replication;
        }

        public Builder setReplication(DetailLevel replication)
        {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public ContentPageDetailLevels build()
        {
            // Returns a new instance on every call, holding the builder's current levels.
            return new ContentPageDetailLevels(this);
        }

        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Built afresh from the current levels on each call, so mutating a builder changes its
            // hash and can strand it in a hash-based collection.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder)obj;
            // Builders compare through the instances they currently build.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Store addresses used by both store and restore; changing a string breaks reading data stored
     * under the old name.
     */
    private enum Values implements PbStoreField
    {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        Values(String address)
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
