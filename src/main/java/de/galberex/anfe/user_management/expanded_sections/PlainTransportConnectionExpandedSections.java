package de.galberex.anfe.user_management.expanded_sections;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expanded sections for plain transport connections.
 */
public class PlainTransportConnectionExpandedSections {

    /**
     * Built from a fresh builder, so the defaults are the builder's field initializers: only
     * settings is true, every other section is false. isDefault compares against this instance, so
     * changing an initializer changes what counts as default.
     */
    private static final PlainTransportConnectionExpandedSections DEFAULT_INSTANCE = new PlainTransportConnectionExpandedSections(
            Builder.newInstance());

    /**
     * Gets the default settings.
     *
     * @return
     *             Default settings.
     */
    public static PlainTransportConnectionExpandedSections getDefaultInstance() {
        // Always the same shared instance. It is immutable, so callers may keep and compare it
        // freely.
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
    public static PlainTransportConnectionExpandedSections restore(PbStore store) {
        // Keys missing from the store keep the builder defaults. An empty store therefore restores
        // an instance equal to the default instance.
        return Builder.restore(store)
                .build();
    }

    /**
     * Each constant's address is the key used both by store and by restore. Renaming an address
     * string makes previously stored data for that section unreadable, and the section falls back
     * to its default.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        AUTHENTICATION("authentication"),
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
     * None of the section fields is ever null. The initializers are non-null and every setter
     * rejects null, so hashCode and equals dereference them without checks.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean authentication;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Lazily cached hash code; 0 means "not computed yet". The unsynchronized write is harmless
     * because every thread derives the same value from final fields.
     */
    private int hash;

    private PlainTransportConnectionExpandedSections(final Builder builder) {
        checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        authentication = builder.authentication;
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
     * Gets the value of the 'Authentication' section.
     *
     * @return
     *             Value of the section.
     */
    public Boolean getAuthentication() {
        return authentication;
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
        // Value comparison, not identity: any instance holding the default values counts as
        // default.
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Gets this setting as store object to use within the backend interface.
     *
     * @return
     *             Data store representation of this settings
     */
    public PbStore store() {
        // Every section is written, even when it equals its default, so restoring the result
        // reproduces all values exactly.
        final PbStore.Builder b = PbStore.Builder.newInstance();

        b.setValue(Values.GENERAL.getAddress(), general);
        b.setValue(Values.OBJECT.getAddress(), object);
        b.setValue(Values.SETTINGS.getAddress(), settings);
        b.setValue(Values.AUTHENTICATION.getAddress(), authentication);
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
        // A hash that genuinely equals 0 is never cached and is recomputed on every call.
        if (tmp == 0) {
            final int prime = 31;
            tmp = 1;
            tmp = prime * tmp + general.hashCode();
            tmp = prime * tmp + object.hashCode();
            tmp = prime * tmp + settings.hashCode();
            tmp = prime * tmp + authentication.hashCode();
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
        if (!(obj instanceof PlainTransportConnectionExpandedSections)) {
            return false;
        }
        final PlainTransportConnectionExpandedSections other = (PlainTransportConnectionExpandedSections) obj;
        // Only used when both hashes are cached. Equal values always hash equally, so differing
        // cached hashes prove inequality without comparing fields.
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
        if (!authentication.equals(other.authentication)) {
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
     * Builder for plain transport connection expanded sections.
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
        public static Builder copyOf(final PlainTransportConnectionExpandedSections source) {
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
            // A null store is rejected before any field is read.
            checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<Boolean> v;

            // General must be restored first because setGeneral overwrites all other sections. The
            // reads that follow then apply each stored section on top. Example: general=true with
            // authentication=false restores everything true except authentication. Reading general
            // last would wipe the other stored values.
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

            v = store.getValueBool(Values.AUTHENTICATION.getAddress());
            if (v.isPresent()) {
                builder.setAuthentication(v.get());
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
         * These initializers are the defaults: a builder from newInstance builds an instance equal
         * to getDefaultInstance.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean authentication = false;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Copies the immutable source's values. Changing the builder later never alters the
         * source.
         */
        private Builder(final PlainTransportConnectionExpandedSections source) {
            checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            authentication = source.authentication;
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

            // Setting general cascades the value to every other section, discarding earlier
            // individual settings. Example: setAuthentication(true).setGeneral(false) leaves
            // authentication false. Call the individual setters afterwards to deviate from
            // general.
            this.general = general;
            object = general;
            settings = general;
            authentication = general;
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
         * Gets the value of the 'Authentication' section.
         *
         * @return
         *             Value of the section.
         */
        public Boolean getAuthentication() {
            return authentication;
        }

        /**
         * Sets the value of the 'Authentication' section.
         *
         * @param authentication
         *            Value of the section.
         * @return
         *             This builder.
         */
        public Builder setAuthentication(final Boolean authentication) {
            checkNotNull(authentication, "authentication");
            this.authentication = authentication;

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
        public PlainTransportConnectionExpandedSections build() {
            // Creates a new instance on every call. The builder stays usable and later changes do
            // not touch already built instances.
            return new PlainTransportConnectionExpandedSections(this);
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
            // Follows the current builder values. A builder kept in a hash-based collection must
            // not be changed while stored.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof PlainTransportConnectionExpandedSections.Builder)) {
                return false;
            }
            final PlainTransportConnectionExpandedSections.Builder other = (PlainTransportConnectionExpandedSections.Builder) obj;
            // Builders compare by the instance they would build. A builder never equals a built
            // instance, because the instanceof check requires another builder.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
