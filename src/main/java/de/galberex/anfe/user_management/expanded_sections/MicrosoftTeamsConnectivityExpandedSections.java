/*
 * Represents five Boolean flags as an immutable value that is constructed through the nested
 * Builder and stored in or restored from a PbStore via the addresses in the Values enum. Builder
 * defaults are settings true and general, object, replication and unboundSettings false; build
 * copies the builder's flags into a new instance, and newBuilder or copyOf produce an editable
 * Builder from an instance. Since setGeneral writes all five flags, restore handles general first
 * and then lets the remaining stored flags override it. Equality, hashing and toString depend
 * solely on the five flags, the last by way of store().
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MicrosoftTeamsConnectivityExpandedSections {
    /**
     * Comes from an untouched Builder, so it holds the defaults: settings true, all other flags
     * false.
     */
    private static final MicrosoftTeamsConnectivityExpandedSections DEFAULT_INSTANCE =
            new MicrosoftTeamsConnectivityExpandedSections(Builder.newInstance());

    public static MicrosoftTeamsConnectivityExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags not in the store fall back to their defaults; the null check on the store is done by
     * Builder.restore.
     */
    public static MicrosoftTeamsConnectivityExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * All five fields are non-null because Builder defaults are non-null and each setter rejects
     * null; hashCode and equals call methods on them without a null check.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Constructor
     *
     * @param builder The builder.
     */
    private MicrosoftTeamsConnectivityExpandedSections(final Builder builder) {
        // Values are copied into final fields at build time; the builder can change later without
        // affecting this instance.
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
     * True for any instance whose flags equal the defaults, not only for the shared default
     * object.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Emits one entry per Values address for all five flags, whether or not they differ from the
     * defaults.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    /**
     * A new Builder preloaded from this instance; changes to it never reach this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Ties each flag to the store address made from its string. store and restore share these
     * addresses, so editing a string changes where that flag lives in the store.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Constructor
         *
         * @param address The address of the store field.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Cached hash code, where 0 stands for not computed yet; a real hash of 0 would just be
     * recomputed each time.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Folds the flags in field order with multiplier 31, using 1231 for true and 1237 for
        // false from Boolean.hashCode. With default flags: 1268, then 40545, 1258126, 39003143 and
        // finally 1209098670.
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + general.hashCode();
            hash = prime * hash + object.hashCode();
            hash = prime * hash + settings.hashCode();
            hash = prime * hash + replication.hashCode();
            hash = prime * hash + unboundSettings.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MicrosoftTeamsConnectivityExpandedSections)) {
            return false;
        }
        final MicrosoftTeamsConnectivityExpandedSections other = (MicrosoftTeamsConnectivityExpandedSections) obj;
        // Two cached, unequal hashes mean the flags differ, so the method returns without checking
        // fields; if either hash is still 0 the fields are compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Every one of the five flags has to match for the instances to be equal.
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
        // Renders a freshly built PbStore, so the text follows PbStore's format.
        return store().toString();
    }

    /**
     * The builder for instances of {@link MicrosoftTeamsConnectivityExpandedSections}.
     */
    public static final class Builder {

        /**
         * Creates a new empty {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftTeamsConnectivityExpandedSections.Builder} instance.
         *
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftTeamsConnectivityExpandedSections.Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftTeamsConnectivityExpandedSections.Builder} instance.
         *
         * @param source The source {@link MicrosoftTeamsConnectivityExpandedSections} instance.
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftTeamsConnectivityExpandedSections.Builder} instance.
         */
        public static Builder copyOf(final MicrosoftTeamsConnectivityExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Uses the defaults as a base and overwrites only the flags present in the store. general
         * is handled first because setGeneral sets all five; e.g. stored general=true and
         * replication=false gives replication false and the rest true. When general is missing,
         * each absent flag keeps its default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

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
         * Defaults for newInstance and hence for DEFAULT_INSTANCE; settings alone starts true.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        /**
         * Constructor
         */
        private Builder() {
            super();
        }

        /**
         * Constructor
         *
         * @param source The source.
         */
        private Builder(final MicrosoftTeamsConnectivityExpandedSections source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Copies every flag from the source, which remains unchanged by later edits here.
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Propagates the value to all four other flags as well. Any specific setter called before
         * this one loses its effect, so set individual flags afterwards.
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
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
         * Only object changes; null is refused by the check before the assignment.
         */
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

        /**
         * Only replication changes; a later setGeneral call overwrites it.
         */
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

        /**
         * Creates a new {@link MicrosoftTeamsConnectivityExpandedSections} instance from the builder.
         *
         * @return A new {@link MicrosoftTeamsConnectivityExpandedSections} instance.
         */
        public MicrosoftTeamsConnectivityExpandedSections build() {
            // Returns a new instance on every call; the builder stays usable for further changes.
            return new MicrosoftTeamsConnectivityExpandedSections(this);
        }

        /**
         * Builds a temporary instance first, so the result matches the builder's current flags.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Follows the builder's current flags and so changes after any setter call; a builder used
         * as a hash key should not be modified.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Equality means the two builders would build equal instances; each call builds both to
         * check this.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
