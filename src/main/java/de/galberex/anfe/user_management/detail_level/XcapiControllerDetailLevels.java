package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Interface for Store with the XCAPI Controller data.
 */
public class XcapiControllerDetailLevels {

    /**
     * Built from a fresh builder, so every XCAPI Controller level is LOW; isDefault compares
     * against it.
     */
    private static final XcapiControllerDetailLevels DEFAULT_INSTANCE = new XcapiControllerDetailLevels(Builder.newInstance());

    /**
     * @return singleton
     */
    public static XcapiControllerDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore XCAPI Controller detail level from a store.
     *
     * @param store The store, not null.
     * @return The XCAPI Controller detail level.
     */
    public static XcapiControllerDetailLevels restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash; zero means "not yet computed", and a true zero hash is just recomputed
     * since fields are final.
     */
    private int hash;

    /**
     * Constructor.
     */
    private XcapiControllerDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }

    /**
     * @return The general detail level.
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * @return The object detail level.
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * @return The XCAPI Controller settings detail level.
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * @return The replication detail level.
     */
    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * @return <code>true</code> if detail level is default brief otherwise <code>false</code>.
     */
    public boolean isDefault() {
        // Value comparison against the all-LOW instance, so rebuilt or restored equal instances
        // also count as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return The store.
     */
    public PbStore store() {
        // Writes every level so a restore of this store yields an equal instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    /**
     * @return A builder with the same values of this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once; concurrent callers compute the same value, so the unsynchronized
        // write is benign.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Order of fields fixes the result. With all four equal to h:
            // (((31+h)*31+h)*31+h)*31+h, with int overflow wrapping.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof XcapiControllerDetailLevels)) {
            return false;
        }

        final XcapiControllerDetailLevels other = (XcapiControllerDetailLevels) obj;
        // Early exit only when both cached hashes exist and differ; matching hashes still need
        // field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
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

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder of {@link XcapiControllerDetailLevels}.
     */
    public static final class Builder {

        /**
         * @return a new builder with default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copy XCAPI Controller Detail Levels data to builder.
         *
         * @param source The source, not null.
         * @return A copy of data.
         */
        public static Builder copyOf(final XcapiControllerDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Restore XCAPI Controller detail level from a store.
         *
         * @param detailLevels The original values, not null.
         * @return A builder with restored values.
         */
        public static Builder restore(final PbStore detailLevels) {
            // Starts from all-LOW defaults; missing or unparsed entries keep their default level.
            PbArguments.checkNotNull(detailLevels, "store");

            final Builder builder = newInstance();

            // restore common levels
            final PbOptional<DetailLevel> generalLevel = DetailLevel.fromString(detailLevels.getValue(Values.GENERAL
                            .getAddress()));
            // Applied before the specific levels because setGeneral overwrites all of them;
            // entries read after it override per level.
            if (generalLevel.isPresent()) {
                builder.setGeneral(generalLevel.get());
            }
            final PbOptional<DetailLevel> objectLevel = DetailLevel.fromString(detailLevels.getValue(Values.OBJECT
                            .getAddress()));
            if (objectLevel.isPresent()) {
                builder.setObject(objectLevel.get());
            }

            // restore specific levels
            final PbOptional<DetailLevel> settingsLevel = DetailLevel.fromString(detailLevels.getValue(Values.SETTINGS
                            .getAddress()));
            if (settingsLevel.isPresent()) {
                builder.setSettings(settingsLevel.get());
            }
            final PbOptional<DetailLevel> replicationLevel = DetailLevel.fromString(detailLevels.getValue(Values.REPLICATION
                            .getAddress()));
            if (replicationLevel.isPresent()) {
                builder.setReplication(replicationLevel.get());
            }

            return builder;
        }

        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel settings;
        private DetailLevel replication;

        /**
         * Default constructor.
         */
        private Builder() {
            // These defaults define DEFAULT_INSTANCE and what restore falls back to.
            general = DetailLevel.LOW;
            object = DetailLevel.LOW;
            settings = DetailLevel.LOW;
            replication = DetailLevel.LOW;
        }

        /**
         * Constructor.
         *
         * @param source The source, not null.
         */
        private Builder(final XcapiControllerDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
        }

        /**
         * @return The general detail level.
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Set all levels.
         *
         * @param general The general detail level, not null.
         * @return This builder
         */
        public Builder setGeneral(final DetailLevel general) {
            // Sets every level to the given value, discarding earlier specific settings.
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.settings = general;
            this.replication = general;

            return this;
        }

        /**
         * @return The object detail level.
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * @param object The object detail level, not null.
         * @return This builder
         */
        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        /**
         * @return The XCAPI Controller settings detail level.
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * @param settings The XCAPI Controller settings detail level, not null.
         * @return This builder
         */
        public Builder setSettings(final DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        /**
         * @return The replication detail level.
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * @param replication The replication detail level, not null.
         * @return This builder
         */
        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /**
         * Build a instance of {@link XcapiControllerDetailLevels}.
         *
         * @return The data object.
         */
        public XcapiControllerDetailLevels build() {
            return new XcapiControllerDetailLevels(this);
        }

        /**
         * @return The store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Tracks current mutable state, so it changes after setter calls; avoid as a hash key
            // while mutating.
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

            // Builders compare equal when the instances they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    private enum Values implements PbStoreField {

        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // This string is the key in the store; renaming it makes older stored data restore as
            // defaults.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * @return The address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
