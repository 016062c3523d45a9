/*
 * Holds an optional lower and an optional upper integer limit for a counter, and converts them to
 * and from a PbStore. Instances are immutable and made only through the nested Builder. restore()
 * reads each limit from its store address into a fresh builder, and store() writes back only the
 * limits that are present. The hash code is computed lazily and cached, and equality compares the
 * two optionals.
 */
package de.galberex.xzwo.cs.counter;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsCounterLimits {
    /**
     * Both limits are empty, as the builder's no-argument constructor sets them.
     */
    private static final CsCounterLimits DEFAULT_INSTANCE = new CsCounterLimits(Builder.newInstance());
    private final PbOptional<Integer> minValue;
    private final PbOptional<Integer> maxValue;
    /**
     * Cached hash, where 0 marks it as not yet computed, so a true hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    public static CsCounterLimits getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsCounterLimits restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private CsCounterLimits(final Builder builder) {
        checkNotNull(builder, "builder");
        this.minValue = builder.minValue;
        this.maxValue = builder.maxValue;
    }

    public PbOptional<Integer> getMinValue() {
        return this.minValue;
    }

    public PbOptional<Integer> getMaxValue() {
        return this.maxValue;
    }

    /**
     * An absent limit produces no entry: limits with only maxValue 10 store a single "maxValue"
     * entry and no "minValue" entry.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (minValue.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_VALUE.getAddress(), minValue.get());
        }
        if (maxValue.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_VALUE.getAddress(), maxValue.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example: with optional hashes m and x, the result is 31 * (31 + m) + x = 961 + 31m + x,
        // in wrapping int arithmetic.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.minValue.hashCode();
            result = prime * result + this.maxValue.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsCounterLimits)) {
            return false;
        }
        final CsCounterLimits other = (CsCounterLimits) obj;
        // Two cached hashes that differ already prove inequality; otherwise the optionals are
        // compared one after the other.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.minValue.equals(other.minValue)) {
            return false;
        }
        if (!this.maxValue.equals(other.maxValue)) {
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

        public static Builder copyOf(final CsCounterLimits source) {
            return new Builder(source);
        }

        /**
         * Reads each address as an int optional and copies it only when present, so a missing
         * entry leaves the builder's empty default in place.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Integer> minValue = store.getValueInt(Values.MIN_VALUE.getAddress());
            if (minValue.isPresent()) {
                builder.setMinValue(minValue);
            }
            final PbOptional<Integer> maxValue = store.getValueInt(Values.MAX_VALUE.getAddress());
            if (maxValue.isPresent()) {
                builder.setMaxValue(maxValue);
            }
            return builder;
        }

        private PbOptional<Integer> minValue;
        private PbOptional<Integer> maxValue;

        private Builder() {
            this.minValue = PbOptional.empty();
            this.maxValue = PbOptional.empty();
        }

        private Builder(final CsCounterLimits source) {
            checkNotNull(source, "source");
            this.minValue = source.minValue;
            this.maxValue = source.maxValue;
        }

        public PbOptional<Integer> getMinValue() {
            return this.minValue;
        }

        /**
         * Takes the optional as it is, so passing PbOptional.empty() clears the limit; the Integer
         * and int overloads below wrap their argument with PbOptional.of and funnel into this one.
         */
        public Builder setMinValue(final PbOptional<Integer> minValue) {
            checkNotNull(minValue, "minValue");
            this.minValue = minValue;
            return this;
        }

        public Builder setMinValue(final Integer minValue) {
            return setMinValue(PbOptional.of(minValue));
        }

        public Builder setMinValue(final int minValue) {
            return setMinValue(Integer.valueOf(minValue));
        }

        public PbOptional<Integer> getMaxValue() {
            return this.maxValue;
        }

        public Builder setMaxValue(final PbOptional<Integer> maxValue) {
            checkNotNull(maxValue, "maxValue");
            this.maxValue = maxValue;
            return this;
        }

        public Builder setMaxValue(final Integer maxValue) {
            return setMaxValue(PbOptional.of(maxValue));
        }

        public Builder setMaxValue(final int maxValue) {
            return setMaxValue(Integer.valueOf(maxValue));
        }

        public CsCounterLimits build() {
            return new CsCounterLimits(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString go through a fresh build(), so builders compare by their
         * current limits and nothing is cached.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses shared by store() and Builder.restore(); changing one changes the stored
     * format and what restore finds.
     */
    private enum Values implements PbStoreField {
        MIN_VALUE("minValue"),
        MAX_VALUE("maxValue");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
