package de.galberex.anfe.config.load_balancer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * An instance of this class represents the option name stack for the object class LOAD_BALANCER.
 */
public final class LoadBalancerOptions {

    /**
     * Built from an empty builder, so the field is absent and the unknown options store is empty;
     * getDefaultInstance shares this one instance.
     */
    private static final LoadBalancerOptions DEFAULT_INSTANCE = new LoadBalancerOptions(Builder.newInstance());

    /**
     * Return the default instance of the option name stack for object class LOAD_BALANCER.
     *
     * @return Default instance of the option name stack for object class LOAD_BALANCER
     */
    public static LoadBalancerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore option name stack from store instance.
     *
     * @param store Store instance to restore option name stack from
     * @return Option name stack
     */
    public static LoadBalancerOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> sipLoadBalancingStackName;
    private final PbStore unknownOptions;

    /**
     * Takes the builder's current references, so later changes to the builder do not reach an
     * instance already built.
     */
    private LoadBalancerOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sipLoadBalancingStackName = builder.sipLoadBalancingStackName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Return content of field SIP_LOAD_BALANCING_STACK_NAME.
     *
     * @return Content of field SIP_LOAD_BALANCING_STACK_NAME
     */
    public PbOptional<CsObjectRecordName> getSipLoadBalancingStackName() {
        return this.sipLoadBalancingStackName;
    }

    /**
     * Return store holding all unknown options of the option name stack.
     *
     * @return Store holding all unknown options of the option name stack
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Return store instance holding all option name stack options as store addresses and values.
     *
     * @return Store instance holding all option name stack options as store addresses and values
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent field writes no address at all, so restore on this output gives back an absent
        // field, not an empty name.
        if (this.sipLoadBalancingStackName.isPresent()) {
            storeBuilder.setValue(Values.SIP_LOAD_BALANCING_STACK_NAME.getAddress(), this.sipLoadBalancingStackName.get());
        }
        // Unknown options are merged after the known field; the true flag governs which side wins
        // when the unknown store holds the same address.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Return builder instance initialized with all field values of the option name stack.
     *
     * @return Builder instance initialized with all field values of the option name stack
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; zero means not yet computed, so a real hash of zero is recomputed on
     * every call. The race is benign because every thread computes the same value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.sipLoadBalancingStackName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadBalancerOptions)) {
            return false;
        }
        final LoadBalancerOptions other = (LoadBalancerOptions) obj;
        // Cached hashes are compared only when both are already computed; equal objects always
        // hash alike, so differing hashes prove inequality without comparing fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.sipLoadBalancingStackName.equals(other.sipLoadBalancingStackName)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so two equal instances print the same.
        return this.store().toString();
    }

    public static final class Builder {

        /**
         * Create and return new empty instance of option name stack builder.
         *
         * @return New empty instance of option name stack builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create and return builder instance initialized with all option values of the specified source instance.
         *
         * @param source Source instance to take value for each option from
         * @return Builder instance initialized with all option values of the specified source instance
         */
        public static Builder copyOf(LoadBalancerOptions source) {
            return new Builder(source);
        }

        /**
         * Create and return builder instance initialized with all option values of the specified store instance.
         *
         * @param store Store instance to take value for each option (field) from
         * @return Builder instance initialized with all option values of the specified store instance
         */
        public static Builder restore(PbStore store) {
            // Unknown options start as a copy of the whole store, and every address that a Values
            // or Stores constant owns is removed from it, so a known field never shows up twice.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores has no constants, so this loop removes nothing for now; adding a constant
            // also needs a field read below, or its data is silently dropped.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // A value that cannot be read as a name yields an empty result, and the field stays
            // absent. Its address is already removed from the unknown options, so that value is
            // lost on restore.
            PbOptional<CsObjectRecordName> sipLoadBalancingStackName = CsObjectRecordName.fromString(store.getValue(Values.SIP_LOAD_BALANCING_STACK_NAME.getAddress()));
            if (sipLoadBalancingStackName.isPresent()) {
                builder.setSipLoadBalancingStackName(sipLoadBalancingStackName);
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> sipLoadBalancingStackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Shares the source's value and store references; this relies on both being used as
         * immutable values.
         */
        private Builder(LoadBalancerOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.sipLoadBalancingStackName = source.sipLoadBalancingStackName;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Return content of field SIP_LOAD_BALANCING_STACK_NAME.
         *
         * @return Content of field SIP_LOAD_BALANCING_STACK_NAME
         */
        public PbOptional<CsObjectRecordName> getSipLoadBalancingStackName() {
            return this.sipLoadBalancingStackName;
        }

        /**
         * Set content of field SIP_LOAD_BALANCING_STACK_NAME.
         *
         * @param sipLoadBalancingStackName Content of field SIP_LOAD_BALANCING_STACK_NAME
         * @return This instance to support method call cascading
         */
        public Builder setSipLoadBalancingStackName(PbOptional<CsObjectRecordName> sipLoadBalancingStackName) {
            // Null is rejected; use Optional.empty() to clear the field.
            PbArguments.checkNotNull(sipLoadBalancingStackName, "sipLoadBalancingStackName");
            this.sipLoadBalancingStackName = sipLoadBalancingStackName;
            return this;
        }

        /**
         * Set content of field SIP_LOAD_BALANCING_STACK_NAME.
         *
         * @param sipLoadBalancingStackName Content of field SIP_LOAD_BALANCING_STACK_NAME
         * @return This instance to support method call cascading
         */
        public Builder setSipLoadBalancingStackName(CsObjectRecordName sipLoadBalancingStackName) {
            // Wraps the name with Optional.of, so any null check on the name is left to that call.
            return this.setSipLoadBalancingStackName(PbOptional.of(sipLoadBalancingStackName));
        }

        /**
         * Set content of field SIP_LOAD_BALANCING_STACK_NAME.
         *
         * @param sipLoadBalancingStackName Content of field SIP_LOAD_BALANCING_STACK_NAME
         * @return This instance to support method call cascading
         */
        public Builder setSipLoadBalancingStackName(String sipLoadBalancingStackName) {
            // Parsing and validation of the text are left to CsObjectRecordName.newInstance.
            return this.setSipLoadBalancingStackName(CsObjectRecordName.newInstance(sipLoadBalancingStackName));
        }

        /**
         * Return store holding all unknown options of the option name stack.
         *
         * @return Store holding all unknown options of the option name stack
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Set store holding all unknown options of the option name stack.
         *
         * @param unknownOptions Store holding all unknown options of the option name stack
         * @return This instance to support method call cascading
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Build and return option name stack instance.
         *
         * @return Built option name stack instance
         */
        public LoadBalancerOptions build() {
            return new LoadBalancerOptions(this);
        }

        /**
         * Return store instance holding all option name stack options as store addresses and values.
         *
         * @return Store instance holding all option name stack options as store addresses and values
         */
        public PbStore store() {
            return this.build().store();
        }

        /**
         * Each of these methods builds a fresh instance, so two builders are equal exactly when
         * the options they would produce are equal.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * An instance of this class represents a value store address of the option name stack for the object class LOAD_BALANCER.
     */
    public static enum Values implements PbStoreField {

        /**
         * The address string is the key used in the store; renaming it breaks restore of options
         * stored earlier.
         */
        SIP_LOAD_BALANCING_STACK_NAME("sipLoadBalancingStackName");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Return store address.
         *
         * @return Store address
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * An instance of this class represents a store address of the option name stack for the object class LOAD_BALANCER.
     */
    public static enum Stores implements PbStoreField {
        /**
         * Empty on purpose: the class has no nested stores yet, but restore already strips any
         * that get declared here.
         */
        ;
        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Return store address.
         *
         * @return Store address
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
