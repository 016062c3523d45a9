/*
 * Keeps six Boolean flags (general, object, settings, notificationMessaging, replication,
 * unboundSettings) in an immutable object that can be written to and read from a PbStore. The
 * nested Builder is the only way to create one: it starts with settings and notificationMessaging
 * true, or copies an instance, or is filled by restore. Its build() then hands the fields to the
 * private constructor. store() and Builder.restore agree on keys through the Values constants. On
 * the builder, setGeneral writes its value into all five other flags, so it must be called before
 * any narrower setter whose value should survive.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebrtcServerExpandedSections {
    /**
     * Created from the Builder defaults (settings and notificationMessaging true, the rest false).
     * isDefault compares against this instance by value.
     */
    private static final WebrtcServerExpandedSections DEFAULT_INSTANCE = new WebrtcServerExpandedSections(Builder.newInstance());

    public static WebrtcServerExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any flag absent from the store keeps its Builder default, so an empty store restores to an
     * instance equal to the default one.
     */
    public static WebrtcServerExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * All six are guaranteed non-null, because the Builder starts them non-null and each setter
     * checks its argument. hashCode and equals call methods on them without a null guard.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean notificationMessaging;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Cached hash code, with 0 meaning not yet computed. A state whose real hash is 0 gets
     * recomputed each time.
     */
    private int hash;

    private WebrtcServerExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        notificationMessaging = builder.notificationMessaging;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return general;
    }

    public Boolean getObject() {
        return object;
    }

    public Boolean getSettings() {
        return settings;
    }

    public Boolean getNotificationMessaging() {
        return notificationMessaging;
    }

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Uses equals, so a restored or separately built instance with default flags also counts as
     * default.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag, default or not, so restore(store()) reproduces an equal instance.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.NOTIFICATION_MESSAGING.getAddress(), notificationMessaging);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Folds the six flags in order with multiplier 31, with 1231 for true and 1237 for false.
        // The arithmetic wraps on int overflow. For the default flags the value goes 1268, 40545,
        // 1258126, 39003137 and 1209098484. The last step, 31 × 1209098484 + 1237, wraps to
        // −1172651423, which is still a valid cached value because only 0 is special.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + notificationMessaging.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebrtcServerExpandedSections)) {
            return false;
        }
        WebrtcServerExpandedSections other = (WebrtcServerExpandedSections) obj;
        // Rejects early when both cached hashes are set and differ. Otherwise each field is
        // compared below.
        if (hash != 0 && other.hash != 0) {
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
        if (!notificationMessaging.equals(other.notificationMessaging)) {
            return false;
        }
        if (!replication.equals(other.replication)) {
            return false;
        }
        if (!unboundSettings.equals(other.unboundSettings)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the store form, one address and value per flag.
        return store().toString();
    }

    /**
     * Each constant builds its PbStoreAddress once from its string key when the enum is
     * initialised. Writing and reading a flag must go through the same constant for its value to
     * survive a store round-trip.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        NOTIFICATION_MESSAGING("notificationMessaging"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(WebrtcServerExpandedSections source) {
            return new Builder(source);
        }

        /**
         * General goes first because setGeneral overwrites the other five flags, and any
         * individually stored flag then replaces that value. A store holding general=false and
         * notificationMessaging=true gives all false except notificationMessaging. Settings
         * reverts to false here, even though it defaults to true.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }
            PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }
            PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }
            PbOptional<Boolean> notificationMessaging = store.getValueBool(Values.NOTIFICATION_MESSAGING.getAddress());
            if (notificationMessaging.isPresent()) {
                builder.setNotificationMessaging(notificationMessaging.get());
            }
            PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            return builder;
        }

        /**
         * Defaults for newInstance, and through it for DEFAULT_INSTANCE and for every key missing
         * from a restored store.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean notificationMessaging = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Copies each flag from source so further setter calls on this builder leave source
         * unchanged.
         */
        private Builder(WebrtcServerExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            notificationMessaging = source.notificationMessaging;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Copies the argument into object, settings, notificationMessaging, replication and
         * unboundSettings too. Earlier individual settings are lost, so call this before the
         * narrower setters.
         */
        public Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
            this.settings = general;
            this.notificationMessaging =general;
            this.replication = general;
            this.unboundSettings = general;
            return this;
        }

        public Boolean getObject() {
            return object;
        }

        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        public Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getNotificationMessaging() {
            return notificationMessaging;
        }

        public Builder setNotificationMessaging(Boolean notificationMessaging) {
            PbArguments.checkNotNull(notificationMessaging, "notificationMessaging");
            this.notificationMessaging = notificationMessaging;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Produces a new immutable instance on each call, with its own empty hash cache. Builder
         * changes made afterwards do not affect it.
         */
        public WebrtcServerExpandedSections build() {
            return new WebrtcServerExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Like equals and toString below, this builds a temporary instance on every call. Two
         * builders are equal exactly when their current six flags match, and a builder changed
         * after use as a hash key no longer matches its earlier hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
