/*
 * Holds one immutable set of audio options and converts it to and from a PbStore. The defaults
 * preset decides the fallback level, segment list and loop segment index, while maxDuration falls
 * back to a fixed empty value. Values are assembled in the Builder and frozen by build(). store()
 * writes each setting only when it was set explicitly or defaults are requested. Builder.restore
 * reads the same addresses back and keeps every other entry as unknown options, so those entries
 * survive a restore/store round trip.
 */
package de.galberex.xzwo.ms.audio;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbAsserts.assertPresent;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFiniteDouble;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsAudioOptions {

    public static MsAudioOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsAudioOptions restore(final PbStore store) {
        return MsAudioOptions.Builder.restore(store).build();
    }

    public static PbOptional<PbIntUnsigned> getMaxDurationDefault() {
        return MAX_DURATION_DEFAULT;
    }

    /**
     * Level to use when the level field is left at its default, chosen by preset: DEFAULT gives
     * 0.0, COMFORT_NOISE gives -70.0, and every other preset gives -20.0.
     */
    public static PbFiniteDouble getLevelDefault(final MsAudioDefaults defaults) {
        checkNotNull(defaults, "defaults");
        switch (defaults) {
        case DEFAULT:
            return PbFiniteDouble.valueOf(0.0);
        case COMFORT_NOISE:
            return PbFiniteDouble.valueOf(-70.0);
        default:
            // Presets other than DEFAULT and COMFORT_NOISE must carry a spec; this assertion
            // enforces that before the shared -20.0 is returned.
            assertPresent(defaults.getSpec(), "defaults.getSpec()");
            return PbFiniteDouble.valueOf(-20.0);
        }
    }

    /**
     * DEFAULT yields the empty list, COMFORT_NOISE yields the shared one-noise-segment list built
     * in the static block, and any other preset supplies its own list through getSegments().
     */
    public static MsAudioSegmentList getSegmentsDefault(final MsAudioDefaults defaults) {
        checkNotNull(defaults, "defaults");
        switch (defaults) {
        case DEFAULT:
            return MsAudioSegmentList.getEmptyInstance();
        case COMFORT_NOISE:
            return COMFORT_NOISE_MS_AUDIO_SEGMENT_LIST_DEFAULT;
        default:
            return defaults.getSegments();
        }
    }

    /**
     * Decided by whether the preset has a spec rather than by which preset it is: a present spec
     * loops from segment 0, otherwise no loop index applies.
     */
    public static PbOptional<PbIntUnsigned> getLoopSegmentIndexDefault(final MsAudioDefaults defaults) {
        checkNotNull(defaults, "defaults");
        if (defaults.getSpec().isPresent()) {
            return LOOP_SEGMENT_INDEX_PRESENT_SPEC_DEFAULT;
        } else {
            return LOOP_SEGMENT_INDEX_EMPTY_SPEC_DEFAULT;
        }
    }

    private static final PbOptional<PbIntUnsigned> MAX_DURATION_DEFAULT = PbOptional.empty();
    private static final MsAudioSegmentList COMFORT_NOISE_MS_AUDIO_SEGMENT_LIST_DEFAULT;

    static {
        // Builds the COMFORT_NOISE fallback once at class initialisation, a list holding exactly
        // one noise segment, so every call to getSegmentsDefault returns the same instance.
        final MsAudioSegmentList.Builder segmentListBuilder = MsAudioSegmentList.Builder.newInstance(1);
        final MsAudioSegment segment = MsAudioSegment.Builder.newInstance().setNoise().build();
        segmentListBuilder.add(segment);
        COMFORT_NOISE_MS_AUDIO_SEGMENT_LIST_DEFAULT = segmentListBuilder.build();
    }

    private static final PbOptional<PbIntUnsigned> LOOP_SEGMENT_INDEX_PRESENT_SPEC_DEFAULT = PbOptional
            .of(PbIntUnsigned.valueOf(0));
    private static final PbOptional<PbIntUnsigned> LOOP_SEGMENT_INDEX_EMPTY_SPEC_DEFAULT = PbOptional.empty();

    /**
     * Built from a fresh Builder, so it uses the DEFAULT preset, leaves all four settings at their
     * defaults and has no unknown options.
     */
    private static final MsAudioOptions DEFAULT_INSTANCE = new MsAudioOptions(Builder.newInstance());

    private final MsAudioDefaults defaults;
    /**
     * Two layers for maxDuration and loopSegmentIndex: PbDefaultable tells "not set, use the
     * default" apart from an explicit value, and the inner PbOptional lets that explicit value be
     * "none".
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration;
    private final PbDefaultable<PbFiniteDouble> level;
    private final PbDefaultable<MsAudioSegmentList> segments;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex;
    /**
     * Store entries found during restore under addresses this class does not know; store() merges
     * them back into its output.
     */
    private final PbStore unknownOptions;

    /**
     * Cached hashCode result, where 0 means not computed yet; a hash that really computes to 0 is
     * recomputed on every call.
     */
    private int hash;

    private MsAudioOptions(final Builder builder) {
        checkNotNull(builder, "builder");
        this.defaults = builder.defaults;
        this.maxDuration = builder.maxDuration;
        this.level = builder.level;
        this.segments = builder.segments;
        this.loopSegmentIndex = builder.loopSegmentIndex;
        this.unknownOptions = builder.unknownOptions;
    }

    public MsAudioDefaults getDefaults() {
        return defaults;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxDuration() {
        return maxDuration;
    }

    public PbDefaultable<PbFiniteDouble> getLevel() {
        return level;
    }

    public PbDefaultable<MsAudioSegmentList> getSegments() {
        return segments;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getLoopSegmentIndex() {
        return loopSegmentIndex;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * With includeDefaults false, only explicitly set values are written, and toString uses that
     * compact form. With true, each unset value is filled from its default getter for the current
     * preset. For example, with preset COMFORT_NOISE and level unset, store(true) writes -70.0
     * under "level" and store(false) writes nothing there.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The preset is written in both modes because restore needs it to rebuild the default
        // values of the other settings.
        storeBuilder.setValue(Values.DEFAULTS.getAddress(), this.defaults);
        // An empty optional is stored as -1.
        if (!this.maxDuration.isDefault() || includeDefaults) {
            // orDefault supplies the fixed empty default, so an unset maxDuration written with
            // includeDefaults comes out as -1.
            final PbOptional<PbIntUnsigned> maxDuration = this.maxDuration.orDefault(getMaxDurationDefault());
            if (maxDuration.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_DURATION.getAddress(), maxDuration.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_DURATION.getAddress(), -1);
            }
        }
        if (!this.level.isDefault() || includeDefaults) {
            storeBuilder.setValueDouble(Values.LEVEL.getAddress(),
                    this.level.orDefault(getLevelDefault(this.defaults)).doubleValue());
        }
        // Segments go into a nested store under the "segments" address, not into a single value.
        if (!this.segments.isDefault() || includeDefaults) {
            storeBuilder.setStore(Stores.SEGMENTS.getAddress(),
                    this.segments.orDefault(getSegmentsDefault(this.defaults)).store());
        }
        if (!this.loopSegmentIndex.isDefault() || includeDefaults) {
            final PbOptional<PbIntUnsigned> loopSegmentIndex = this.loopSegmentIndex
                    .orDefault(getLoopSegmentIndexDefault(this.defaults));
            if (loopSegmentIndex.isPresent()) {
                storeBuilder.setValueInt(Values.LOOP_SEGMENT_INDEX.getAddress(), loopSegmentIndex.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.LOOP_SEGMENT_INDEX.getAddress(), -1);
            }
        }
        // Unknown options are merged in last, after all known fields have been written.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Lazily computes the hash from all six fields and caches it.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.defaults.hashCode();
            result = prime * result + this.maxDuration.hashCode();
            result = prime * result + this.level.hashCode();
            result = prime * result + this.segments.hashCode();
            result = prime * result + this.loopSegmentIndex.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsAudioOptions)) {
            return false;
        }
        final MsAudioOptions other = (MsAudioOptions) obj;
        // Shortcut for when both hashes are already cached: differing cached hashes prove the
        // objects unequal without comparing fields.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.defaults.equals(other.defaults)) {
            return false;
        }
        if (!this.maxDuration.equals(other.maxDuration)) {
            return false;
        }
        if (!this.level.equals(other.level)) {
            return false;
        }
        if (!this.segments.equals(other.segments)) {
            return false;
        }
        if (!this.loopSegmentIndex.equals(other.loopSegmentIndex)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsAudioOptions source) {
            return new Builder(source);
        }

        /**
         * Reverse of store(). Each known address is read separately, and a missing or unusable
         * entry leaves that setting at its builder default instead of failing. Note that a -1 read
         * back becomes an explicit empty value, not an unset one.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Starts from a copy of the whole input and deletes every known value and store
            // address; what remains becomes the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField valueOption : Values.values()) {
                unknownOptionsBuilder.delValue(valueOption.getAddress());
            }
            for (final PbStoreField storeOption : Stores.values()) {
                unknownOptionsBuilder.delStore(storeOption.getAddress());
            }
            // When the preset entry is missing or not recognised, the builder keeps its DEFAULT
            // preset.
            final PbOptional<MsAudioDefaults> defaults = MsAudioDefaults
                    .fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            final PbOptional<Integer> maxDurationInt = store.getValueInt(Values.MAX_DURATION.getAddress());
            if (maxDurationInt.isPresent()) {
                // -1 is the marker store() writes for an explicit empty optional. Any other value
                // that PbIntUnsigned.isOk rejects, for example -5, is skipped, and maxDuration
                // stays unset.
                if (maxDurationInt.get().intValue() == -1) {
                    builder.setMaxDuration(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(maxDurationInt.get().intValue())) {
                    builder.setMaxDuration(maxDurationInt.get().intValue());
                }
            }
            // A level that PbFiniteDouble.fromDouble does not accept comes back absent and leaves
            // the level unset.
            final PbOptional<PbFiniteDouble> level = PbFiniteDouble
                    .fromDouble(store.getValueDouble(Values.LEVEL.getAddress()));
            if (level.isPresent()) {
                builder.setLevel(level.get());
            }
            final PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
            if (segmentsStore.isPresent()) {
                builder.setSegments(MsAudioSegmentList.restore(segmentsStore.get()));
            }
            // Decoded the same way as maxDuration: -1 means explicit empty, accepted values are
            // set, and any other value is ignored.
            final PbOptional<Integer> loopSegmentIndexInt = store.getValueInt(Values.LOOP_SEGMENT_INDEX.getAddress());
            if (loopSegmentIndexInt.isPresent()) {
                if (loopSegmentIndexInt.get().intValue() == -1) {
                    builder.setLoopSegmentIndex(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(loopSegmentIndexInt.get().intValue())) {
                    builder.setLoopSegmentIndex(loopSegmentIndexInt.get().intValue());
                }
            }
            // Set last, once the known addresses have all been removed from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private MsAudioDefaults defaults;
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration;
        private PbDefaultable<PbFiniteDouble> level;
        private PbDefaultable<MsAudioSegmentList> segments;
        private PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex;
        private PbStore unknownOptions;

        /**
         * A new builder starts with the DEFAULT preset, all four settings unset and no unknown
         * options.
         */
        private Builder() {
            this.defaults = MsAudioDefaults.DEFAULT;
            this.maxDuration = PbDefaultable.getDefault();
            this.level = PbDefaultable.getDefault();
            this.segments = PbDefaultable.getDefault();
            this.loopSegmentIndex = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's field values. Setters only reassign fields on this builder, so
         * the source instance stays unchanged.
         */
        private Builder(final MsAudioOptions source) {
            checkNotNull(source, "source");
            this.defaults = source.defaults;
            this.maxDuration = source.maxDuration;
            this.level = source.level;
            this.segments = source.segments;
            this.loopSegmentIndex = source.loopSegmentIndex;
            this.unknownOptions = source.unknownOptions;
        }

        public MsAudioDefaults getDefaults() {
            return defaults;
        }

        public Builder setDefaults(final MsAudioDefaults defaults) {
            checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxDuration() {
            return maxDuration;
        }

        public Builder setMaxDuration(final PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration) {
            checkNotNull(maxDuration, "maxDuration");
            this.maxDuration = maxDuration;
            return this;
        }

        /**
         * Each convenience overload wraps its argument one layer up, so every value set through
         * them counts as explicit rather than default.
         */
        public Builder setMaxDuration(final PbOptional<PbIntUnsigned> maxDuration) {
            return setMaxDuration(PbDefaultable.of(maxDuration));
        }

        public Builder setMaxDuration(final PbIntUnsigned maxDuration) {
            return setMaxDuration(PbOptional.of(maxDuration));
        }

        /**
         * The int goes through PbIntUnsigned.valueOf before being wrapped as an explicit present
         * value.
         */
        public Builder setMaxDuration(final int maxDuration) {
            return setMaxDuration(PbIntUnsigned.valueOf(maxDuration));
        }

        public PbDefaultable<PbFiniteDouble> getLevel() {
            return level;
        }

        public Builder setLevel(final PbDefaultable<PbFiniteDouble> level) {
            checkNotNull(level, "level");
            this.level = level;
            return this;
        }

        public Builder setLevel(final PbFiniteDouble level) {
            return setLevel(PbDefaultable.of(level));
        }

        public Builder setLevel(final double level) {
            return setLevel(PbFiniteDouble.valueOf(level));
        }

        public PbDefaultable<MsAudioSegmentList> getSegments() {
            return segments;
        }

        public Builder setSegments(final PbDefaultable<MsAudioSegmentList> segments) {
            checkNotNull(segments, "segments");
            this.segments = segments;
            return this;
        }

        public Builder setSegments(final MsAudioSegmentList segments) {
            return setSegments(PbDefaultable.of(segments));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getLoopSegmentIndex() {
            return loopSegmentIndex;
        }

        public Builder setLoopSegmentIndex(final PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex) {
            checkNotNull(loopSegmentIndex, "loopSegmentIndex");
            this.loopSegmentIndex = loopSegmentIndex;
            return this;
        }

        public Builder setLoopSegmentIndex(final PbOptional<PbIntUnsigned> loopSegmentIndex) {
            return setLoopSegmentIndex(PbDefaultable.of(loopSegmentIndex));
        }

        public Builder setLoopSegmentIndex(final PbIntUnsigned loopSegmentIndex) {
            return setLoopSegmentIndex(PbOptional.of(loopSegmentIndex));
        }

        /**
         * The int goes through PbIntUnsigned.valueOf and ends up as an explicit present loop
         * index, like the other overloads of this setter.
         */
        public Builder setLoopSegmentIndex(final int loopSegmentIndex) {
            return setLoopSegmentIndex(PbIntUnsigned.valueOf(loopSegmentIndex));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new immutable instance from the builder's current fields.
         */
        public MsAudioOptions build() {
            return new MsAudioOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString each build a fresh instance on every call, so two builders
         * compare equal exactly when the options they would build are equal.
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
     * Addresses of the single-value entries. restore deletes these with delValue when it collects
     * unknown options, so a new scalar setting needs a constant here.
     */
    private enum Values implements PbStoreField {

        DEFAULTS("defaults"),
        MAX_DURATION("maxDuration"),
        LEVEL("level"),
        LOOP_SEGMENT_INDEX("loopSegmentIndex");

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * Addresses of the nested-store entries, deleted with delStore in restore; a new nested
     * setting belongs here, not in Values.
     */
    private enum Stores implements PbStoreField {

        SEGMENTS("segments");

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}
