/*
 * Immutable scheduler options holding an unsigned event count, an interval and a store of
 * unrecognized options, with a mutable Builder that produces instances and converts them from a
 * PbStore. store writes the "events" and "interval" addresses and then merges the unknown options
 * into the same store. Builder.restore reads those two addresses back and keeps every other entry
 * as unknown options, so entries this class does not know are carried along rather than dropped.
 * The hash is computed once and cached, and equals uses the cached hashes of both sides to reject
 * a mismatch early.
 */
package de.galberex.xzwo.cs.scheduler;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class CsSchedulerOptions {

    /**
     * Built from a fresh Builder, so it holds events 1, interval EVENTS_PER_MILLISECOND and an
     * empty unknown-options store.
     */
    private final static CsSchedulerOptions DEFAULT_INSTANCE = new CsSchedulerOptions(Builder.newInstance());

    public static CsSchedulerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A field that restore cannot obtain from the store keeps the default that Builder.newInstance
     * gives it; this method itself raises no error for such a field.
     */
    public static CsSchedulerOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbIntUnsigned events;
    private final CsSchedulerInterval interval;
    private final PbStore unknownOptions;

    /**
     * Lazily filled by hashCode, with 0 meaning not yet computed, so a combined hash that really
     * is 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Addresses of the known fields. Builder.restore deletes each of them from a copy of the input
     * to form the unknown options, so a constant added here is also removed from the unknown
     * options.
     */
    private enum Values implements PbStoreField {

        EVENTS("events"),
        INTERVAL("interval")
        ;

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

    /**
     * Builder setters reject null and both Builder constructors start from non-null values, so all
     * three fields are non-null here.
     */
    private CsSchedulerOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.events = builder.events;
        this.interval = builder.interval;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbIntUnsigned getEvents() {
        return this.events;
    }

    public CsSchedulerInterval getInterval() {
        return this.interval;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Events are written as a plain int through intValue. The unknown options are merged after the
     * known fields.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.EVENTS.getAddress(), this.events.intValue());
        storeBuilder.setValue(Values.INTERVAL.getAddress(), this.interval);
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        if (this.hash != 0) {
            return this.hash;
        }
        // Standard 31-multiplier combination of the three fields in declaration order. The result
        // is cached in hash for later calls.
        final int prime = 31;
        int result = 1;
        result = (prime * result) + this.events.hashCode();
        result = (prime * result) + this.interval.hashCode();
        result = (prime * result) + this.unknownOptions.hashCode();
        this.hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsSchedulerOptions)) {
            return false;
        }
        final CsSchedulerOptions other = (CsSchedulerOptions) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped. If either hash is 0 (not computed yet), the full comparison
        // runs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.events.equals(other.events)) {
            return false;
        }
        if (!this.interval.equals(other.interval)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /**
     * Renders the stored form, so the unknown options appear in the text too.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Mutable counterpart of the options. Setters reject null and return this for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CsSchedulerOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and copies the whole store into unknownOptionsBuilder, then
         * strips the known addresses. For example, a store with events, interval and an extra foo
         * entry yields the parsed events and interval plus unknown options that hold only foo.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // If the value is absent or fromInt does not accept it, the default of 1 stays.
            final PbOptional<PbIntUnsigned> event = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENTS.getAddress()));
            if (event.isPresent()) {
                builder.setEvents(event.get());
            }
            // An absent or unparseable interval string leaves EVENTS_PER_MILLISECOND in place.
            final PbOptional<CsSchedulerInterval> interval = CsSchedulerInterval.fromString(store.getValue(Values.INTERVAL.getAddress()));
            if (interval.isPresent()) {
                builder.setInterval(interval.get());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbIntUnsigned events;
        private CsSchedulerInterval interval;
        private PbStore unknownOptions;

        private Builder() {
            this.events = PbIntUnsigned.valueOf(1);
            this.interval = CsSchedulerInterval.EVENTS_PER_MILLISECOND;
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies the field references of source. Setters replace the references rather than change
         * the values, so editing this builder never changes source.
         */
        private Builder(final CsSchedulerOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.events = source.events;
            this.interval = source.interval;
            this.unknownOptions = source.unknownOptions;
        }

        public PbIntUnsigned getEvents() {
            return this.events;
        }

        public Builder setEvents(final PbIntUnsigned events) {
            PbArguments.checkNotNull(events, "events");
            this.events = events;
            return this;
        }

        public CsSchedulerInterval getInterval() {
            return this.interval;
        }

        public Builder setInterval(final CsSchedulerInterval interval) {
            PbArguments.checkNotNull(interval, "interval");
            this.interval = interval;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CsSchedulerOptions build() {
            return new CsSchedulerOptions(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Hash and equality are taken from a freshly built snapshot, so they change whenever a
         * setter is called.
         */
        @Override
        public int hashCode() {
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
