package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Interface for Store with the WebRTC server data.
 */
public class WebrtcServerDetailLevels {

    /**
     * Built from a fresh builder, so it holds the builder defaults; isDefault compares against it.
     * For WebRTC server that means every level LOW except notification messaging, which is HIGH.
     */
    private static final WebrtcServerDetailLevels DEFAULT_INSTANCE = new WebrtcServerDetailLevels(Builder.newInstance());

    /**
     * @return singleton
     */
    public static WebrtcServerDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore WebRTC Server detail level from a store.
     *
     * @param store The store, not null.
     * @return The WebRTC Server detail level.
     */
    public static WebrtcServerDetailLevels restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel settings;
    private final DetailLevel notificationMessaging;
    private final DetailLevel object;
    private final DetailLevel replication;

    /**
     * Lazily cached hash; zero means "not yet computed". A real hash of zero is recomputed on
     * every call, which is harmless because the fields are final.
     */
    private int hash;

    /**
     * Constructor.
     */
    private WebrtcServerDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.settings = builder.settings;
        this.notificationMessaging = builder.notificationMessaging;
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
     * @return The WebRTC Server settings detail level.
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * @return The notification messaging detail level.
     */
    public DetailLevel getNotificationMessaging() {
        return notificationMessaging;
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
        // Compares by value, not identity, so a restored or rebuilt instance with the default
        // levels also counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return The store.
     */
    public PbStore store() {
        // Every level is written, including ones equal to the default, so restore of this store
        // reproduces the exact same instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.NOTIFICATION_MESSAGING.getAddress(), notificationMessaging);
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
        // Reads the cache once into a local so a concurrent writer cannot make this call return a
        // half-set value; racing threads compute the same number.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Field order here must stay fixed; changing it changes every hash. Example with all
            // five fields equal to h: ((((31+h)*31+h)*31+h)*31+h)*31+h, wrapping on int overflow.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + notificationMessaging.hashCode();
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

        if (!(obj instanceof WebrtcServerDetailLevels)) {
            return false;
        }

        final WebrtcServerDetailLevels other = (WebrtcServerDetailLevels) obj;
        // Shortcut only when both hashes are already cached; unequal cached hashes prove
        // inequality, equal ones still need the field checks below.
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

        if (!notificationMessaging.equals(other.notificationMessaging)) {
            return false;
        }

        if (!replication.equals(other.replication)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so two equal instances always print the same.
        return store().toString();
    }

    /**
     * Builder of {@link WebrtcServerDetailLevels}.
     */
    public static final class Builder {

        /**
         * @return a new builder with default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copy WebRTC Server Detail Levels data to builder.
         *
         * @param source The source, not null.
         * @return A copy of data.
         */
        public static Builder copyOf(final WebrtcServerDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Restore WebRTC Server detail level from a store.
         *
         * @param detailLevels The original values, not null.
         * @return A builder with restored values.
         */
        public static Builder restore(final PbStore detailLevels) {
            // Starts from defaults; any level missing from the store, or not parsed by fromString,
            // keeps its default value.
            PbArguments.checkNotNull(detailLevels, "store");

            final Builder builder = newInstance();

            // restore common levels
            final PbOptional<DetailLevel> generalLevel = DetailLevel.fromString(detailLevels.getValue(Values.GENERAL
                            .getAddress()));
            // General must be applied before the specific levels because setGeneral overwrites all
            // of them; reordering would let general wipe out restored specific values.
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
            final PbOptional<DetailLevel> notificationMessagingLevel = DetailLevel.fromString(detailLevels
                            .getValue(Values.NOTIFICATION_MESSAGING.getAddress()));
            if (notificationMessagingLevel.isPresent()) {
                builder.setNotificationMessaging(notificationMessagingLevel.get());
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
        private DetailLevel notificationMessaging;
        private DetailLevel object;
        private DetailLevel replication;

        /**
         * Default constructor.
         */
        private Builder() {
            // These defaults define DEFAULT_INSTANCE and the fallback for restore; changing one
            // changes what isDefault accepts.
            general = DetailLevel.LOW;
            settings = DetailLevel.LOW;
            notificationMessaging = DetailLevel.HIGH;
            object = DetailLevel.LOW;
            replication = DetailLevel.LOW;
        }

        /**
         * Constructor.
         *
         * @param source The source, not null.
         */
        private Builder(final WebrtcServerDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            settings = source.settings;
            notificationMessaging = source.notificationMessaging;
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
            // Cascades to every level, so call it before any specific setter that should survive.
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.settings = general;
            this.notificationMessaging = general;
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
         * @return The WebRTC Server settings detail level.
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * @param settings The WebRTC Server settings detail level, not null.
         * @return This builder
         */
        public Builder setSettings(final DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        /**
         * @return The notification messaging detail level.
         */
        public DetailLevel getNotificationMessaging() {
            return notificationMessaging;
        }

        /**
         * @param notificationMessaging The notification messaging detail level, not null.
         * @return This builder
         */
        public Builder setNotificationMessaging(final DetailLevel notificationMessaging) {
            PbArguments.checkNotNull(notificationMessaging, "notificationMessaging");

            this.notificationMessaging = notificationMessaging;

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
         * Build a instance of {@link WebrtcServerDetailLevels}.
         *
         * @return The data object.
         */
        public WebrtcServerDetailLevels build() {
            return new WebrtcServerDetailLevels(this);
        }

        /**
         * @return The store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builders are mutable, so this hash changes whenever a setter is called; do not keep
            // a builder as a key in a hash-based collection while changing it.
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

            // Two builders are equal when they would build equal instances; each call builds fresh
            // objects.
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
        NOTIFICATION_MESSAGING("notificationMessaging"),
        REPLICATION("replication"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address string is the key written into and read from the store; renaming it
            // makes previously stored data restore as defaults.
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
