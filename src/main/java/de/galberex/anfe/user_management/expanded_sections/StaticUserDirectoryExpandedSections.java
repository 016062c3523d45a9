package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of five section flags, each never null once built. A builder supplies the values,
 * and a store object carries them in and out under fixed keys.
 */
public class StaticUserDirectoryExpandedSections {

    /**
     * Built from a fresh builder, so it holds settings true and every other flag false. isDefault
     * compares against exactly these values.
     */
    private static final StaticUserDirectoryExpandedSections DEFAULT_INSTANCE = new StaticUserDirectoryExpandedSections(
            Builder.newInstance());

    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Lazily cached hash code; 0 means not yet computed. The fields are final, so the cached value
     * never goes stale.
     */
    private int hash;

    /**
     * Returns the singleton default instance.
     * <p>
     * This instance is equivalent to {@code Builder.newInstance().build()}.
     */
    public static StaticUserDirectoryExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore an instance from a compatible store object.
     *
     * @param store
     *            The store object.
     * @return The restored instance.
     */
    public static StaticUserDirectoryExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private StaticUserDirectoryExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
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
     * Returns {@code true} if the object is equal to the default instance.
     *
     * @see #getDefaultInstance()
     */
    public boolean isDefault() {
        // Compares by value, so an instance built or restored with the default flags counts as
        // default even when it is not this very object.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Returns a {@link Store} representation of this UserDirectoryExpandedSections.
     *
     * @return The store representation.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        // Written through setValueBool with an unboxed value, unlike the four calls above. Either
        // way it is read back by getValueBool in restore.
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings.booleanValue());
        return storeBuilder.build();
    }

    /**
     * Returns a new {@code Builder} initialized to the value of this UserDirectoryExpandedSections.
     *
     * @return The new {@code Builder}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A hash that happens to compute to 0 is recomputed on every call. That costs time but
        // gives the same result each time.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            // Adding a flag means adding it here, in equals, in store and in restore. Otherwise
            // equal-looking instances would hash, compare or round-trip differently.
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof StaticUserDirectoryExpandedSections))
            return false;
        StaticUserDirectoryExpandedSections other = (StaticUserDirectoryExpandedSections) obj;
        // Fast reject only when both hashes are already cached. A zero means not computed, so the
        // check falls through to comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!general.equals(other.general))
            return false;
        if (!object.equals(other.object))
            return false;
        if (!settings.equals(other.settings))
            return false;
        if (!replication.equals(other.replication))
            return false;
        if (!unboundSettings.equals(other.unboundSettings))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * This builder class can be used to construct instances of the {@link StaticUserDirectoryExpandedSections} class.
     * Generally, the {@link #build()} method should be used to create new instances.
     */
    public static final class Builder {

        /**
         * Creates a new empty builder.
         *
         * @return The new builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized to the value of the specified UserDirectoryExpandedSections object.
         *
         * @param expandedSections
         *            The UserDirectoryExpandedSections to create the builder from.
         * @return The new builder.
         */
        public static Builder copyOf(StaticUserDirectoryExpandedSections expandedSections) {
            return new Builder(expandedSections);
        }

        /**
         * Restore an instance from a compatible store object.
         *
         * @param store
         *            The store object.
         * @return The restored instance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The general key is applied first because setGeneral overwrites all five flags. Keys
            // read after it then override individual flags. Example: general=false with
            // settings=true restores as everything false except settings.
            PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            // A missing key keeps the builder default, so an empty store restores to the default
            // instance.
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

        private Boolean general;
        private Boolean object;
        private Boolean settings;
        private Boolean replication;
        private Boolean unboundSettings;

        private Builder() {
            // Only settings starts as true; an empty builder builds an instance equal to the
            // default instance.
            this.general = false;
            this.object = false;
            this.settings = true; // Apply Default
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(StaticUserDirectoryExpandedSections expandedSections) {
            // Copying shares the Boolean objects. That is harmless because Boolean is immutable.
            PbArguments.checkNotNull(expandedSections, "source");
            this.general = expandedSections.general;
            this.object = expandedSections.object;
            this.settings = expandedSections.settings;
            this.replication = expandedSections.replication;
            this.unboundSettings = expandedSections.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets the general section and applies the same value to all other sections.
         * <p>
         * The new value must not be {@code null}.
         */
        public Builder setGeneral(Boolean general) {
            // Rejecting null here keeps every built instance free of null flags, which hashCode,
            // equals and store rely on.
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            // Overwrites every section flag, so calling it after setObject, setSettings and the
            // like discards those values. Set general first, then override single sections.
            this.object = general;
            this.settings = general;
            this.replication = general;
            this.unboundSettings = general;
            return this;
        }

        public Boolean getObject() {
            return object;
        }

        /**
         * The new value must not be {@code null}.
         */
        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        /**
         * The new value must not be {@code null}.
         */
        public Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        /**
         * The new value must not be {@code null}.
         */
        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        /**
         * The new value must not be {@code null}.
         */
        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Creates a new {@code UserDirectoryExpandedSections} instance using the current contents of this builder.
         *
         * @return The new {@code UserDirectoryExpandedSections} instance.
         */
        public StaticUserDirectoryExpandedSections build() {
            return new StaticUserDirectoryExpandedSections(this);
        }

        /**
         * Returns a {@link Store} representation of this UserDirectoryExpandedSections.
         *
         * @return The store representation.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call, so the result follows the builder's
            // current flags. A builder used as a hash key must not be changed afterwards.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Equal when the built instances are equal, which means all five flags match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built instance, which is its store representation.
            return build().toString();
        }

    }

    private enum Values implements PbStoreField {
        GENERAL("general"), OBJECT("object"), SETTINGS("settings"), REPLICATION("replication"),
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

}
