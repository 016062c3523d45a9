/*
 * Holds an immutable set of five non-null Boolean section flags and turns it into a PbStore and
 * back, using the keys defined in Values. Every instance is made by Builder.build, so
 * getDefaultInstance, restore and newBuilder all go through the builder, whose field initializers
 * set the defaults: settings starts true and the other four start false. Builder.restore begins
 * from those defaults and applies each key it finds, reading general first because setGeneral
 * overwrites every other flag. Equality and hashing compare all five flags, and the instance
 * caches its hash after the first computation.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkPeerWhitelistExpandedSections {

    /**
     * Built from an untouched builder, so it carries the builder defaults (settings true, the rest
     * false); isDefault compares against this instance.
     */
    private static final NetworkPeerWhitelistExpandedSections DEFAULT_INSTANCE = new NetworkPeerWhitelistExpandedSections(Builder.newInstance());

    public static NetworkPeerWhitelistExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store keep the builder defaults, so an empty store yields an instance
     * equal to the default instance.
     */
    public static NetworkPeerWhitelistExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these flags can be null: the builder fields start non-null and every builder setter
     * rejects null, so hashCode and equals dereference them without checks.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;
    /**
     * Cached result of hashCode; 0 means not yet computed, so a hash that really comes out as 0 is
     * recomputed on each call.
     */
    private int hash;

    private NetworkPeerWhitelistExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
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

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Compares by value, so an instance restored from an empty store or built from a fresh builder
     * also counts as default.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag under its Values address, including flags still at their default, and
     * restore reads the same addresses.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example for the default flags (false, false, true, false, false), with Boolean hashing
        // false to 1237 and true to 1231: the running result goes 1268, 40545, 1258126, 39003143
        // and ends at 1209098670.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkPeerWhitelistExpandedSections)) {
            return false;
        }
        final NetworkPeerWhitelistExpandedSections other = (NetworkPeerWhitelistExpandedSections) obj;
        // If both hashes are already cached and differ, the flags must differ, so the field checks
        // are skipped; an uncached side (0) falls through to them.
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
        if (!unboundSettings.equals(other.unboundSettings)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable holder for the five flags; build copies the current values into a new immutable
     * instance, so later setter calls leave instances already built unchanged.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkPeerWhitelistExpandedSections source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // General has to be applied before the other keys because setGeneral overwrites all
            // flags; each later key that is present then overrides the cascade. Example: a store
            // with general=true and settings=false restores all flags true except settings.
            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }

            return builder;
        }

        /**
         * These initializers are the defaults shared by newInstance, restore and DEFAULT_INSTANCE.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        private Builder() {
        }

        private Builder(final NetworkPeerWhitelistExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;

        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Order matters for callers: calling this after a specific setter discards the value that
         * setter stored.
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;

            // the general flag applies to every other section as well
            this.object = general;
            this.settings = general;
            this.replication = general;
            this.unboundSettings = general;

            return this;
        }

        public Boolean getObject() {
            return object;
        }

        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        public Builder setSettings(final Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        public Builder setReplication(final Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        public NetworkPeerWhitelistExpandedSections build() {
            return new NetworkPeerWhitelistExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance on each call, so nothing is cached and the result follows the
         * builder's current flags; equal builders hash alike because both use the instance hash.
         */
        @Override
        public int hashCode() {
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
            // Two builders are equal when their current flags are, compared through freshly built
            // instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each flag to its PbStore key; store and restore both look up these strings, so changing
     * one makes restore miss values written under the old key.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Each key name is turned into its PbStoreAddress once, when the enum is initialized, and
         * that address is reused for every read and write.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
