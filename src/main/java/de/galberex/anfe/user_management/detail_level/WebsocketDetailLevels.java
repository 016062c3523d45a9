package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Interface for Store with the WebSocket data.
 */
public class WebsocketDetailLevels {

    /**
     * Built from a fresh builder, so every WebSocket level is LOW; isDefault compares against it.
     */
    private static final WebsocketDetailLevels DEFAULT_INSTANCE = new WebsocketDetailLevels(Builder.newInstance());

    /**
     * @return singleton
     */
    public static WebsocketDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore WebSocket detail level from a store.
     *
     * @param store The store, not null.
     * @return The WebSocket detail level.
     */
    public static WebsocketDetailLevels restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel settings;
    private final DetailLevel object;
    private final DetailLevel replication;

    /**
     * Lazily cached hash; zero means "not yet computed", so a real hash of zero is recomputed each
     * time, harmless because the fields are final.
     */
    private int hash;

    /**
     * Constructor.
     */
    private WebsocketDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.settings = builder.settings;
        this.object = builder.object;
        this.replication = builder.replication;
    }

    /**
     * @return The general detail level.
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * @return The WebSocket settings detail level.
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * @return The object detail level.
     */
    public DetailLevel getObject() {
        return object;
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
        // Value comparison, so any instance with all levels LOW counts as default, not just this
        // singleton.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return The store.
     */
    public PbStore store() {
        // All four levels are written so restore of the result rebuilds an equal instance.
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
        // Single read of the cache into a local; threads racing here compute and store the same
        // value.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Field order fixes the hash value. With all four fields equal to h:
            // (((31+h)*31+h)*31+h)*31+h, wrapping on overflow.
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

        if (!(obj instanceof WebsocketDetailLevels)) {
            return false;
        }

        final WebsocketDetailLevels other = (WebsocketDetailLevels) obj;
        // Only rejects early when both hashes are cached and differ; equal hashes still fall
        // through to the field checks.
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
     * Builder of {@link WebsocketDetailLevels}.
     */
    public static final class Builder {

        /**
         * @return a new builder with default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copy WebSocket Detail Levels data to builder.
         *
         * @param source The source, not null.
         * @return A copy of data.
         */
        public static Builder copyOf(final WebsocketDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Restore WebSocket detail level from a store.
         *
         * @param detailLevels The original values, not null.
         * @return A builder with restored values.
         */
        public static Builder restore(final PbStore detailLevels) {
            // Starts from all-LOW defaults; absent or unparsed entries leave their level
            // unchanged.
            PbArguments.checkNotNull(detailLevels, "store");

            final Builder builder = newInstance();

            // restore common levels
            final PbOptional<DetailLevel> generalLevel = DetailLevel.fromString(detailLevels.getValue(Values.GENERAL
                            .getAddress()));
            // General first, because setGeneral overwrites object, settings and replication;
            // specific entries read afterwards then override it.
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
        private DetailLevel settings;
        private DetailLevel object;
        private DetailLevel replication;

        /**
         * Default constructor.
         */
        private Builder() {
            // These values define DEFAULT_INSTANCE and the restore fallback.
            general = DetailLevel.LOW;
            settings = DetailLevel.LOW;
            object = DetailLevel.LOW;
            replication = DetailLevel.LOW;
        }

        /**
         * Constructor.
         *
         * @param source The source, not null.
         */
        private Builder(final WebsocketDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            settings = source.settings;
            object = source.object;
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
            // Overwrites every level, so specific setters called earlier are lost.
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
         * @return The WebSocket settings detail level.
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * @param settings The WebSocket settings detail level, not null.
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
         * Build a instance of {@link WebsocketDetailLevels}.
         *
         * @return The data object.
         */
        public WebsocketDetailLevels build() {
            return new WebsocketDetailLevels(this);
        }

        /**
         * @return The store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Follows the current mutable state; the value changes after any setter call.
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

            // Equality by the instances the two builders would produce right now.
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

            // This string is the store key; changing it breaks reading stores written before.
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
