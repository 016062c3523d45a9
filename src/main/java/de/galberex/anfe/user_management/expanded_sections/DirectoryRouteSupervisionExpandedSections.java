package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of on/off flags for the sections of a view. Instances are only made through
 * Builder, which rejects null, so every field is non-null once built.
 */
public class DirectoryRouteSupervisionExpandedSections {

    // Default instance
    private static final DirectoryRouteSupervisionExpandedSections DEFAULT_INSTANCE = new DirectoryRouteSupervisionExpandedSections(
            Builder.newInstance());

    /**
     * Returns the default instance of DirectoryRouteSupervisionExpandedSections.
     *
     * @return the default instance
     */
    public static DirectoryRouteSupervisionExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     *
     * @param from the store to read the values from
     * @return an instance of DirectoryRouteSupervisionExpandedSections containing the values from store
     */
    public static DirectoryRouteSupervisionExpandedSections restore(PbStore from) {
        return Builder.restore(from).build();
    }


    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean test;
    private final Boolean replication;
    private final Boolean unboundSettings;
    private int hash;

    /**
     *
     * @param builder the builder holding all values of the new instance
     */
    private DirectoryRouteSupervisionExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.test = builder.test;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    /**
     * Get method for the field "general"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getGeneral() {
        return general;
    }

    /**
     * Get method for the field "object"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getObject() {
        return object;
    }

    /**
     * Get method for the field "settings"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getSettings() {
        return settings;
    }

    /**
     * Get method for the field "test"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getTest() {
        return test;
    }

    /**
     * Get method for the field "replication"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getReplication() {
        return replication;
    }

    /**
     * Get method for the field "unboundSettings"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Show if this expandedSections is a default instance
     *
     * @return true if this expandedSections is a default instance
     */
    public boolean isDefault() {
        // Value comparison against the builder defaults, not an identity check.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Creates a store with all values of the expanded sections
     *
     * @return a store containing all values of the expanded sections
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.TEST.getAddress(), this.test);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        // Unboxed on purpose for setValueBool; safe from null only because the builder rejects
        // null.
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());
        return storeBuilder.build();
    }

    /**
     *
     * @return a builder containing all values of this instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed and cached; 0 doubles as "not computed", so a real hash of 0 is recomputed
     * on each call with the same result.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.settings.hashCode();
            result = prime * result + this.test.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectoryRouteSupervisionExpandedSections)) {
            return false;
        }
        DirectoryRouteSupervisionExpandedSections other = (DirectoryRouteSupervisionExpandedSections)obj;
        // The cached hash is only a quick mismatch test when both sides are already computed;
        // field comparison still decides equality.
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
        if (!test.equals(other.test)) {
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
     * Builder of the {@linkplain DirectoryRouteSupervisionExpandedSections}
     */
    public static final class Builder {

        /**
         *
         * @return a new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         *
         * @param source the source DirectoryRouteSupervisionExpandedSections
         * @return a new builder containing all values of the source
         *         DirectoryRouteSupervisionExpandedSections
         */
        public static Builder copyOf(DirectoryRouteSupervisionExpandedSections source) {
            return new Builder(source);
        }

        /**
         *
         * @param from the store to read the values from
         * @return a builder containing the values from store
         */
        public static Builder restore(PbStore from) {
            PbArguments.checkNotNull(from, "store");
            Builder builder = newInstance();

            // A key missing from the store leaves the builder default, or the value spread by
            // "general", in place.
            PbOptional<Boolean> general = from
                    .getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                // setGeneral overwrites every other section, so it must stay first; the values
                // read afterwards then override it individually.
                builder.setGeneral(general.get());
            }

            PbOptional<Boolean> object = from
                    .getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            PbOptional<Boolean> settings = from
                    .getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            PbOptional<Boolean> test = from
                    .getValueBool(Values.TEST.getAddress());
            if (test.isPresent()) {
                builder.setTest(test.get());
            }

            PbOptional<Boolean> replication = from
                    .getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            PbOptional<Boolean> unboundSettings = from
                    .getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            return builder;
        }

        private Boolean general;
        private Boolean object;
        private Boolean settings;
        private Boolean test;
        private Boolean replication;
        private Boolean unboundSettings;
        
        /**
         * Defaults: only "settings" starts true. DEFAULT_INSTANCE and isDefault() depend on these
         * values.
         */
        private Builder() {
            this.general = false;
            this.object = false;
            this.settings = true;
            this.test = false;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(DirectoryRouteSupervisionExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.test = source.test;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        /**
         *
         * @return general
         */
        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets "general" and applies the same value to all other sections.
         *
         * @param general
         * @return this builder
         */
        public Builder setGeneral(Boolean general) {
            // Cascades to every section, so any individual value set before this call is lost.
            PbArguments.checkNotNull(general,"general");
            this.general = general;
            this.object = general;
            this.settings = general;
            this.test = general;
            this.replication = general;
            this.unboundSettings = general;
            return this;
        }

        /**
         *
         * @return object
         */
        public Boolean getObject() {
            return object;
        }

        /**
         *
         * @param object
         * @return this builder
         */
        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        /**
         *
         * @return settings
         */
        public Boolean getSettings() {
            return settings;
        }

        /**
         *
         * @param settings
         * @return this builder
         */
        public Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        /**
         *
         * @return test
         */
        public Boolean getTest() {
            return test;
        }

        /**
         *
         * @param test
         * @return this builder
         */
        public Builder setTest(Boolean test) {
            PbArguments.checkNotNull(test, "test");
            this.test = test;
            return this;
        }
        
        /**
         *
         * @return replication
         */
        public Boolean getReplication() {
            return replication;
        }

        /**
         *
         * @param replication
         * @return this builder
         */
        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }
        
        /**
         *
         * @return unboundSettings
         */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        /**
         *
         * @param unboundSettings
         * @return this builder
         */
        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }


        /**
         *
         * @return {@linkplain DirectoryRouteSupervisionExpandedSections} instance containing all
         *         the values of the builder.
         */
        public DirectoryRouteSupervisionExpandedSections build() {
            return new DirectoryRouteSupervisionExpandedSections(this);
        }

        /**
         * Shortcut for build().store()
         *
         * @return The value is calculated by <code>this.build().store()</code>
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a snapshot on every call, so the hash follows the builder's current state and
         * changes when the builder is modified.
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
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /*
     * Each section in ExpandedSections has a store address
     */
    private enum Values implements PbStoreField {

        /**
         * Store keys for each section; changing a string makes previously stored values unreadable
         * under the new key.
         */
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        TEST("test"),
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
}
