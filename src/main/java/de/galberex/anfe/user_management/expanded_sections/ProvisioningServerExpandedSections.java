package de.galberex.anfe.user_management.expanded_sections;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expanded sections for provisioning servers.
 */
public class ProvisioningServerExpandedSections {

    /**
     * Built from a fresh builder, so the defaults are the builder's initializers: only settings is
     * true, the rest are false. isDefault depends on this instance.
     */
    private static final ProvisioningServerExpandedSections DEFAULT_INSTANCE = new ProvisioningServerExpandedSections(
            Builder.newInstance());

    /**
     * Gets the default settings.
     *
     * @return
     *             Default settings.
     */
    public static ProvisioningServerExpandedSections getDefaultInstance() {
        // Always the same shared immutable instance.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of this class from a pure backend data store object.
     *
     * @param store
     *            Store representation of the settings to restore.
     * @return
     *             Restored settings instance.
     */
    public static ProvisioningServerExpandedSections restore(PbStore store) {
        // Sections absent from the store keep their defaults. An empty store restores the default
        // instance.
        return Builder.restore(store)
                .build();
    }

    /**
     * The addresses are the keys shared by store and restore. Renaming one orphans data already
     * stored under the old key.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * The section fields are never null. Builder initializers are non-null and every setter
     * rejects null, which the unchecked dereferences in hashCode and equals rely on.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Lazily cached hash code; 0 means "not computed yet". The racy write is harmless since the
     * value depends only on final fields.
     */
    private int hash;

    private ProvisioningServerExpandedSections(final Builder builder) {
        checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    /**
     * Gets the value of the 'General' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getGeneral() {
        return general;
    }

    /**
     * Gets the value of the 'Object' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getObject() {
        return object;
    }

    /**
     * Gets the value of the 'Settings' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getSettings() {
        return settings;
    }

    /**
     * Gets the value of the 'Replication' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getReplication() {
        return replication;
    }

    /**
     * Gets the value of the 'Unbound Settings' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Checks if these settings are filled with default values.
     *
     * @return
     *             {@code true} if these settings equals the default settings;
     *             {@code false} otherwise.
     */
    public boolean isDefault() {
        // Compares values, so any instance equal to the defaults counts, not just the shared
        // instance.
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Gets this setting as store object to use within the backend interface.
     *
     * @return
     *             Data store representation of this settings
     */
    public PbStore store() {
        // All sections are written, including default values, so a round trip through restore
        // reproduces every value.
        final PbStore.Builder b = PbStore.Builder.newInstance();

        b.setValue(Values.GENERAL.getAddress(), general);
        b.setValue(Values.OBJECT.getAddress(), object);
        b.setValue(Values.SETTINGS.getAddress(), settings);
        b.setValue(Values.REPLICATION.getAddress(), replication);
        b.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

        return b.build();
    }

    /**
     * Gets a builder for the same content as this class holds.
     *
     * @return
     *             Equivalent builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int tmp = hash;
        // A computed hash of 0 is never cached and is recomputed each call.
        if (tmp == 0) {
            final int prime = 31;
            tmp = 1;
            tmp = prime * tmp + general.hashCode();
            tmp = prime * tmp + object.hashCode();
            tmp = prime * tmp + settings.hashCode();
            tmp = prime * tmp + replication.hashCode();
            tmp = prime * tmp + unboundSettings.hashCode();
            hash = tmp;
        }
        return tmp;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProvisioningServerExpandedSections)) {
            return false;
        }
        final ProvisioningServerExpandedSections other = (ProvisioningServerExpandedSections) obj;
        // Only applies when both hashes are cached. Differing hashes prove differing values.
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
     * Builder for provisioning server expanded sections.
     */
    public static final class Builder {

        /**
         * Gets a new builder instance.
         *
         * @return
         *             New builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Gets a new builder instance with the same data as the given
         * settings.
         *
         * @param source
         *            Copy base.
         * @return
         *             New builder.
         */
        public static Builder copyOf(final ProvisioningServerExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Restores a settings instance from the given store.
         *
         * @param store
         *            Store to get the data from
         * @return
         *             New builder.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<Boolean> v;

            // General is read first because setGeneral overwrites every other section. Stored
            // values for individual sections then override it. Example: general=false with
            // settings=true restores only settings as true.
            v = store.getValueBool(Values.GENERAL.getAddress());
            if (v.isPresent()) {
                builder.setGeneral(v.get());
            }

            v = store.getValueBool(Values.OBJECT.getAddress());
            if (v.isPresent()) {
                builder.setObject(v.get());
            }

            v = store.getValueBool(Values.SETTINGS.getAddress());
            if (v.isPresent()) {
                builder.setSettings(v.get());
            }

            v = store.getValueBool(Values.REPLICATION.getAddress());
            if (v.isPresent()) {
                builder.setReplication(v.get());
            }

            v = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (v.isPresent()) {
                builder.setUnboundSettings(v.get());
            }

            return builder;

        }

        /**
         * These initializers are the defaults: a builder from newInstance equals the default
         * instance once built.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Copies the immutable source's values. Changes to the builder never affect the source.
         */
        private Builder(final ProvisioningServerExpandedSections source) {
            checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        /**
         * Gets the value of the 'General' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets the value of the 'General' section.
         *
         * @param general
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setGeneral(final Boolean general) {
            checkNotNull(general, "general");

            // Setting general cascades its value to all other sections, replacing earlier
            // individual settings. Set individual sections after general to make them differ.
            this.general = general;
            object = general;
            settings = general;
            replication = general;
            unboundSettings = general;

            return this;
        }

        /**
         * Gets the value of the 'Object' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getObject() {
            return object;
        }

        /**
         * Sets the value of the 'Object' section.
         *
         * @param object
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setObject(final Boolean object) {
            // Null is rejected to keep the never-null invariant of the built instance. The same
            // holds for every setter below.
            checkNotNull(object, "object");
            this.object = object;

            return this;
        }

        /**
         * Gets the value of the 'Settings' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getSettings() {
            return settings;
        }

        /**
         * Sets the value of the 'Settings' section.
         *
         * @param settings
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setSettings(final Boolean settings) {
            checkNotNull(settings, "settings");
            this.settings = settings;

            return this;
        }

        /**
         * Gets the value of the 'Replication' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getReplication() {
            return replication;
        }

        /**
         * Sets the value of the 'Replication' section.
         *
         * @param replication
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setReplication(final Boolean replication) {
            checkNotNull(replication, "replication");
            this.replication = replication;

            return this;
        }

        /**
         * Gets the value of the 'Unbound Settings' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        /**
         * Sets the value of the 'Unbound Settings' section.
         *
         * @param unboundSettings
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setUnboundSettings(final Boolean unboundSettings) {
            checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;

            return this;
        }

        /**
         * Creates a new settings instance with the data of this builder.
         *
         * @return
         *             Settings consisting of this builder data.
         */
        public ProvisioningServerExpandedSections build() {
            // A new instance on every call. Building again after further changes leaves earlier
            // results untouched.
            return new ProvisioningServerExpandedSections(this);
        }

        /**
         * Builds the data of this builder as data store object.
         *
         * @return
         *             Data store representation of this builder.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Changes whenever the builder is modified. Do not mutate a builder while it is used
            // as a hash key.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ProvisioningServerExpandedSections.Builder)) {
                return false;
            }
            final ProvisioningServerExpandedSections.Builder other = (ProvisioningServerExpandedSections.Builder) obj;
            // Builders compare by the instance they would build, and never equal a built instance
            // itself.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
