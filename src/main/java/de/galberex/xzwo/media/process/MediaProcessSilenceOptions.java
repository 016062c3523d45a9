package de.galberex.xzwo.media.process;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFiniteDouble;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This is an immutable value object. Each option is a PbDefaultable that records whether it was
 * set explicitly, so the store can omit unset options.
 */
public final class MediaProcessSilenceOptions {
    
    private static final PbFlagSet<MediaProcessSilenceFlag> FLAGS_DEFAULT;
    
    private static final PbLongUnsigned DISCONTINUITY_DEFAULT;
    
    private static final PbFiniteDouble NOISE_LEVEL_DEFAULT;
    
    private static final PbLongPositive EVENT_HOLD_TIME_DEFAULT;
    
    private static final MediaProcessSilenceOptions DEFAULT_INSTANCE;
    
    static {
        
        // With no flags stored, the default turns on only noise generation, not silence frames or
        // events.
        FLAGS_DEFAULT = PbFlagSet.of(MediaProcessSilenceFlag.GENERATE_NOISE);
        
        // The durations here are in microseconds, so this is a signal-loss timeout of 120,000,000
        // µs, which is 120 seconds.
        DISCONTINUITY_DEFAULT = PbLongUnsigned.valueOf(120_000_000L);
        
        // This noise level is in dBFS, so -80.0 is 80 dB below full scale.
        NOISE_LEVEL_DEFAULT = PbFiniteDouble.valueOf(-80.0);
        
        // This is 100,000,000 µs, which is 100 seconds. PbLongPositive implies the hold time can't
        // be zero.
        EVENT_HOLD_TIME_DEFAULT = PbLongPositive.valueOf(100_000_000L);
        
        // This must run last in the block. The constructor and the defaults it relies on need the
        // constants above to be assigned before the shared instance is built.
        DEFAULT_INSTANCE = new MediaProcessSilenceOptions(Builder.newInstance());
    }
    
    public static MediaProcessSilenceOptions getDefaultInstance() {
        
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Restores.
     * 
     * @param store A store.
     */
    
    public static MediaProcessSilenceOptions restore(PbStore store) {

        // Missing or unparseable fields stay at their default and do not cause a failure. See
        // Builder.restore.
        return Builder.restore(store).build();
    }
    
    /**
     * Returns a copy of the specified store without the known options.
     * 
     * @param store A store.
     */
    
    public static PbStore restoreUnknownOptions(PbStore store) {
        
        // This starts from a copy of the whole store and deletes every address listed in Values.
        // Whatever is left is unknown to this class and can be carried along unchanged.
        PbArguments.checkNotNull(store, "store");
        
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        
        // Every constant in Values is removed, so a new option added to Values is left out of the
        // unknown set automatically.
        for (Values field : Values.values()) {

            unknownOptionsBuilder.delValue(field.getAddress());
        }
        
        return unknownOptionsBuilder.build();
    }
    
    public static PbFlagSet<MediaProcessSilenceFlag> getFlagsDefault() {
        
        return FLAGS_DEFAULT;
    }
    
    public static PbLongUnsigned getDiscontinuityDefault() {
        
        return DISCONTINUITY_DEFAULT;
    }
    
    public static PbFiniteDouble getNoiseLevelDefault() {
        
        return NOISE_LEVEL_DEFAULT;
    }
    
    public static PbLongPositive getEventHoldTimeDefault() {
        
        return EVENT_HOLD_TIME_DEFAULT;
    }
    
    /**
     * All four fields are final and set from the builder, so an instance never changes after
     * construction. This is what makes the cached hash valid.
     */
    private final PbDefaultable<PbFlagSet<MediaProcessSilenceFlag>> flags;
    
    private final PbDefaultable<PbLongUnsigned> discontinuity;
    
    private final PbDefaultable<PbFiniteDouble> noiseLevel;
    
    private final PbDefaultable<PbLongPositive> eventHoldTime;
    
    /**
     * A value of 0 means not yet computed. If the computed hash really is 0, it is recomputed on
     * every call, which is harmless. The racy write is also harmless, since any thread computes
     * the same value.
     */
    private int hash;
    
    /**
     * The builder's fields are copied by reference. PbDefaultable values are treated as immutable,
     * so later builder changes don't reach this instance.
     */
    private MediaProcessSilenceOptions(Builder builder) {
        
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.discontinuity = builder.discontinuity;
        this.noiseLevel = builder.noiseLevel;
        this.eventHoldTime = builder.eventHoldTime;
    }
    
    /**
     * Returns a flag set that specifies the output control.
     */
    
    public PbDefaultable<PbFlagSet<MediaProcessSilenceFlag>> getFlags() {
        
        return flags;
    }
    
    /**
     * Returns a duration in microseconds that specifies the signal lost timeout.
     * 
     * <p>Its duration threshold is used internally to detect whether the incoming stream was lost. An internal timeout
     * is started every time a new stream packet arrives. When its elapsed period is greater than the discontinuity
     * period, the internal timeout expires and switches to the virtual mode, if enabled.</p>
     */
    
    public PbDefaultable<PbLongUnsigned> getDiscontinuity() {
        
        return discontinuity;
    }
    
    /**
     * Returns a level that controls the noise generation in dBFS.
     * 
     * <p>For example, if full-scale is {@code 2^15} for 16-bit signed integer samples (=1.0 in 32-bit float), RMS noise
     * level is specified in dBFS. The acceptable value range is -90.0 dBFS through 0.0 dBFS. It should not be greater
     * than 0.0 since the samples have gone into the clipping region. For example, a sine wave with peak of 0.5 in
     * 32-bit float has the amplitude of around -3.0 dBFS.</p>
     */
    
    public PbDefaultable<PbFiniteDouble> getNoiseLevel() {
        
        return noiseLevel;
    }
    
    /**
     * Returns a duration in microseconds that specifies the silence event suppression interval.
     * 
     * <p>Once a silence event is generated, no other non-deviated events are reported for the same stream during the
     * specified period.</p>
     */
    
    public PbDefaultable<PbLongPositive> getEventHoldTime() {
        
        return eventHoldTime;
    }
    
    /**
     * Returns a store.
     * 
     * @param includeDefaults Specify {@code true} to include default options.
     */
    
    public PbStore store(boolean includeDefaults) {
        
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        // An explicitly set option is always written. A defaulted one is written, as its default
        // value, only when includeDefaults is true.
        if (!flags.isDefault() || includeDefaults) {
            
            // Flags are stored as a flag set. The numeric options below are unwrapped to plain
            // long or double values before they are stored.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }
        
        if (!discontinuity.isDefault() || includeDefaults) {
            
            storeBuilder.setValueLong(Values.DISCONTINUITY.getAddress(), discontinuity.orDefault(getDiscontinuityDefault()).longValue());
        }
        
        if (!noiseLevel.isDefault() || includeDefaults) {
            
            storeBuilder.setValueDouble(Values.NOISE_LEVEL.getAddress(), noiseLevel.orDefault(getNoiseLevelDefault()).doubleValue());
        }
        
        if (!eventHoldTime.isDefault() || includeDefaults) {
            
            storeBuilder.setValueLong(Values.EVENT_HOLD_TIME.getAddress(), eventHoldTime.orDefault(getEventHoldTimeDefault()).longValue());
        }
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        
        return Builder.copyOf(this);
    }
    
    /**
     * These are the store keys for each option. restoreUnknownOptions depends on this list being
     * complete.
     */
    private enum Values implements PbStoreField {
        
        FLAGS("flags"),
        
        DISCONTINUITY("discontinuity"),
        
        NOISE_LEVEL("noiseLevel"),
        
        EVENT_HOLD_TIME("eventHoldTime");
        
        private final PbStoreAddress address;
        
        Values(String address) {
            
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            
            return address;
        }
    }
    
    @Override
    public int hashCode() {
        
        // The hash is computed lazily and cached. This is consistent with equals because every
        // field it uses is final.
        int result = hash;
        
        if (result == 0) {
        
            final int prime = 31;
            
            result = 1;
            result = prime * result + flags.hashCode();
            result = prime * result + discontinuity.hashCode();
            result = prime * result + noiseLevel.hashCode();
            result = prime * result + eventHoldTime.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        
        if (this == obj) {
            
            return true;
        }
        
        if (!(obj instanceof MediaProcessSilenceOptions)) {
            
            return false;
        }
        
        MediaProcessSilenceOptions other = (MediaProcessSilenceOptions) obj;
        
        // This is a shortcut for when both hashes are already cached and differ. If either hash is
        // still 0, the check is skipped and the fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            
            return false;
        }
        
        // A set option is compared as well as its value. An option explicitly set to its default
        // value may therefore not equal one left at its default, which depends on
        // PbDefaultable.equals.
        if (!flags.equals(other.flags)) {
            
            return false;
        }
        
        if (!discontinuity.equals(other.discontinuity)) {
            
            return false;
        }
        
        if (!noiseLevel.equals(other.noiseLevel)) {
            
            return false;
        }
        
        if (!eventHoldTime.equals(other.eventHoldTime)) {
            
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        
        // Only non-default options are printed, so the default instance prints an empty store.
        return store(false).toString();
    }
    
    /**
     * This is a mutable, non-thread-safe builder. Its equals, hashCode and toString build a
     * snapshot each time, so they follow the builder's current state.
     */
    public static final class Builder {
        
        public static Builder newInstance() {
            
            return new Builder();
        }
        
        public static Builder copyOf(MediaProcessSilenceOptions source) {
            
            return new Builder(source);
        }
        
        /**
         * Restores.
         * 
         * @param store A store.
         */
        
        public static Builder restore(PbStore store) {
            
            // Each field below is parsed separately. A field that is absent, or that fails its
            // type's range check, leaves that option at its default instead of rejecting the whole
            // store.
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = Builder.newInstance();
            
            // Flag names in the store are matched against the constants' wire names.
            PbOptional<PbFlagSet<MediaProcessSilenceFlag>> flags = PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()),
                    MediaProcessSilenceFlag.values(), MediaProcessSilenceFlag.class);
            
            if (flags.isPresent()) {
                
                builder.setFlags(flags.get());
            }
            
            // A negative long from the store is rejected by PbLongUnsigned and ends up treated as
            // absent.
            PbOptional<PbLongUnsigned> discontinuity = PbLongUnsigned.fromLong(store.getValueLong(Values.DISCONTINUITY.getAddress()));
            
            if (discontinuity.isPresent()) {
                
                builder.setDiscontinuity(discontinuity.get());
            }
            
            PbOptional<PbFiniteDouble> noiseLevel = PbFiniteDouble.fromDouble(store.getValueDouble(Values.NOISE_LEVEL.getAddress()));
            
            if (noiseLevel.isPresent()) {
                
                builder.setNoiseLevel(noiseLevel.get());
            }
            
            // A stored zero or negative value fails PbLongPositive and is ignored, so the default
            // hold time applies.
            PbOptional<PbLongPositive> eventHoldTime = PbLongPositive.fromLong(store.getValueLong(Values.EVENT_HOLD_TIME.getAddress()));
            
            if (eventHoldTime.isPresent()) {
                
                builder.setEventHoldTime(eventHoldTime.get());
            }
            
            return builder;
        }
        
        private PbDefaultable<PbFlagSet<MediaProcessSilenceFlag>> flags;
        
        private PbDefaultable<PbLongUnsigned> discontinuity;
        
        private PbDefaultable<PbFiniteDouble> noiseLevel;
        
        private PbDefaultable<PbLongPositive> eventHoldTime;
        
        /**
         * All options start as "not set", not as their default values. build() keeps this
         * distinction, which the store output depends on.
         */
        private Builder() {
            
            this.flags = PbDefaultable.getDefault();
            this.discontinuity = PbDefaultable.getDefault();
            this.noiseLevel = PbDefaultable.getDefault();
            this.eventHoldTime = PbDefaultable.getDefault();
        }
        
        private Builder(MediaProcessSilenceOptions source) {

            PbArguments.checkNotNull(source, "source");
            
            this.flags = source.flags;
            this.discontinuity = source.discontinuity;
            this.noiseLevel = source.noiseLevel;
            this.eventHoldTime = source.eventHoldTime;
        }
        
        /**
         * Returns a flag set that specifies the output control.
         */
        
        public PbDefaultable<PbFlagSet<MediaProcessSilenceFlag>> getFlags() {
            
            return flags;
        }

        /**
         * Sets a flag set that specifies the output control.
         * 
         * @param flags A flag set.
         */
        
        public Builder setFlags(PbDefaultable<PbFlagSet<MediaProcessSilenceFlag>> flags) {
            
            PbArguments.checkNotNull(flags, "flags");
            
            this.flags = flags;
            
            return this;
        }
        
        /**
         * Sets a flag set that specifies the output control.
         * 
         * @param flags A flag set.
         */
        
        public Builder setFlags(PbFlagSet<MediaProcessSilenceFlag> flags) {
            
            // Wrapping the value marks the option as explicitly set, even when the value equals
            // the default.
            return setFlags(PbDefaultable.of(flags));
        }
        
        /**
         * Sets flags that specify the output control.
         * 
         * @param firstFlag A flag.
         * @param flags Additional flags.
         */
        
        public Builder setFlags(MediaProcessSilenceFlag firstFlag, MediaProcessSilenceFlag... flags) {
            
            // At least one flag is required by the signature. Clearing all flags has to go through
            // the PbFlagSet or PbDefaultable overload.
            return setFlags(PbFlagSet.of(firstFlag, flags));
        }
        
        /**
         * Returns a duration in microseconds that specifies the signal lost timeout.
         */
        
        public PbDefaultable<PbLongUnsigned> getDiscontinuity() {
            
            return discontinuity;
        }
        
        /**
         * Sets a duration in microseconds that specifies the signal lost timeout.
         * 
         * <p>Its duration threshold is used internally to detect whether the incoming stream was lost.</p>
         * 
         * @param discontinuity A duration in microseconds that specifies the signal lost timeout.
         */
        
        public Builder setDiscontinuity(PbDefaultable<PbLongUnsigned> discontinuity) {
            
            PbArguments.checkNotNull(discontinuity, "discontinuity");
            
            this.discontinuity = discontinuity;
            
            return this;
        }
        
        /**
         * Sets a duration in microseconds that specifies the signal lost timeout.
         * 
         * <p>Its duration threshold is used internally to detect whether the incoming stream was lost.</p>
         * 
         * @param discontinuity A duration in microseconds that specifies the signal lost timeout.
         */
        
        public Builder setDiscontinuity(PbLongUnsigned discontinuity) {
            
            return setDiscontinuity(PbDefaultable.of(discontinuity));
        }
        
        /**
         * Sets a duration in microseconds that specifies the signal lost timeout.
         * 
         * <p>Its duration threshold is used internally to detect whether the incoming stream was lost.</p>
         * 
         * @param discontinuity A duration in microseconds that specifies the signal lost timeout.
         */
        
        public Builder setDiscontinuity(long discontinuity) {
            
            // The range check happens in PbLongUnsigned.valueOf, so a negative argument is
            // rejected there, not in this method.
            return setDiscontinuity(PbLongUnsigned.valueOf(discontinuity));
        }
        
        /**
         * Returns a level that controls the noise generation in dBFS.
         */
        
        public PbDefaultable<PbFiniteDouble> getNoiseLevel() {
            
            return noiseLevel;
        }
        
        /**
         * Sets a level that controls the noise generation in dBFS.
         * 
         * <p>For example, if full-scale is {@code 2^15} for 16-bit signed integer samples (=1.0 in 32-bit float), RMS
         * noise level is specified in dBFS. The acceptable value range is -90.0 dBFS through 0.0 dBFS. It should not be
         * greater than 0.0 since the samples have gone into the clipping region. For example, a sine wave with peak of
         * 0.5 in 32-bit float has the amplitude of around -3.0 dBFS.</p>
         * 
         * @param noiseLevel A level that controls the noise generation in dBFS.
         */
        
        public Builder setNoiseLevel(PbDefaultable<PbFiniteDouble> noiseLevel) {
            
            PbArguments.checkNotNull(noiseLevel, "noiseLevel");
            
            this.noiseLevel = noiseLevel;
            
            return this;
        }
        
        /**
         * Sets a level that controls the noise generation in dBFS.
         * 
         * <p>For example, if full-scale is {@code 2^15} for 16-bit signed integer samples (=1.0 in 32-bit float), RMS
         * noise level is specified in dBFS. The acceptable value range is -90.0 dBFS through 0.0 dBFS. It should not be
         * greater than 0.0 since the samples have gone into the clipping region. For example, a sine wave with peak of
         * 0.5 in 32-bit float has the amplitude of around -3.0 dBFS.</p>
         * 
         * @param noiseLevel A level that controls the noise generation in dBFS.
         */
        
        public Builder setNoiseLevel(PbFiniteDouble noiseLevel) {
            
            return setNoiseLevel(PbDefaultable.of(noiseLevel));
        }
        
        /**
         * Sets a level that controls the noise generation in dBFS.
         * 
         * <p>For example, if full-scale is {@code 2^15} for 16-bit signed integer samples (=1.0 in 32-bit float), RMS
         * noise level is specified in dBFS. The acceptable value range is -90.0 dBFS through 0.0 dBFS. It should not be
         * greater than 0.0 since the samples have gone into the clipping region. For example, a sine wave with peak of
         * 0.5 in 32-bit float has the amplitude of around -3.0 dBFS.</p>
         * 
         * @param noiseLevel A level that controls the noise generation in dBFS.
         */
        
        public Builder setNoiseLevel(double noiseLevel) {
            
            // Non-finite input such as NaN or infinity is left to PbFiniteDouble.valueOf to
            // reject. The -90.0 to 0.0 range described above is not enforced here.
            return setNoiseLevel(PbFiniteDouble.valueOf(noiseLevel));
        }
        
        /**
         * Returns a duration in microseconds that specifies the silence event suppression interval.
         */
        
        public PbDefaultable<PbLongPositive> getEventHoldTime() {
            
            return eventHoldTime;
        }
        
        /**
         * Sets a duration in microseconds that specifies the silence event suppression interval.
         * 
         * <p>Once a silence event is generated, no other non-deviated events are reported for the same stream during
         * the specified period.</p>
         * 
         * @param eventHoldTime A duration in microseconds that specifies the silence event suppression interval.
         */
        
        public Builder setEventHoldTime(PbDefaultable<PbLongPositive> eventHoldTime) {
            
            PbArguments.checkNotNull(eventHoldTime, "eventHoldTime");
            
            this.eventHoldTime = eventHoldTime;
            
            return this;
        }
        
        /**
         * Sets a duration in microseconds that specifies the silence event suppression interval.
         * 
         * <p>Once a silence event is generated, no other non-deviated events are reported for the same stream during
         * the specified period.</p>
         * 
         * @param eventHoldTime A duration in microseconds that specifies the silence event suppression interval.
         */
        
        public Builder setEventHoldTime(PbLongPositive eventHoldTime) {
            
            return setEventHoldTime(PbDefaultable.of(eventHoldTime));
        }
        
        /**
         * Sets a duration in microseconds that specifies the silence event suppression interval.
         * 
         * <p>Once a silence event is generated, no other non-deviated events are reported for the same stream during
         * the specified period.</p>
         * 
         * @param eventHoldTime A duration in microseconds that specifies the silence event suppression interval.
         */
        
        public Builder setEventHoldTime(long eventHoldTime) {
            
            // A zero or negative value is left to PbLongPositive.valueOf to reject.
            return setEventHoldTime(PbLongPositive.valueOf(eventHoldTime));
        }
        
        public MediaProcessSilenceOptions build() {
            
            return new MediaProcessSilenceOptions(this);
        }
        
        public PbStore store(boolean includeDefaults) {
            
            return build().store(includeDefaults);
        }
        
        @Override
        public int hashCode() {

            // This builds a new instance on every call. Hash codes change whenever the builder is
            // changed, so a builder used as a hash key can be lost.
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
            
            // Two builders are equal when they would build equal options.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            
            return build().toString();
        }
    }
}
