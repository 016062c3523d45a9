package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * ELIN binding database detail levels.
 * 
 */
public class ElinBindingDatabaseDetailLevels {

    /**
     * Built from a fresh builder, so every level starts at DetailLevel.LOW. isDefault compares
     * against this instance, so changing the builder's initial values changes what counts as
     * default.
     */
    private static final ElinBindingDatabaseDetailLevels DEFAULT_INSTANCE = new ElinBindingDatabaseDetailLevels(
                                                                                  Builder.newInstance());

    /**
     * Retrieves a default instance.
     * 
     * @return Default instance.
     */
    public static ElinBindingDatabaseDetailLevels getDefaultInstance() {
        // The same shared instance is returned on every call. It is immutable, so callers cannot
        // change it.
        return DEFAULT_INSTANCE;
    }

    //--------------------------------------------------------------------------

    /**
     * Restores an instance from a store.
     * 
     * @param store Store.
     * @return ElinBindingDatabaseDetailLevels instance.
     */
    public static ElinBindingDatabaseDetailLevels restore(final PbStore store) {
        // Keys that are missing or cannot be parsed keep the builder's LOW default rather than
        // failing the restore.
        return Builder.restore(store).build();
    }

    //--------------------------------------------------------------------------

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash code, where 0 means "not computed yet". A hash that really works out to 0
     * is recomputed on each call, which is harmless because the fields never change.
     */
    private int               hash;

    //--------------------------------------------------------------------------

    private ElinBindingDatabaseDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's fields are copied by value. Later changes to the same builder do not
        // affect this instance.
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
        // Compares by value, so any instance whose four levels are all LOW counts as default, not
        // only the shared instance.
        return equals(DEFAULT_INSTANCE);
    }

    //--------------------------------------------------------------------------

    /**
     * Retrieves a Store representation.
     * 
     * @return Store instance.
     */
    public PbStore store() {

        // Writes all four levels, including those equal to the default. restore therefore reads
        // back exactly these values.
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
        // Reads the field into a local once, so a concurrent writer can only replace it with the
        // same computed value.
        int hash = this.hash;

        if (hash == 0) {
            final int prime = 31;
            hash = 1;

            // Standard 31-multiplier combination in field order. Reordering these lines changes
            // the hash values but not equality.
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

        if (!(obj instanceof ElinBindingDatabaseDetailLevels)) {
            return false;
        }

        final ElinBindingDatabaseDetailLevels other = (ElinBindingDatabaseDetailLevels) obj;

        // The hash shortcut applies only when both sides have already cached a hash. Otherwise
        // equality falls through to the field comparison without computing any hash.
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
        // The text form is the store form, so it lists all four levels under their store keys.
        return store().toString();
    }

    //==========================================================================
    // Nested classes
    //==========================================================================

    /**
     * ELIN binding database detail levels builder.
     * 
     */
    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return ElinBindingDatabaseDetailLevels.Builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates an instance as a copy of another instance.
         * 
         * @param source Source instance.
         * @return ElinBindingDatabaseDetailLevels.Builder instance.
         */
        public static Builder copyOf(final ElinBindingDatabaseDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Creates an instance that is restored from a store.
         * 
         * @param store Store.
         * @return ElinBindingDatabaseDetailLevels.Builder instance.
         */
        public static Builder restore(final PbStore store) {
            // Fails fast on a null store. A store that is missing a key is not an error.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<DetailLevel> detailLevel;

            // general must be restored first, because setGeneral overwrites the other three
            // levels. Each specific key read after it then overrides that blanket value. For
            // example, general=HIGH and object=LOW yields object LOW and settings and replication
            // HIGH.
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

        private Builder(final ElinBindingDatabaseDetailLevels source) {
            super();

            // This check runs after super(), so a null source fails before any field is read.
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
            // general is a cascading setter: it resets object, settings and replication to the
            // same level. Any individual levels must be set after this call, or they are lost.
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
         * Builds a ElinBindingDatabaseDetailLevels instance using the values of this instance.
         * 
         * @return ElinBindingDatabaseDetailLevels instance.
         */
        public ElinBindingDatabaseDetailLevels build() {
            // Each call yields a new immutable instance. The builder can be changed and built
            // again.
            return new ElinBindingDatabaseDetailLevels(this);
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
            // Delegates to a freshly built instance, so builders with equal values hash equally.
            // Each call allocates a new instance.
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

            // Builders are equal when they would build equal instances, regardless of identity.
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
         * The string passed to each constant is its store key. Renaming one breaks restore of
         * stores written under the old key.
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
