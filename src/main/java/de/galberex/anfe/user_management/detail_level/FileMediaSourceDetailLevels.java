package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * File media source detail levels.
 * 
 */
public class FileMediaSourceDetailLevels {

    /**
     * Built from a fresh builder, so every level starts at DetailLevel.LOW. isDefault compares
     * against this instance.
     */
    private static final FileMediaSourceDetailLevels DEFAULT_INSTANCE = new FileMediaSourceDetailLevels(
                                                                              Builder.newInstance());

    /**
     * Retrieves a default instance.
     * 
     * @return Default instance.
     */
    public static FileMediaSourceDetailLevels getDefaultInstance() {
        // The same shared immutable instance is returned on every call.
        return DEFAULT_INSTANCE;
    }

    //--------------------------------------------------------------------------

    /**
     * Restores an instance from a store.
     * 
     * @param store Store.
     * @return FileMediaSourceDetailLevels instance.
     */
    public static FileMediaSourceDetailLevels restore(final PbStore store) {
        // Missing or unparseable keys keep LOW rather than failing the restore.
        return Builder.restore(store).build();
    }

    //--------------------------------------------------------------------------

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash, where 0 means "not computed". A true hash of 0 is just recomputed on
     * each call.
     */
    private int               hash;

    //--------------------------------------------------------------------------

    private FileMediaSourceDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's fields are copied, so later builder changes do not alter this instance.
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
    }

    //--------------------------------------------------------------------------

    /**
     * Retrieves the common detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * Retrieves the object detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * Retrieves the settings detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * Retrieves the replication detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getReplication() {
        return replication;
    }

    //--------------------------------------------------------------------------

    /**
     * Is this an instance with default values?
     * 
     * @return Default instance?
     */
    public boolean isDefault() {
        // Compares by value, so any instance with all four levels LOW is default.
        return equals(DEFAULT_INSTANCE);
    }

    //--------------------------------------------------------------------------

    /**
     * Retrieves a Store representation.
     * 
     * @return Store instance.
     */
    public PbStore store() {

        // Every level is written, even when equal to the default, so restore reproduces this exact
        // instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    //--------------------------------------------------------------------------

    /**
     * Creates a builder for further changes.
     * 
     * @return Builder instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //--------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Reads the field into a local once. Concurrent computations only ever store the same
        // value.
        int hash = this.hash;

        if (hash == 0) {
            final int prime = 31;
            hash = 1;

            // Fields are combined in order with multiplier 31. The order affects the hash values
            // but not equality.
            hash = prime * hash + general.hashCode();
            hash = prime * hash + object.hashCode();
            hash = prime * hash + settings.hashCode();
            hash = prime * hash + replication.hashCode();

            this.hash = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FileMediaSourceDetailLevels)) {
            return false;
        }

        final FileMediaSourceDetailLevels other = (FileMediaSourceDetailLevels) obj;

        // Hashes are compared only when both are already cached. Unequal cached hashes prove
        // inequality; equal ones still need the field checks.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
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

        return true;
    }

    //--------------------------------------------------------------------------

    @Override
    public String toString() {
        // The text form is the store form.
        return store().toString();
    }

    //==========================================================================
    // Nested classes
    //==========================================================================

    /**
     * File media source detail levels builder.
     * 
     */
    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return FileMediaSourceDetailLevels.Builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates an instance as a copy of another instance.
         * 
         * @param source Source instance.
         * @return FileMediaSourceDetailLevels.Builder instance.
         */
        public static Builder copyOf(final FileMediaSourceDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Creates an instance that is restored from a store.
         * 
         * @param store Store.
         * @return FileMediaSourceDetailLevels.Builder instance.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected. A store that is missing a key is not an error.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<DetailLevel> detailLevel;

            // general is read first because setGeneral overwrites the other levels. The specific
            // keys that follow then override it. For example, general=MEDIUM plus settings=HIGH
            // gives settings HIGH, with object and replication MEDIUM.
            detailLevel = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setGeneral(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setObject(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setSettings(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setReplication(detailLevel.get());
            }

            return builder;
        }

        //----------------------------------------------------------------------

        private DetailLevel general     = DetailLevel.LOW;
        private DetailLevel object      = DetailLevel.LOW;
        private DetailLevel settings    = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        //----------------------------------------------------------------------

        private Builder() {
            super();
        }

        private Builder(final FileMediaSourceDetailLevels source) {
            super();

            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
        }

        //----------------------------------------------------------------------

        /**
         * Retrieves the common detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Sets the common detail level.
         * 
         * @param general Common detail level.
         * @return Self reference.
         */
        public Builder setGeneral(final DetailLevel general) {
            // Cascading setter: it also sets object, settings and replication to this level. Set
            // individual levels after calling it.
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            object = general;
            settings = general;
            replication = general;

            return this;
        }

        /**
         * Retrieves the object detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * Sets the object detail level.
         * 
         * @param object Object detail level.
         * @return Self reference.
         */
        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        /**
         * Retrieves the settings detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * Sets the settings detail level.
         * 
         * @param settings Settings detail level.
         * @return Self reference.
         */
        public Builder setSettings(final DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;
            return this;
        }

        /**
         * Retrieves the replication detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * Sets the replication detail level.
         * 
         * @param replication Replication detail level.
         * @return Self reference.
         */
        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        //----------------------------------------------------------------------

        /**
         * Builds a FileMediaSourceDetailLevels instance using the values of this instance.
         * 
         * @return FileMediaSourceDetailLevels instance.
         */
        public FileMediaSourceDetailLevels build() {
            // Returns a new immutable instance each time. The builder stays reusable.
            return new FileMediaSourceDetailLevels(this);
        }

        /**
         * Retrieves a Store representation.
         * 
         * @return Store instance.
         */
        public PbStore store() {
            return build().store();
        }

        //----------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Builds a temporary instance to hash, so equal builders hash equally.
            return build().hashCode();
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

            // Builders are equal exactly when their built instances are equal.
            return build().equals(other.build());
        }

        //----------------------------------------------------------------------

        @Override
        public String toString() {
            return build().toString();
        }

    }

    //==========================================================================

    private static enum Values implements PbStoreField {

        /**
         * These strings are the persisted store keys. Changing one orphans existing stored values.
         */
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");

        //----------------------------------------------------------------------

        private final PbStoreAddress address;

        //----------------------------------------------------------------------

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        //----------------------------------------------------------------------

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
