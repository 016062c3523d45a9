/*
 * Holds a SIP filter, made of an operator and a list of components, as an immutable value and
 * converts it to and from a PbStore. A Builder starts with AND and an empty component list, and
 * build() copies its fields into a SipfiltFilter. store() always writes both fields.
 * Builder.restore requires an operator entry whose text matches a SipfiltFilterOperator name,
 * while the components entry may be missing.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipfiltFilter {
    /**
     * Default instance operator AND, components []
     */
    private static final SipfiltFilter DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns one shared instance, built once, with the AND operator and no components.
     */
    public static SipfiltFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Throws PbRestorationException when the operator entry is missing or does not match any
     * operator name.
     */
    public static SipfiltFilter restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final SipfiltFilterOperator operator;
    private final SipfiltComponentList components;
    /**
     * Lazily cached hash code; 0 means it has not been computed, so a real hash of 0 is recomputed
     * on every call.
     */
    private int hash;

    public SipfiltFilter(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        operator = builder.operator;
        components = builder.components;
    }

    /**
     * Returns the filter operator
     * 
     * @return {@link SipfiltFilterOperator}
     */
    public SipfiltFilterOperator getOperator() {
        return operator;
    }

    public SipfiltComponentList getComponents() {
        return components;
    }

    /**
     * Always writes the operator and the components, even when the list is empty, so a stored
     * filter always contains the operator entry that restore requires.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The operator is stored by its toString() text, such as SIPFILT_FILTER_OPERATOR_AND, and
        // SipfiltFilterOperator.fromString reads that text back.
        storeBuilder.setValue(Values.OPERATOR.getAddress(), operator.toString());
        storeBuilder.setStore(Stores.COMPONENTS.getAddress(), components.store());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the operator and component hashes with the 31-multiplier scheme and caches the
        // result in hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + operator.hashCode();
            result = prime * result + components.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipfiltFilter)) {
            return false;
        }

        final SipfiltFilter other = (SipfiltFilter)obj;

        // When both cached hashes exist and differ, the filters cannot be equal, so the field
        // checks are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!operator.equals(other.operator)) {
            return false;
        }

        if (!components.equals(other.components)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipfiltFilter source) {
            return new Builder(source);
        }

        /**
         * The operator is mandatory and is checked first; the components are restored only when
         * their nested store is present.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<SipfiltFilterOperator> operator = SipfiltFilterOperator.fromString(
                    store.getValue(Values.OPERATOR.getAddress()));
            // An empty result covers both a missing entry and text that matches no operator; both
            // cases report the operator address as missing.
            if (!operator.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.OPERATOR.getAddress());
            }
            builder.setOperator(operator.get());

            final PbOptional<PbStore> componentsStore = store.getStore(Stores.COMPONENTS.getAddress());
            if (componentsStore.isPresent()) {
                builder.setComponents(SipfiltComponentList.restore(componentsStore.get()));
            }

            return builder;
        }

        private SipfiltFilterOperator operator;
        private SipfiltComponentList components;

        /**
         * These defaults match DEFAULT_INSTANCE: operator AND and an empty component list.
         */
        private Builder() {
            operator = SipfiltFilterOperator.AND;
            components = SipfiltComponentList.getEmptyInstance();
        }

        private Builder(SipfiltFilter source) {
            PbArguments.checkNotNull(source, "source");

            operator = source.operator;
            components = source.components;
        }

        /**
         * Returns the filter operator
         * 
         * @return {@link SipfiltFilterOperator}
         */
        public SipfiltFilterOperator getOperator() {
            return operator;
        }

        /**
         * Sets the filter operator
         * 
         * @param operator
         *            {@link SipfiltFilterOperator}
         * @return <code>this</code> modified {@link Builder} object
         */
        public Builder setOperator(SipfiltFilterOperator operator) {
            PbArguments.checkNotNull(operator, "operator");
            this.operator = operator;

            return this;
        }

        public SipfiltComponentList getComponents() {
            return components;
        }

        public Builder setComponents(SipfiltComponentList components) {
            PbArguments.checkNotNull(components, "components");
            this.components = components;

            return this;
        }

        /**
         * Creates a new instance on every call; later setter calls do not affect filters that were
         * already built.
         */
        public SipfiltFilter build() {
            return new SipfiltFilter(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a snapshot on each call, so the builder's hash follows its current state and
            // agrees with equals.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The address of the operator value; store writes to it and restore reads from it.
     */
    private static enum Values implements PbStoreField {
        OPERATOR("operator");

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

    /**
     * The address of the nested components store.
     */
    private static enum Stores implements PbStoreField {
        COMPONENTS("components");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
