package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Detail levels for Azure Dial String Directory objects.
 * 
 * This class is immutable and thread safe.
 */
public class AzureDialStringDirectoryDetailLevels {

    /**
     * Default instance.
     */
    private static final AzureDialStringDirectoryDetailLevels DEFAULT_INSTANCE = new AzureDialStringDirectoryDetailLevels(Builder.newInstance());

    /**
     * @return Default instance.
     */
    public static AzureDialStringDirectoryDetailLevels getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore instance from store.
     * 
     * @param store Store.
     * 
     * @return Restored instance.
     */
    public static AzureDialStringDirectoryDetailLevels restore(PbStore store)
    {
        // Levels missing from the store keep their builder default, so an empty store restores an
        // instance equal to the default instance.
        return Builder.restore(store).build();
    }

    /**
     * Initialize instance from Builder.
     * 
     * @param builder Builder.
     */
    private AzureDialStringDirectoryDetailLevels(Builder builder)
    {
        // The fields are copied out of the builder here, so later setter calls on the same builder
        // do not change an instance that was already built.
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.test = builder.test;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }

    /**
     * General detail level.
     */
    private final DetailLevel general;

    /**
     * @return General detail level.
     */
    public DetailLevel getGeneral()
    {
        return general;
    }

    /**
     * "Object" detail level.
     */
    private final DetailLevel object;

    /**
     * @return "Object" detail level.
     */
    public DetailLevel getObject()
    {
        return object;
    }

    /**
     * "Test" detail level.
     */
    private final DetailLevel test;

    /**
     * @return "Test" detail level.
     */
    public DetailLevel getTest()
    {
        return test;
    }

    /**
     * "Settings" detail level.
     */
    private final DetailLevel settings;

    /**
     * @return "Settings" detail level.
     */
    public DetailLevel getSettings()
    {
        return settings;
    }

    /**
     * "Replication" detail level.
     */
    private final DetailLevel replication;

    /**
     * @return "Replication" detail level.
     */
    public DetailLevel getReplication()
    {
        return replication;
    }

    /**
     * @return <code>true</code>, if default instance.
     */
    public boolean isDefault()
    {
        // This compares values rather than identity, so a restored or rebuilt instance with all
        // levels at LOW also counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Store field values.
     */
    private static enum Values implements PbStoreField
    {

        /**
         * General detail level.
         */
        GENERAL("general"),

        /**
         * "Object" detail level.
         */
        OBJECT("object"),

        /**
         * "Test" detail level.
         */
        TEST("test"),

        /**
         * "Settings" detail level.
         */
        SETTINGS("settings"),

        /**
         * "Replication" detail level.
         */
        REPLICATION("replication");

        /**
         * Address.
         */
        private final PbStoreAddress address;

        /**
         * Each address string is the key under which the level is written to and read from a
         * store. Renaming one means previously stored values for that level are no longer found
         * and fall back to LOW.
         */
        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * @see de.galberex.base.deprecated.StoreField#getAddress()
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Store this instance.
     * 
     * @return Store.
     */
    public PbStore store()
    {
        // Every level is always written, including levels still at LOW. Each key must match the
        // one that Builder.restore reads.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.TEST.getAddress(), test);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        return storeBuilder.build();
    }

    /**
     * @return New {@link Builder} initialized from this instance.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Hash code.
     */
    private int hash;

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // A cached value of 0 means "not computed yet". If the real hash happens to be 0, it is
        // recomputed on every call; the result is still the same.
        int result = hash;
        if (result == 0)
        {
            // The order of the terms must stay in line with equals, and every field compared there
            // must take part here. Otherwise equal instances could get different hashes.
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + test.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            // The fields are final, so a cached value never goes stale.
            hash = result;
        }
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Check identity
        if (this == obj)
            return true;

        // Check type
        if (!(obj instanceof AzureDialStringDirectoryDetailLevels))
            return false;

        AzureDialStringDirectoryDetailLevels other = (AzureDialStringDirectoryDetailLevels) obj;

        // This shortcut applies only when both hashes have already been cached. Two different
        // cached hashes prove that the instances differ; equal hashes prove nothing, so the field
        // checks still follow.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        // Check values
        if (!general.equals(other.general))
            return false;
        if (!object.equals(other.object))
            return false;
        if (!test.equals(other.test))
            return false;
        if (!settings.equals(other.settings))
            return false;
        if (!replication.equals(other.replication))
            return false;

        // Equal
        return true;

    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text form is the store form, so it shows all five levels.
        return store().toString();
    }

    /**
     * Builder.
     */
    public static final class Builder {

        /**
         * Instance factory.
         * 
         * @return New instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Instance factory.
         * 
         * <p>
         * All values are adopted from source instance.
         * </p>
         * 
         * @param source Source instance.
         * 
         * @return New instance.
         */
        public static Builder copyOf(AzureDialStringDirectoryDetailLevels source)
        {
            return new Builder(source);
        }

        /**
         * Instance factory.
         * 
         * <p>
         * Values not contained in store remain default.
         * </p>
         * 
         * @param store Store.
         * 
         * @return New instance.
         */
        public static Builder restore(PbStore store)
        {
            // setGeneral overwrites every other level, so general must be applied first. The
            // specific levels read after it then override it. Moving the general block lower would
            // discard the stored object, test, settings and replication values.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // When fromString yields nothing for a key, the builder keeps whatever value it
            // already has: LOW, or the value just copied from general.
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent())
            {
                builder.setGeneral(general.get());
            }

            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent())
            {
                builder.setObject(object.get());
            }

            PbOptional<DetailLevel> test = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
            if (test.isPresent())
            {
                builder.setTest(test.get());
            }

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent())
            {
                builder.setSettings(settings.get());
            }

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent())
            {
                builder.setReplication(replication.get());
            }

            // The builder is returned rather than built, so callers can adjust levels before
            // calling build.
            return builder;
        }

        /**
         * Private constructor.
         */
        private Builder()
        {
        }

        /**
         * Private constructor for copying.
         * 
         * @param source Source instance.
         */
        private Builder(AzureDialStringDirectoryDetailLevels source)
        {
            PbArguments.checkNotNull(source, "source");
            // The fields are assigned directly instead of through setGeneral, so specific levels
            // that differ from general survive the copy.
            this.general = source.general;
            this.object = source.object;
            this.test = source.test;
            this.settings = source.settings;
            this.replication = source.replication;
        }

        /**
         * General detail level.
         */
        private DetailLevel general = DetailLevel.LOW;

        /**
         * @return General detail level.
         */
        public DetailLevel getGeneral()
        {
            return general;
        }

        /**
         * Set general detail level.
         * 
         * @param general General detail level.
         * 
         * @return This builder.
         */
        public Builder setGeneral(DetailLevel general)
        {
            // This is a cascade, not a plain setter: it resets object, test, settings and
            // replication to the same level. To get a different specific level, call its setter
            // after this one.
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
            this.test = general;
            this.settings = general;
            this.replication = general;
            return this;
        }

        /**
         * "Object" detail level.
         */
        private DetailLevel object = DetailLevel.LOW;

        /**
         * @return "Object" detail level.
         */
        public DetailLevel getObject()
        {
            return object;
        }

        /**
         * Set object detail level.
         * 
         * @param object "Object" detail level.
         * 
         * @return This builder.
         */
        public Builder setObject(DetailLevel object)
        {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        /**
         * "Settings" detail level.
         */
        private DetailLevel settings = DetailLevel.LOW;

        /**
         * @return "Settings" detail level.
         */
        public DetailLevel getSettings()
        {
            return settings;
        }

        /**
         * Set settings detail level.
         * 
         * @param settings "Settings" detail level.
         * 
         * @return This builder.
         */
        public Builder setSettings(DetailLevel settings)
        {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        /**
         * "Test" detail level.
         */
        private DetailLevel test = DetailLevel.LOW;

        /**
         * @return "Test" detail level.
         */
        public DetailLevel getTest()
        {
            return test;
        }

        /**
         * Set test detail level.
         * 
         * @param test "Test" detail level.
         * 
         * @return This builder.
         */
        public Builder setTest(DetailLevel test)
        {
            PbArguments.checkNotNull(test, "test");
            this.test = test;
            return this;
        }

        /**
         * "Replication" detail level.
         */
        private DetailLevel replication = DetailLevel.LOW;

        /**
         * @return "Replication" detail level.
         */
        public DetailLevel getReplication()
        {
            return replication;
        }

        /**
         * Set replication detail level.
         * 
         * @param replication "Replication" detail level
         * 
         * @return This builder.
         */
        public Builder setReplication(DetailLevel replication)
        {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        /**
         * @return New {@link AzureDialStringDirectoryDetailLevels} as initialized.
         */
        public AzureDialStringDirectoryDetailLevels build()
        {
            // Each call creates a new instance, so two builds from the same builder are equal but
            // not identical.
            return new AzureDialStringDirectoryDetailLevels(this);
        }

        /**
         * @return Store of the current configuration.
         */
        public PbStore store()
        {
            return build().store();
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // The hash follows the builder's current values, so it changes after any setter call.
            // A builder used as a key in a hash-based collection must not be modified afterwards.
            return build().hashCode();
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            // Check identity
            if (this == obj)
                return true;

            // Check type
            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            // Builders are equal when they would build equal instances. A builder never equals an
            // instance of the built class.
            return build().equals(other.build());
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            // Builds a temporary instance just to produce the text.
            return build().toString();
        }

    }

}
