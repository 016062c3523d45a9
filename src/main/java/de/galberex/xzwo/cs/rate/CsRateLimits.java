/*
 * Holds six optional unsigned limits as one immutable value, a minimum and a maximum for each of
 * per second, per minute and per hour. Callers fill the nested Builder with setters and call
 * build(), or call newBuilder() on an existing value to change a copy. store() writes each present
 * limit as an int under the key named in Values, and Builder.restore() reads those keys back, so
 * absent limits are skipped on both sides. Equality and hashing compare all six optionals, and the
 * builder's equals, hashCode and toString each work through a freshly built value.
 */
package de.galberex.xzwo.cs.rate;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsRateLimits {
    /**
     * Shared value with all six limits empty, the same state a fresh Builder starts in.
     */
    private static final CsRateLimits DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new CsRateLimits(Builder.newInstance());
    }

    public static CsRateLimits getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads a store back through Builder.restore; any key missing from the store leaves that limit
     * empty.
     */
    public static CsRateLimits restore(final PbStore store) {
        return CsRateLimits.Builder.restore(store).build();
    }

    /**
     * Store keys for the six limits, one per field. store() writes under these addresses and
     * Builder.restore() reads from them, so changing a string here means a store written under the
     * old key no longer restores that limit.
     */
    private enum Values implements PbStoreField {
        MIN_SECOND("minSecond"),
        MAX_SECOND("maxSecond"),
        MIN_MINUTE("minMinute"),
        MAX_MINUTE("maxMinute"),
        MIN_HOUR("minHour"),
        MAX_HOUR("maxHour");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbOptional<PbIntUnsigned> minSecond;
    private final PbOptional<PbIntUnsigned> maxSecond;

    private final PbOptional<PbIntUnsigned> minMinute;
    private final PbOptional<PbIntUnsigned> maxMinute;

    private final PbOptional<PbIntUnsigned> minHour;
    private final PbOptional<PbIntUnsigned> maxHour;

    /**
     * Lazily cached hashCode, where 0 means not yet computed. The six fields are final, so a
     * second computation gives the same number and the cache needs no locking.
     */
    private int hash;

    /**
     * Copies the builder's six optional references. Later setter calls on the builder rebind the
     * builder's own fields and do not reach this instance.
     */
    private CsRateLimits(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        minSecond = builder.minSecond;
        maxSecond = builder.maxSecond;
        minMinute = builder.minMinute;
        maxMinute = builder.maxMinute;
        minHour = builder.minHour;
        maxHour = builder.maxHour;
    }

    public PbOptional<PbIntUnsigned> getMinSecond() {
        return minSecond;
    }

    public PbOptional<PbIntUnsigned> getMaxSecond() {
        return maxSecond;
    }

    public PbOptional<PbIntUnsigned> getMinMinute() {
        return minMinute;
    }

    public PbOptional<PbIntUnsigned> getMaxMinute() {
        return maxMinute;
    }

    public PbOptional<PbIntUnsigned> getMinHour() {
        return minHour;
    }

    public PbOptional<PbIntUnsigned> getMaxHour() {
        return maxHour;
    }

    /**
     * An absent limit writes no key at all, so restore sees it as missing and leaves it empty; a
     * value with every limit empty stores an empty store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (minSecond.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_SECOND.getAddress(), minSecond.get().intValue());
        }
        if (maxSecond.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_SECOND.getAddress(), maxSecond.get().intValue());
        }
        if (minMinute.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_MINUTE.getAddress(), minMinute.get().intValue());
        }
        if (maxMinute.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_MINUTE.getAddress(), maxMinute.get().intValue());
        }
        if (minHour.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_HOUR.getAddress(), minHour.get().intValue());
        }
        if (maxHour.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_HOUR.getAddress(), maxHour.get().intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a Builder that starts with this value's six limits, so a copy can be changed without
     * touching this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-based combination over the six optionals in declaration order. If the
        // combination itself comes out as 0, it cannot be told apart from the not-cached state and
        // is recomputed on every call, which still gives the right result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + minSecond.hashCode();
            result = prime * result + maxSecond.hashCode();
            result = prime * result + minMinute.hashCode();
            result = prime * result + maxMinute.hashCode();
            result = prime * result + minHour.hashCode();
            result = prime * result + maxHour.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CsRateLimits)) {
            return false;
        }

        final CsRateLimits other = (CsRateLimits) obj;

        // Shortcut: when both hashes are already cached and they differ, the values cannot be
        // equal, because hashCode combines the same six fields that are compared below. An
        // uncached 0 on either side skips this test.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!minSecond.equals(other.minSecond)) {
            return false;
        }
        if (!maxSecond.equals(other.maxSecond)) {
            return false;
        }

        if (!minMinute.equals(other.minMinute)) {
            return false;
        }
        if (!maxMinute.equals(other.maxMinute)) {
            return false;
        }

        if (!minHour.equals(other.minHour)) {
            return false;
        }
        if (!maxHour.equals(other.maxHour)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so it shows only the present limits, under their store
        // keys.
        return store().toString();
    }

    /**
     * Mutable collector for the six limits. Each limit starts empty, and every setter rejects null
     * and returns this for chaining.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CsRateLimits source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty Builder and sets a limit only when reading its key and passing the
         * result through PbIntUnsigned.fromInt yields a present value; otherwise the empty default
         * stays.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            { final PbOptional<PbIntUnsigned> minSecond = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_SECOND.getAddress()));
                if (minSecond.isPresent()) {
                    builder.setMinSecond(minSecond);
                }
            }
            { final PbOptional<PbIntUnsigned> maxSecond = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_SECOND.getAddress()));
                if (maxSecond.isPresent()) {
                    builder.setMaxSecond(maxSecond);
                }
            }
            { final PbOptional<PbIntUnsigned> minMinute = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_MINUTE.getAddress()));
                if (minMinute.isPresent()) {
                    builder.setMinMinute(minMinute);
                }
            }
            { final PbOptional<PbIntUnsigned> maxMinute = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_MINUTE.getAddress()));
                if (maxMinute.isPresent()) {
                    builder.setMaxMinute(maxMinute);
                }
            }
            { final PbOptional<PbIntUnsigned> minHour = PbIntUnsigned.fromInt(store.getValueInt(Values.MIN_HOUR.getAddress()));
                if (minHour.isPresent()) {
                    builder.setMinHour(minHour);
                }
            }
            { final PbOptional<PbIntUnsigned> maxHour = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_HOUR.getAddress()));
                if (maxHour.isPresent()) {
                    builder.setMaxHour(maxHour);
                }
            }
            return builder;
        }

        private PbOptional<PbIntUnsigned> minSecond = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxSecond = PbOptional.empty();

        private PbOptional<PbIntUnsigned> minMinute = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxMinute = PbOptional.empty();

        private PbOptional<PbIntUnsigned> minHour = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxHour = PbOptional.empty();

        private Builder() {
            super();
        }

        /**
         * Takes the source's optional references as they are. The source is immutable and the
         * builder only rebinds its own fields, so neither affects the other.
         */
        private Builder(final CsRateLimits source) {
            super();
            PbArguments.checkNotNull(source, "source");

            minSecond = source.minSecond;
            maxSecond = source.maxSecond;

            minMinute = source.minMinute;
            maxMinute = source.maxMinute;

            minHour = source.minHour;
            maxHour = source.maxHour;
        }

        public PbOptional<PbIntUnsigned> getMinSecond() {
            return minSecond;
        }

        /**
         * All three setMinSecond overloads end here: the int form wraps through
         * PbIntUnsigned.valueOf, the PbIntUnsigned form wraps through PbOptional.of, and this form
         * rejects null. Passing an empty optional clears the limit. The other five limits follow
         * the same pattern.
         */
        public Builder setMinSecond(final PbOptional<PbIntUnsigned> minSecond) {
            PbArguments.checkNotNull(minSecond, "minSecond");
            this.minSecond = minSecond;
            return this;
        }

        public Builder setMinSecond(final PbIntUnsigned minSecond) {
            return setMinSecond(PbOptional.of(minSecond));
        }

        public Builder setMinSecond(final int minSecond) {
            return setMinSecond(PbIntUnsigned.valueOf(minSecond));
        }

        public PbOptional<PbIntUnsigned> getMaxSecond() {
            return maxSecond;
        }

        public Builder setMaxSecond(final PbOptional<PbIntUnsigned> maxSecond) {
            PbArguments.checkNotNull(maxSecond, "maxSecond");
            this.maxSecond = maxSecond;
            return this;
        }

        public Builder setMaxSecond(final PbIntUnsigned maxSecond) {
            return setMaxSecond(PbOptional.of(maxSecond));
        }

        public Builder setMaxSecond(final int maxSecond) {
            return setMaxSecond(PbIntUnsigned.valueOf(maxSecond));
        }

        public PbOptional<PbIntUnsigned> getMinMinute() {
            return minMinute;
        }

        public Builder setMinMinute(final PbOptional<PbIntUnsigned> minMinute) {
            PbArguments.checkNotNull(minMinute, "minMinute");
            this.minMinute = minMinute;
            return this;
        }

        public Builder setMinMinute(final PbIntUnsigned minMinute) {
            return setMinMinute(PbOptional.of(minMinute));
        }

        public Builder setMinMinute(final int minMinute) {
            return setMinMinute(PbIntUnsigned.valueOf(minMinute));
        }

        public PbOptional<PbIntUnsigned> getMaxMinute() {
            return maxMinute;
        }

        public Builder setMaxMinute(final PbOptional<PbIntUnsigned> maxMinute) {
            PbArguments.checkNotNull(maxMinute, "maxMinute");
            this.maxMinute = maxMinute;
            return this;
        }

        public Builder setMaxMinute(final PbIntUnsigned maxMinute) {
            return setMaxMinute(PbOptional.of(maxMinute));
        }

        public Builder setMaxMinute(final int maxMinute) {
            return setMaxMinute(PbIntUnsigned.valueOf(maxMinute));
        }

        public PbOptional<PbIntUnsigned> getMinHour() {
            return minHour;
        }

        public Builder setMinHour(final PbOptional<PbIntUnsigned> minHour) {
            PbArguments.checkNotNull(minHour, "minHour");
            this.minHour = minHour;
            return this;
        }

        public Builder setMinHour(final PbIntUnsigned minHour) {
            return setMinHour(PbOptional.of(minHour));
        }

        public Builder setMinHour(final int minHour) {
            return setMinHour(PbIntUnsigned.valueOf(minHour));
        }

        public PbOptional<PbIntUnsigned> getMaxHour() {
            return maxHour;
        }

        public Builder setMaxHour(final PbOptional<PbIntUnsigned> maxHour) {
            PbArguments.checkNotNull(maxHour, "maxHour");
            this.maxHour = maxHour;
            return this;
        }

        public Builder setMaxHour(final PbIntUnsigned maxHour) {
            return setMaxHour(PbOptional.of(maxHour));
        }

        public Builder setMaxHour(final int maxHour) {
            return setMaxHour(PbIntUnsigned.valueOf(maxHour));
        }

        public CsRateLimits build() {
            return new CsRateLimits(this);
        }

        /**
         * Builds a value and stores it, so the result matches build().store() for the limits held
         * at this moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a new CsRateLimits, so nothing is cached across calls and the hash
            // changes whenever a setter changes a limit. A builder used as a hash key must not be
            // changed afterwards.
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
            // Two builders are equal when the values they would build now are equal, compared
            // field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
