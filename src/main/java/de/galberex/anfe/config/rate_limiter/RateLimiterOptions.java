/*
 * Value type with three final fields: a scheduler's event count, its interval, and the store
 * entries it does not model. It converts to and from a PbStore under the keys "events" and
 * "interval", and to and from xzwo CsSchedulerOptions. restore removes the known keys from a copy
 * of the store and keeps what remains as unknownOptions, which store() merges back in. equals and
 * hashCode compare all three fields, and the Builder's equals, hashCode and toString each go
 * through a freshly built instance.
 */
package de.galberex.anfe.config.rate_limiter;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.scheduler.CsSchedulerInterval;
import de.galberex.xzwo.cs.scheduler.CsSchedulerOptions;

/**
 * Models the {@code config} part of an Anynode object of type {@code CsScheduler}.
 */
public class RateLimiterOptions {
    
    /**
     * Built from an untouched builder: events 1, interval EVENTS_PER_MILLISECOND, and an empty
     * PbStore for unknownOptions.
     */
    private static final RateLimiterOptions DEFAULT_INSTANCE = new RateLimiterOptions(Builder.newInstance());
    
    public static RateLimiterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    public static RateLimiterOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    public static RateLimiterOptions fromXzwo(
            final CsSchedulerOptions xzwoOptions
    ) {
        return Builder.fromXzwo(xzwoOptions).build();
    }
    
    /**
     * These fields are never null, because the builder's defaults are non-null, its setters reject
     * null, and the constructor copies the values unchanged.
     */
    private final PbIntUnsigned events;
    private final CsSchedulerInterval interval;
    private final PbStore unknownOptions;
    
    /**
     * Cached hash where 0 means not yet computed, so an instance whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;
    
    private RateLimiterOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        events = builder.events;
        interval = builder.interval;
        unknownOptions = builder.unknownOptions;
    }
    
    public PbIntUnsigned getEvents() {
        return events;
    }
    
    public CsSchedulerInterval getInterval() {
        return interval;
    }
    
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }
    
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // events is written as an int through intValue and interval as its toString text; restore
        // reads them back through PbIntUnsigned.fromInt and CsSchedulerInterval.fromString.
        storeBuilder.setValueInt(Values.EVENTS.getAddress(), events.intValue());
        storeBuilder.setValue(Values.INTERVAL.getAddress(), interval.toString());
        
        // Unknown entries are merged in after the two known values are set.
        storeBuilder.merge(unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    public CsSchedulerOptions toXzwo() {
        // Passes all three fields through as they are; fromXzwo reads them back with the matching
        // getters.
        return CsSchedulerOptions.Builder.newInstance()
                .setEvents(events)
                .setInterval(interval)
                .setUnknownOptions(unknownOptions)
                .build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        int result = hash;
        
        // On the first call this computes
        // 31*(31*(31*1+events.hashCode())+interval.hashCode())+unknownOptions.hashCode() and
        // caches it in hash.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            
            result = prime * result + events.hashCode();
            result = prime * result + interval.hashCode();
            
            result = prime * result + unknownOptions.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RateLimiterOptions)) {
            return false;
        }
        
        final RateLimiterOptions other = (RateLimiterOptions) obj;
        
        // Cached hashes are compared only when both are nonzero. Unequal cached hashes prove the
        // objects differ, while equal ones still fall through to the field checks.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        
        if (!events.equals(other.events)) {
            return false;
        }
        if (!interval.equals(other.interval)) {
            return false;
        }
        
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // The text is the PbStore form, so it includes unknown options as well as the two known
        // values.
        return store().toString();
    }
    
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final RateLimiterOptions source) {
            return new Builder(source);
        }
        
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            // The builder starts from its defaults, so when a conversion below yields no value,
            // events stays 1 or interval stays EVENTS_PER_MILLISECOND.
            final Builder builder = newInstance();
            
            // Copies the whole store and deletes every known address from the copy, leaving only
            // the entries this class does not model.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            
            // fromInt returns a PbOptional, and setEvents runs only when it holds a value.
            PbOptional<PbIntUnsigned> event = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENTS.getAddress()));
            if (event.isPresent()) {
                builder.setEvents(event.get());
            }
            
            PbOptional<CsSchedulerInterval> interval = CsSchedulerInterval.fromString(store.getValue(Values.INTERVAL
                    .getAddress()));
            if (interval.isPresent()) {
                builder.setInterval(interval.get());
            }
            
            // Taken from the stripped copy, so the known keys are not kept a second time among
            // unknownOptions.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }
        
        public static Builder fromXzwo(final CsSchedulerOptions xzwoOptions) {
            // Copies each field straight from the xzwo options without conversion; a null getter
            // result would be rejected by the matching setter.
            return newInstance()
                    .setEvents(xzwoOptions.getEvents())
                    .setInterval(xzwoOptions.getInterval())
                    .setUnknownOptions(xzwoOptions.getUnknownOptions());
        }
        
        /**
         * Defaults that any RateLimiterOptions built without setters receives, including
         * DEFAULT_INSTANCE.
         */
        private PbIntUnsigned events = PbIntUnsigned.valueOf(1);
        private CsSchedulerInterval interval = CsSchedulerInterval.EVENTS_PER_MILLISECOND;
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
        private Builder() {}
        
        private Builder(final RateLimiterOptions source) {
            PbArguments.checkNotNull(source, "source");
            
            events = source.events;
            interval = source.interval;
            unknownOptions = source.unknownOptions;
        }
        
        public PbIntUnsigned getEvents() {
            return events;
        }
        
        /**
         * Each setter rejects null, replaces the whole value and returns this for chaining.
         */
        public Builder setEvents(final PbIntUnsigned events) {
            PbArguments.checkNotNull(events, "events");
            
            this.events = events;
            
            return this;
        }
        
        public CsSchedulerInterval getInterval() {
            return interval;
        }
        
        public Builder setInterval(final CsSchedulerInterval interval) {
            PbArguments.checkNotNull(interval, "interval");
            
            this.interval = interval;
            
            return this;
        }
        
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }
        
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            this.unknownOptions = unknownOptions;
            
            return this;
        }
        
        public RateLimiterOptions build() {
            return new RateLimiterOptions(this);
        }
        
        /**
         * store, hashCode, equals and toString on the builder each build a fresh
         * RateLimiterOptions and delegate to it, so two builders are equal exactly when they would
         * build equal values.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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
     * Private keys for the two modelled values. restore loops over all constants to strip them
     * from unknownOptions, but a new constant still needs its own read in restore and its own
     * write in store().
     */
    private static enum Values implements PbStoreField {
        EVENTS("events"),
        INTERVAL("interval"),
        ;
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    
}
