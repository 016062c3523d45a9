package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Detail levels for CAPI client node objects.
 * 
 * This class is immutable and thread safe.
 */
public class CapiClientNodeDetailLevels {

    /**
     * Default instance.
     */
    private static final CapiClientNodeDetailLevels DEFAULT_INSTANCE = new CapiClientNodeDetailLevels(Builder.newInstance());

    /**
     * @return Default instance.
     */
    public static CapiClientNodeDetailLevels getDefaultInstance()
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
    public static CapiClientNodeDetailLevels restore(PbStore store)
    {
        // Levels missing from the store stay LOW, so an empty store gives an instance equal to the
        // default instance.
        return Builder.restore(store).build();
    }

    /**
     * Initialize instance from Builder.
     * 
     * @param builder Builder.
     */
    private CapiClientNodeDetailLevels(Builder builder)
    {
        // The fields are copied out of the builder, so the built instance does not follow later
        // builder changes.
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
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
        // This is a value comparison, so any instance with all four levels at LOW counts as
        // default, not only the shared instance.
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
         * Each address string is the store key for its level. Renaming one means previously stored
         * values for that level fall back to LOW on restore.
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
        // All four levels are always written. The keys must match the ones that Builder.restore
        // reads back.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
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
        // A cached value of 0 means "not computed yet". A real hash of 0 is recomputed on each
        // call but stays the same.
        int result = hash;
        if (result == 0)
        {
            // Must use the same fields as equals, so that equal instances hash alike.
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            // The fields are final, so the cached hash never goes stale.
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
        if (!(obj instanceof CapiClientNodeDetailLevels))
            return false;

        CapiClientNodeDetailLevels other = (CapiClientNodeDetailLevels) obj;

        // A shortcut used only when both hashes are cached. Differing hashes prove inequality;
        // equal hashes still need the field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        // Check values
        if (!general.equals(other.general))
            return false;
        if (!object.equals(other.object))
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
        // The text form is the store form, so it shows all four levels.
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
        public static Builder copyOf(CapiClientNodeDetailLevels source)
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
            // setGeneral resets object, settings and replication, so general is restored first and
            // the specific levels then override it. Changing this order would lose the stored
            // specific levels.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // When fromString yields nothing, the current value stays: LOW, or the value cascaded
            // from general.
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

            // The builder is returned unbuilt, so callers can still change levels before calling
            // build.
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
        private Builder(CapiClientNodeDetailLevels source)
        {
            PbArguments.checkNotNull(source, "source");
            // Fields are assigned directly rather than through setGeneral, so specific levels that
            // differ from general are preserved.
            this.general = source.general;
            this.object = source.object;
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
            // This cascades the value to object, settings and replication. Call the specific
            // setters afterwards to give those levels different values.
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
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
         * @return New {@link CapiClientNodeDetailLevels} as initialized.
         */
        public CapiClientNodeDetailLevels build()
        {
            // Each call creates a new instance from the builder's current values.
            return new CapiClientNodeDetailLevels(this);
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
            // The hash reflects the current, mutable builder values. Do not modify a builder while
            // it is stored in a hash-based collection.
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
