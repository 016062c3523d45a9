/*
 * Keeps five Boolean flags in an immutable value that is assembled by the nested Builder and
 * converted to or from a PbStore through the addresses in the Values enum. New builders begin with
 * settings true and the other four flags false; build copies them into a fresh instance, while
 * newBuilder and copyOf load an instance back into a Builder. Because setGeneral overwrites every
 * flag, restore applies general before the other four, letting their stored values take
 * precedence. equals and hashCode depend only on the five flags, and toString prints them through
 * store().
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MicrosoftGraphClientExpandedSections {
    /**
     * Created from a new Builder, so its flags are exactly the Builder defaults: only settings is
     * true.
     */
    private static final MicrosoftGraphClientExpandedSections DEFAULT_INSTANCE =
            new MicrosoftGraphClientExpandedSections(Builder.newInstance());

    public static MicrosoftGraphClientExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any flag absent from the store keeps its default value; the store itself is checked for null
     * in Builder.restore.
     */
    public static MicrosoftGraphClientExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the Builder's defaults are non-null and every setter refuses null, which the
     * direct method calls in hashCode and equals require.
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
    private MicrosoftGraphClientExpandedSections(final Builder builder) {
        // Copies the builder's current values into final fields, so mutating the builder
        // afterwards does not alter this instance.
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
     * Value comparison: a separately built instance with the default flags also reports true here.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all five flags under their Values addresses, including those that still hold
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
     * Hands back a Builder holding this instance's flags, for producing a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Links each flag to the store address given by its string; both store and restore use these
     * addresses, so altering a string moves that flag to a different address.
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
     * Cached hash code; 0 means it has not been computed yet, and a computed value of 0 would be
     * recomputed on each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        // A 31-based fold over the flags in field order, with Boolean.hashCode giving 1231 for
        // true and 1237 for false. Default flags trace as 1268, 40545, 1258126, 39003143 and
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
        if (!(obj instanceof MicrosoftGraphClientExpandedSections)) {
            return false;
        }
        final MicrosoftGraphClientExpandedSections other = (MicrosoftGraphClientExpandedSections) obj;
        // Different cached hashes on both sides prove the flags differ, so the comparison returns
        // early; a side whose hash is still 0 forces the full check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Each flag must match; a single differing flag ends the comparison with false.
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
        // A new PbStore is built for every call, so the output uses PbStore's text form of the
        // five flags.
        return store().toString();
    }

    /**
     * The builder for instances of {@link MicrosoftGraphClientExpandedSections}.
     */
    public static final class Builder {

        /**
         * Creates a new empty {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftGraphClientExpandedSections.Builder} instance.
         *
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftGraphClientExpandedSections.Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftGraphClientExpandedSections.Builder} instance.
         *
         * @param source The source {@link MicrosoftGraphClientExpandedSections} instance.
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MicrosoftGraphClientExpandedSections.Builder} instance.
         */
        public static Builder copyOf(final MicrosoftGraphClientExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Begins with default flags and overwrites just those found in the store. general must be
         * applied first because setGeneral overwrites all five; with general=false and
         * settings=true stored, settings ends true and the other four false. If general is absent,
         * untouched flags stay at their defaults.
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
         * Starting values for newInstance, and thus the flags of DEFAULT_INSTANCE.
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
        private Builder(final MicrosoftGraphClientExpandedSections source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Takes over all five flags; the source instance is not affected by later edits to
            // this builder.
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
         * Also copies the value to object, settings, replication and unboundSettings. Set those
         * afterwards when they should differ, since calling setGeneral again overwrites them.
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
         * Updates only object, after rejecting null.
         */
        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        /**
         * Updates only settings; a later setGeneral call replaces it.
         */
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

        /**
         * Creates a new {@link MicrosoftGraphClientExpandedSections} instance from the builder.
         *
         * @return A new {@link MicrosoftGraphClientExpandedSections} instance.
         */
        public MicrosoftGraphClientExpandedSections build() {
            // Every call creates a separate instance, so the builder can be reused after building.
            return new MicrosoftGraphClientExpandedSections(this);
        }

        /**
         * Builds a temporary instance so the store matches the builder's flags at the moment of
         * the call.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Depends on the builder's current flags and therefore changes when it is mutated; avoid
         * changing a builder held as a hash key.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders compare equal when the instances they would build are equal; both are built on
         * each call.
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
