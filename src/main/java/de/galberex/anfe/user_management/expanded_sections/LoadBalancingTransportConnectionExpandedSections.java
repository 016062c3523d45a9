/*
 * Holds five immutable Boolean flags, one per named section, and converts them to and from a
 * PbStore keyed by the addresses in the Values enum. The nested Builder is the only way to create
 * instances: it starts with settings true and the other four false, and build copies its fields
 * into the private constructor. restore applies every flag found in a store to a fresh Builder,
 * store writes all five out, and equality and the lazily cached hash are both field-wise over the
 * five values.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expanded sections at a LoadBalancingTransportConnection.
 */
public class LoadBalancingTransportConnectionExpandedSections {
    /**
     * Constructed from a fresh Builder at class initialization, so it reflects the Builder
     * defaults; isDefault compares with it and getDefaultInstance returns this shared object.
     */
    private static final LoadBalancingTransportConnectionExpandedSections DEFAULT_INSTANCE = new LoadBalancingTransportConnectionExpandedSections(Builder.newInstance());

    /**
     * @return the default instance.
     */
    public static LoadBalancingTransportConnectionExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore from store.
     *
     * @param store the store.
     * @return the restored instance.
     */
    public static LoadBalancingTransportConnectionExpandedSections restore(final PbStore store) {
        // Restores through the Builder; missing flags end up with the Builder default, or with the
        // general value when general is present in the store.
        return Builder.restore(store).build();
    }

    /**
     * Final and never null: the Builder fields start non-null and every setter rejects null, which
     * lets hashCode and equals call methods on them directly.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Private constructor.
     *
     * @param builder the builder.
     */
    private LoadBalancingTransportConnectionExpandedSections(final Builder builder) {
        // Rejects a null builder; the values are then copied, so the same Builder can be changed
        // or built again without affecting this instance.
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    /** The 'General' panel. Default: {@code false}. */
    public Boolean getGeneral() {
        return general;
    }
    /** The 'Object' panel. Default: {@code false}. */
    public Boolean getObject() {
        return object;
    }
    /** The 'Settings' panel. Default: {@code true}. */
    public Boolean getSettings() {
        return settings;
    }
    /** The 'Replication' panel. Default: {@code false}. */
    public Boolean getReplication() {
        return replication;
    }
    /** The 'Unbound settings' panel. Default: {@code false}. */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * @return {@code true} if equal to default.
     */
    public boolean isDefault() {
        // True only for settings true with general, object, replication and unboundSettings all
        // false.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return the store.
     */
    public PbStore store() {
        // All five flags are written, defaults included, so the resulting store always contains
        // every address.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

        return storeBuilder.build();
    }

    /**
     * @return a new builder containing values from this instance.
     */
    public Builder newBuilder() {
        // Starts a Builder with this instance's values; edits to it never change this immutable
        // instance.
        return Builder.copyOf(this);
    }

    /**
     * Cached hash; 0 stands for not yet computed, so an instance whose hash really is 0 repeats
     * the computation each time.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;

        int prime = 31;
        // Computes at most once per instance unless the value is 0; the fields are final, so the
        // cached value never goes stale.
        if (result == 0) {
            result = 1;
            // With 1231 for true and 1237 for false, the default instance goes 1 to 1268 after
            // general, 40545 after object and 1258126 after settings; further steps may overflow
            // and wrap, which is harmless for hashing.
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Returns false for null and for other types, including the other sections classes with
        // similar flags.
        if (!(obj instanceof LoadBalancingTransportConnectionExpandedSections)) {
            return false;
        }

        LoadBalancingTransportConnectionExpandedSections other = (LoadBalancingTransportConnectionExpandedSections) obj;
        // Early exit only when both sides have a cached nonzero hash and the two differ; otherwise
        // the fields decide.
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
        // Delegates to the store form, so the text lists each address with its value.
        return store().toString();
    }

    /**
     * Builder for {@link LoadBalancingTransportConnectionExpandedSections}.
     */
    public static final class Builder {
        // Prevent outside initialization
        private Builder() {
        }

        // Copy initialization
        private Builder(final LoadBalancingTransportConnectionExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        /**
         * @return a copy initialized from an instance.
         */
        public static Builder copyOf(final LoadBalancingTransportConnectionExpandedSections source) {
            return new Builder(source);
        }

        /**
         * @return a builder for new instances.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Restore from store.
         *
         * @param store the store.
         * @return the builder.
         */
        public static Builder restore(final PbStore store) {
            // Null fails the check; an empty store gives a Builder with only the defaults.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            {
                // General has to come first since setGeneral overwrites every other flag. For
                // example a store holding only general=false restores all five as false, settings
                // included, and a store with general=true and replication=false restores
                // replication false and the rest true.
                PbOptional<Boolean> optional = store.getValueBool(Values.GENERAL.getAddress());
                if (optional.isPresent()) {
                    builder.setGeneral(optional.get());
                }
            }
            {
                // The remaining flags override the general cascade, each only when its address is
                // present.
                PbOptional<Boolean> optional = store.getValueBool(Values.OBJECT.getAddress());
                if (optional.isPresent()) {
                    builder.setObject(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.SETTINGS.getAddress());
                if (optional.isPresent()) {
                    builder.setSettings(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.REPLICATION.getAddress());
                if (optional.isPresent()) {
                    builder.setReplication(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
                if (optional.isPresent()) {
                    builder.setUnboundSettings(optional.get());
                }
            }

            return builder;
        }

        /**
         * Defaults used by newInstance and therefore by DEFAULT_INSTANCE and restore; editing one
         * changes isDefault and what an absent key restores to.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        /** The 'General' panel. Default: {@code false}. */
        public Boolean getGeneral() {
            return general;
        }
        /** The 'General' panel. Default: {@code false}. Also applies the value to all other sections. */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            // Overwrites object, settings, replication and unboundSettings with the same value, so
            // setSettings(false).setGeneral(true) ends with settings true; call individual setters
            // afterwards.
            object = general;
            settings = general;
            replication = general;
            unboundSettings = general;

            return this;
        }

        /** The 'Object' panel. Default: {@code false}. */
        public Boolean getObject() {
            return object;
        }
        /** The 'Object' panel. Default: {@code false}. */
        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        /** The 'Settings' panel. Default: {@code true}. */
        public Boolean getSettings() {
            return settings;
        }
        /** The 'Settings' panel. Default: {@code true}. */
        public Builder setSettings(final Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        /** The 'Replication' panel. Default: {@code false}. */
        public Boolean getReplication() {
            return replication;
        }
        /** The 'Replication' panel. Default: {@code false}. */
        public Builder setReplication(final Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /** The 'Unbound settings' panel. Default: {@code false}. */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }
        /** The 'Unbound settings' panel. Default: {@code false}. */
        public Builder setUnboundSettings(final Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");

            this.unboundSettings = unboundSettings;

            return this;
        }

        /**
         * @return the built instance.
         */
        public LoadBalancingTransportConnectionExpandedSections build() {
            // Produces a new instance per call from the current field values, leaving the Builder
            // reusable.
            return new LoadBalancingTransportConnectionExpandedSections(this);
        }

        /**
         * @return the store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on every call, so the hash tracks the current fields and
            // is never cached here; changing a Builder held in a hash-based collection breaks its
            // lookup.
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
            // Builders compare equal exactly when the instances they would build compare equal,
            // i.e. all five flags match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant ties a flag to the address used both when writing and reading; changing a
     * string means a store written under the old name no longer restores that flag.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Private constructor.
         *
         * @param address the store address.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant at enum initialization and shared by every
            // store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * @return the store address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
