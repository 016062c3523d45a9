/*
 * Holds one optional unsigned integer, maxWaitTime, as an immutable value and converts it to and
 * from a PbStore. Builder collects the value, build() copies it into a new instance, and
 * newBuilder() goes the other way through copyOf, so every change is made on a builder and then
 * frozen. store() writes the field under the single address held in Values, and Builder.restore()
 * reads it back from that same address, so Values is the one place that fixes the stored key for
 * both directions.
 */
package de.galberex.anynodemon.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorQueryResourceUsageRequestData {

    /**
     * Built from an empty builder, so maxWaitTime is absent and store() writes nothing for it.
     */
    private static final AnynodeMonitorQueryResourceUsageRequestData DEFAULT_INSTANCE =
            new AnynodeMonitorQueryResourceUsageRequestData(Builder.newInstance());


    public static AnynodeMonitorQueryResourceUsageRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeMonitorQueryResourceUsageRequestData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Maps each field to its PbStore address; store() and Builder.restore() both look keys up
     * here, so changing the string changes what is written and what is read.
     */
    private enum Values implements PbStoreField {

        MAX_WAIT_TIME("maxWaitTime");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }


    private final PbOptional<PbIntUnsigned> maxWaitTime;
    /**
     * Cached hash code; 0 means not yet computed. Threads that race on it at worst compute the
     * same value twice.
     */
    private int hash;

    private AnynodeMonitorQueryResourceUsageRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.maxWaitTime = builder.maxWaitTime;
    }

    public PbOptional<PbIntUnsigned> getMaxWaitTime() {
        return this.maxWaitTime;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent value writes no entry, so restore() later finds nothing and leaves the field
        // empty; a present value is stored as its int form.
        if (this.maxWaitTime.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_WAIT_TIME.getAddress(), this.maxWaitTime.get().intValue());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // With maxWaitTime hashing to h the result is 31 * 1 + h; if that sum is exactly 0 it
        // cannot be told apart from the uncached marker and is recomputed on each call.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                    + this.maxWaitTime.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeMonitorQueryResourceUsageRequestData)) {
            return false;
        }

        final AnynodeMonitorQueryResourceUsageRequestData other = (AnynodeMonitorQueryResourceUsageRequestData) obj;
        // When both hashes are already cached and differ, the objects cannot be equal; if either
        // is still 0 the field comparison decides.
        if (this.hash != 0
                && other.hash != 0
                && this.hash != other.hash) {
            return false;
        }
        if (!this.maxWaitTime.equals(other.maxWaitTime)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it shows only the keys that store() writes.
        return this.store().toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeMonitorQueryResourceUsageRequestData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // getValueInt yields an optional int and fromInt turns it into an optional unsigned
            // value; only a present result replaces the builder's empty default.
            final PbOptional<PbIntUnsigned> maxWaitTime = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_WAIT_TIME.getAddress()));
            if (maxWaitTime.isPresent()) {
                builder.setMaxWaitTime(maxWaitTime);
            }

            return builder;
        }

        private PbOptional<PbIntUnsigned> maxWaitTime;

        private Builder() {
            // Starts empty rather than null; setMaxWaitTime keeps that so by passing any new value
            // through PbArguments.checkNotNull.
            this.maxWaitTime = PbOptional.empty();
        }

        private Builder(final AnynodeMonitorQueryResourceUsageRequestData source) {
            PbArguments.checkNotNull(source, "source");

            this.maxWaitTime = source.maxWaitTime;
        }

        public PbOptional<PbIntUnsigned> getMaxWaitTime() {
            return this.maxWaitTime;
        }

        public Builder setMaxWaitTime(final PbOptional<PbIntUnsigned> maxWaitTime) {
            PbArguments.checkNotNull(maxWaitTime, "maxWaitTime");

            this.maxWaitTime = maxWaitTime;
            return this;
        }

        public Builder setMaxWaitTime(final PbIntUnsigned maxWaitTime) {
            // Wraps a plain value as a present optional and delegates to the optional setter.
            return this.setMaxWaitTime(PbOptional.of(maxWaitTime));
        }

        public AnynodeMonitorQueryResourceUsageRequestData build() {
            return new AnynodeMonitorQueryResourceUsageRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so a builder's hash follows its current
            // content and is never cached.
            return this.build().hashCode();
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
            // Two builders are equal when the values they would build are equal, even though they
            // are separate mutable objects.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
