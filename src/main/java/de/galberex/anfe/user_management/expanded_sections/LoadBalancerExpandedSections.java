package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expanded sections at a load balancer object.
 */
public class LoadBalancerExpandedSections {
    /**
     * Built from a fresh builder, so all four sections are false. isDefault compares against it,
     * so changing a builder default changes which stored states count as default.
     */
    private static final LoadBalancerExpandedSections DEFAULT_INSTANCE = new LoadBalancerExpandedSections(Builder.newInstance());

    /**
     * @return the default instance.
     */
    public static LoadBalancerExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore from store.
     *
     * @param store the store.
     * @return the restored instance.
     */
    public static LoadBalancerExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: builder defaults are non-null and every setter rejects null, so equals and
     * hashCode dereference these fields directly.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Private constructor.
     *
     * @param builder the builder.
     */
    private LoadBalancerExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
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
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return the store.
     */
    public PbStore store() {
        // All four sections are written, even those at their default, so restore brings back
        // exactly these values.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

        return storeBuilder.build();
    }

    /**
     * @return a new builder containing values from this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash code; 0 means not yet computed. A true hash of 0 is simply recomputed
     * each time. A race between threads only repeats the same computation.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;

        int prime = 31;
        if (result == 0) {
            result = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false. With all sections false,
            // the first step gives 31 + 1237 = 1268.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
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
        if (!(obj instanceof LoadBalancerExpandedSections)) {
            return false;
        }

        LoadBalancerExpandedSections other = (LoadBalancerExpandedSections) obj;
        // Only applies when both hashes are cached; equal objects always have equal hashes, so a
        // mismatch proves inequality.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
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
     * Builder for {@link LoadBalancerExpandedSections}.
     */
    public static final class Builder {
        // Prevent outside initialization
        private Builder() {
        }

        // Copy initialization
        private Builder(final LoadBalancerExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        /**
         * @return a copy initialized from an instance.
         */
        public static Builder copyOf(final LoadBalancerExpandedSections source) {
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
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            {
                // General must come first because setGeneral overwrites the other three sections.
                // Keys present later in the store then override it. A store holding only general
                // gives all four sections its value.
                PbOptional<Boolean> optional = store.getValueBool(Values.GENERAL.getAddress());
                if (optional.isPresent()) {
                    builder.setGeneral(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.OBJECT.getAddress());
                if (optional.isPresent()) {
                    builder.setObject(optional.get());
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
         * Defaults for a new builder and for keys missing in a restored store. These are also the
         * values of DEFAULT_INSTANCE.
         */
        private Boolean general = false;
        private Boolean object = false;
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
            object = general;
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
        public LoadBalancerExpandedSections build() {
            return new LoadBalancerExpandedSections(this);
        }

        /**
         * @return the store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call, so the value tracks later changes to the
            // builder and is never cached.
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
            // Builders compare by the instances they would build.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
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
