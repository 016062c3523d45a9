package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains the expandedSections for CAPI Clients, whose values describe which details sections UM opens when rendering a CAPI Client.
 * <p>
 * <ul>
 * <li><b>general</b>: select/unselect all flags</li>
 * <li><b>object</b>: General section</li>
 * <li><b>settings</b>: Settings section</li>
 * <li><b>replication</b>: Replication section</li>
 * <li><b>unboundSettings</b>: Unbound Settings section</li>
 * </ul>
 */
public class CapiClientExpandedSections {
    /**
     * Built from a fresh Builder, so the default has settings open and every other flag closed;
     * isDefault compares against this instance.
     */
    private static final CapiClientExpandedSections DEFAULT_INSTANCE = new CapiClientExpandedSections(Builder.newInstance());

    /**
     * Gets the memoized default instance.
     *
     * @return the memoized default instance
     */
    public static CapiClientExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a CapiClientExpandedSections from the specified {@link Store}.
     *
     * @param store
     *            a non-null {@code Store}
     * @return a CapiClientExpandedSections with the specified {@code Store} properties
     */
    public static CapiClientExpandedSections restore(final PbStore store) {
            // Missing keys in the store keep the Builder defaults, so an empty store restores the
            // default instance.
            return Builder.restore(store).build();
    }

    /**
     * All five fields are non-null: the Builder starts them non-null and every setter rejects
     * null, which hashCode and equals rely on.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;
    /**
     * Lazily cached hash code; 0 means not yet computed, so a state that really hashes to 0 is
     * recomputed on every call.
     */
    private int hash;

    private CapiClientExpandedSections(final Builder builder) {
        super();
        // Fields are read straight from the builder, so a later change to the builder does not
        // affect this instance.
        PbArguments.checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    /**
     * Gets the flag whether general is enabled - whether all sections should open (true) or not (false).
     *
     * @return the flag whether general is enabled
     */
    public Boolean getGeneral() {
        return general;
    }

    /**
     * Gets the flag whether the general section should be open.
     *
     * @return the flag whether the general section should be open
     */
    public Boolean getObject() {
        return object;
    }

    /**
     * Gets the flag whether the settings section should be open.
     *
     * @return the flag whether the settings section should be open
     */
    public Boolean getSettings() {
        return settings;
    }

    /**
     * Gets the flag whether the replication section should be open.
     *
     * @return the flag whether the replication section should be open
     */
    public Boolean getReplication() {
        return replication;
    }

    /**
     * Gets the flag whether the unboundSettings section should be open.
     *
     * @return the flag whether the unboundSettings should be open
     */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Determines whether all the properties of this object hold their default values.
     *
     * @return true, if all the properties of this object hold their default values;
     *         otherwise, false
     */
    public boolean isDefault() {
        // Value comparison rather than identity, so a restored or rebuilt instance with the same
        // flags also counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Converts this CapiClientExpandedSections to a {@link Store}.
     *
     * @return a {@code Store}
     */
    public PbStore store() {
        final PbStore.Builder $ = PbStore.Builder.newInstance();
        $.setValue(Values.GENERAL.address, general);
        $.setValue(Values.OBJECT.address, object);
        $.setValue(Values.SETTINGS.address, settings);
        $.setValue(Values.REPLICATION.address, replication);
        // The last flag goes through setValueBool while the other four use setValue; restore reads
        // all five with getValueBool.
        $.setValueBool(Values.UNBOUND_SETTINGS.address, unboundSettings);
        return $.build();
    }

    /**
     * Creates a {@link Builder} initialized with this CapiClientExpandedSections properties.
     *
     * @return a {@code Builder}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by
     * {@link java.util.HashMap}.
     */
    @Override
    public int hashCode() {
        // a cached value of 0 means "not yet computed"
        if (hash != 0) {
            return hash;
        }
        final int prime = 31;
        int $ = 1;
        // Standard 31-based accumulation; Boolean.hashCode gives 1231 for true and 1237 for false,
        // so field order changes the result.
        $ = prime * $ + general.hashCode();
        $ = prime * $ + object.hashCode();
        $ = prime * $ + settings.hashCode();
        $ = prime * $ + replication.hashCode();
        $ = prime * $ + unboundSettings.hashCode();
        // The write is unsynchronized; concurrent callers may each compute it, but they always
        // store the same value.
        hash = $;
        return hash;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CapiClientExpandedSections)) {
            return false;
        }
        final CapiClientExpandedSections other = (CapiClientExpandedSections) object;
        // Two computed hashes that differ prove inequality without comparing fields; a hash of 0
        // is treated as unknown and skips the shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(general.equals(other.general))) {
            return false;
        }
        // The parameter named object shadows the field, so this.object is needed to reach the
        // field.
        if (!(this.object.equals(other.object))) {
            return false;
        }
        if (!(settings.equals(other.settings))) {
            return false;
        }
        if (!(replication.equals(other.replication))) {
            return false;
        }
        if (!(unboundSettings.equals(other.unboundSettings))) {
            return false;
        }
        return true;
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        // Output follows the store form, so it lists the same five keys that store writes.
        return store().toString();
    }

    /**
     * Builder for {@link CapiClientExpandedSections}.
     */
    public static final class Builder {

        /**
         * Creates a new default instance of {@code Builder}.
         *
         * @return a new default instance of {@code Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@code Builder}, whose initial properties are a copy of the {@code CapiClientExpandedSections}.
         *
         * @param source
         *            a not-null CapiClientExpandedSections
         * @return a {@code Builder}, whose initial properties are a copy of the {@code CapiClientExpandedSections}
         */
        public static Builder copyOf(final CapiClientExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Restores {@code CapiClientExpandedSections} object properties from the specified {@link Store} to a {@code Builder}.
         *
         * @param store
         *            a non-null {@code Store}
         * @return a {@code Builder}, whose properties are restored from the specified {@code Store}
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store,"store");
            // Starts from defaults so that absent keys leave settings open and the others closed.
            final Builder $ = newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.address);
            if (general.isPresent()) {
                // General is applied first because setGeneral overwrites all four section flags;
                // the explicit values read afterwards then take precedence.
                $.setGeneral(general.get());
            }
            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.address);
            if (object.isPresent()) {
                $.setObject(object.get());
            }
            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.address);
            if (settings.isPresent()) {
                $.setSettings(settings.get());
            }
            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.address);
            if (replication.isPresent()) {
                $.setReplication(replication.get());
            }
            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.address);
            if (unboundSettings.isPresent()) {
                $.setUnboundSettings(unboundSettings.get());
            }

            return $;
        }

        /**
         * Mutable and not thread-safe; every setter rejects null, so these stay non-null.
         */
        private Boolean general;
        private Boolean object;
        private Boolean settings;
        private Boolean replication;
        private Boolean unboundSettings;

        private Builder() {
            super();
            general = false;
            object = false;
            // Settings is the only section open by default, even though general is false.
            settings = true;
            replication = false;
            unboundSettings = false;
        }

        private Builder(final CapiClientExpandedSections source) {
            super();
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        /**
         * Gets the flag whether general is enabled - whether all sections should open (true) or not (false).
         *
         * @return the flag whether general is enabled
         */
        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets a new flag whether general is enabled - whether all sections should open (true) or not (false).
         *
         * @param general
         *            a not-null Boolean
         * @return this {@code Builder} object
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            // Cascades to every section flag, so the order of calls matters: setGeneral(true)
            // followed by setSettings(false) leaves settings false, while the reverse order leaves
            // it true.
            object = general;
            settings = general;
            replication = general;
            unboundSettings = general;
            return this;
        }

        /**
         * Gets the flag whether the general section should be open.
         *
         * @return the flag whether the general section should be open
         */

        public Boolean getObject() {
            return object;
        }

        /**
         * Sets a new flag whether the general section should be open.
         *
         * @param object
         *            a not-null Boolean
         * @return this {@code Builder} object
         */
        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        /**
         * Gets the flag whether the settings section should be open.
         *
         * @return the flag whether the settings section should be open
         */
        public Boolean getSettings() {
            return settings;
        }

        /**
         * Sets a new flag whether the settings section should be open.
         *
         * @param settings
         *            a not-null Boolean
         * @return this {@code Builder} object
         */
        public Builder setSettings(final Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        /**
         * Gets the flag whether the replication section should be open.
         *
         * @return the flag whether the replication section should be open
         */
        public Boolean getReplication() {
            return replication;
        }

        /**
         * Sets a new flag whether the replication section should be open.
         *
         * @param replication
         *            a not-null Boolean
         * @return this {@code Builder} object
         */
        public Builder setReplication(final Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        /**
         * Gets the flag whether the unboundSettings section should be open.
         *
         * @return the flag whether the unboundSettings section should be open
         */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        /**
         * Sets a new flag whether the unboundSettings section should be open.
         *
         * @param unboundSettings
         *            a not-null Boolean
         * @return this {@code Builder} object
         */
        public Builder setUnboundSettings(final Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Builds a new {@link CapiClientExpandedSections} instance.
         *
         * @return a {@code CapiClientExpandedSections}
         */
        public CapiClientExpandedSections build() {
            return new CapiClientExpandedSections(this);
        }

        /**
         * Converts this builder to a {@link Store}.
         *
         * @return a {@code Store}
         */
        public PbStore store() {
            // Each of these Builder methods builds a new instance, so equality and hashing reflect
            // the current state and can change after a setter call.
            return build().store();
        }

        /**
         * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by
         * {@link java.util.HashMap}.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Indicates whether some other object is "equal to" this one.
         */
        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) object;
            // Compares builders by the values they would build, consistent with hashCode.
            return build().equals(other.build());
        }

        /**
         * Returns a string representation of the object.
         */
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
        UNBOUND_SETTINGS("unboundSettings");
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Keys must match the names used by existing stores; renaming one makes restore ignore
            // the old value and fall back to its default.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
