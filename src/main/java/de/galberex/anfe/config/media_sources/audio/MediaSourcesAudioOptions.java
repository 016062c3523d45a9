/*
 * Immutable audio options of a media source provider, created only through its Builder. Data moves
 * three ways: restore reads a PbStore into a Builder, store writes the fields back, and
 * fromXzwo/toXzwo convert from and to MsAudioOptions. Each defaultable field is a PbDefaultable,
 * so "unset" differs from a value that was set. maxDuration and loopSegmentIndex also allow
 * set-but-empty, which is stored as -1. Keys that match no known field are kept in unknownOptions
 * and merged into the output of store.
 */
package de.galberex.anfe.config.media_sources.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFiniteDouble;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ms.audio.MsAudioDefaults;
import de.galberex.xzwo.ms.audio.MsAudioOptions;
import de.galberex.xzwo.ms.audio.MsAudioSegmentList;

public final class MediaSourcesAudioOptions {

    /**
     * Addresses of scalar values. restore deletes each of them from its copy of the incoming store
     * with delValue. Adding an entry here therefore also removes that key from unknownOptions.
     */
    private enum Values implements PbStoreField {
        XZWO_PROVIDER_NAME("xzwoProviderName"),
        DEFAULTS("defaults"),
        MAX_DURATION("maxDuration"),
        LEVEL("level"),
        LOOP_SEGMENT_INDEX("loopSegmentIndex"),
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested sub-stores, kept apart from Values because restore removes them with
     * delStore rather than delValue.
     */
    private enum Stores implements PbStoreField {
        SEGMENTS("segments"),
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Built from a fresh Builder: empty provider name, MsAudioDefaults.DEFAULT, every defaultable
     * field unset and empty unknown options.
     */
    private static final MediaSourcesAudioOptions DEFAULT_INSTANCE =
            new MediaSourcesAudioOptions(Builder.newInstance());

    public static final MediaSourcesAudioOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final MediaSourcesAudioOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static MediaSourcesAudioOptions fromXzwo(
            final MsAudioOptions msAudioOptions,
            final PbOptional<CsObjectRecordName> xzwoProviderName) {

        return Builder.fromXzwo(msAudioOptions, xzwoProviderName).build();
    }

    /**
     * These default getters delegate to MsAudioOptions. Level, segments and loop index depend on
     * the chosen MsAudioDefaults, while maxDuration does not. store uses them only for unset
     * fields when includeDefaults is true.
     */
    public static final PbOptional<PbIntUnsigned> getMaxDurationDefault() {
        return MsAudioOptions.getMaxDurationDefault();
    }

    public static final PbFiniteDouble getLevelDefault(final MsAudioDefaults defaults) {
        return MsAudioOptions.getLevelDefault(defaults);
    }

    public static final MsAudioSegmentList getSegmentsDefault(final MsAudioDefaults defaults) {
        return MsAudioOptions.getSegmentsDefault(defaults);
    }

    public static final PbOptional<PbIntUnsigned> getLoopSegmentIndexDefault(final MsAudioDefaults defaults) {
        return MsAudioOptions.getLoopSegmentIndexDefault(defaults);
    }

    private final PbOptional<CsObjectRecordName> xzwoProviderName;
    private final MsAudioDefaults defaults;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration;
    private final PbDefaultable<PbFiniteDouble> level;
    private final PbDefaultable<MsAudioSegmentList> segments;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex;
    private final PbStore unknownOptions;

    /**
     * Lazily cached result of hashCode. 0 means "not yet computed", so an object whose real hash
     * is 0 recomputes it on every call. The fields it covers are final, so a recomputed value is
     * always the same.
     */
    private int hash;

    private MediaSourcesAudioOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoProviderName = builder.xzwoProviderName;
        this.defaults = builder.defaults;
        this.maxDuration = builder.maxDuration;
        this.level = builder.level;
        this.segments = builder.segments;
        this.loopSegmentIndex = builder.loopSegmentIndex;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoProviderName() {
        return this.xzwoProviderName;
    }

    public MsAudioDefaults getDefaults() {
        return this.defaults;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxDuration() {
        return this.maxDuration;
    }

    public PbDefaultable<PbFiniteDouble> getLevel() {
        return this.level;
    }

    public PbDefaultable<MsAudioSegmentList> getSegments() {
        return this.segments;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getLoopSegmentIndex() {
        return this.loopSegmentIndex;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes the provider name only when present and defaults always. Every other field is written
     * only when it was set, or when includeDefaults asks for it. Example: a fresh builder with
     * setLevel(0.5) gives, under store(false), only defaults and level 0.5. store(true) also
     * writes maxDuration, segments and loopSegmentIndex from the default getters.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder store = PbStore.Builder.newInstance();

        if (this.xzwoProviderName.isPresent()) {
            store.setValue(Values.XZWO_PROVIDER_NAME.getAddress(), this.xzwoProviderName.get());
        }
        store.setValue(Values.DEFAULTS.getAddress(), this.defaults);

        if (!this.maxDuration.isDefault() || includeDefaults) {
            // When the field is unset, the default may itself be empty; in that case the -1 marker
            // is written as well.
            final PbOptional<PbIntUnsigned> maxDuration = this.maxDuration.orDefault(getMaxDurationDefault());
            if (maxDuration.isPresent()) {
                store.setValueInt(Values.MAX_DURATION.getAddress(), maxDuration.get().intValue());
            } else {
                // -1 marks an explicitly empty value
                store.setValueInt(Values.MAX_DURATION.getAddress(), -1);
            }
        }

        if (!this.level.isDefault() || includeDefaults) {
            store.setValueDouble(Values.LEVEL.getAddress(), this.level.orDefault(getLevelDefault(this.defaults)).doubleValue());
        }

        if (!this.segments.isDefault() || includeDefaults) {
            store.setStore(Stores.SEGMENTS.getAddress(), this.segments.orDefault(getSegmentsDefault(this.defaults)).store());
        }

        if (!this.loopSegmentIndex.isDefault() || includeDefaults) {
            final PbOptional<PbIntUnsigned> loopSegmentIndex =
                    this.loopSegmentIndex.orDefault(getLoopSegmentIndexDefault(this.defaults));
            if (loopSegmentIndex.isPresent()) {
                store.setValueInt(Values.LOOP_SEGMENT_INDEX.getAddress(), loopSegmentIndex.get().intValue());
            } else {
                // Same -1 marker as maxDuration. restore maps -1 back to an empty value, so
                // set-but-empty survives a store/restore round trip.
                store.setValueInt(Values.LOOP_SEGMENT_INDEX.getAddress(), -1);
            }
        }

        // Merged last. After restore, every known address has been removed from unknownOptions, so
        // it only adds unrecognized keys. A store passed in through setUnknownOptions or fromXzwo
        // is not filtered that way.
        store.merge(this.unknownOptions, true);

        return store.build();
    }


    /**
     * Copies every field except xzwoProviderName, which has no place in MsAudioOptions.
     * PbDefaultable values are passed through unchanged, so the set/unset state carries over.
     * Going back through fromXzwo needs the provider name supplied again.
     */
    public MsAudioOptions.Builder toXzwoBuilder() {

        final MsAudioOptions.Builder builder = MsAudioOptions.Builder.newInstance()
                .setDefaults(this.defaults)
                .setMaxDuration(this.maxDuration)
                .setLevel(this.level)
                .setSegments(this.segments)
                .setLoopSegmentIndex(this.loopSegmentIndex)
                .setUnknownOptions(this.unknownOptions);

        return builder;
    }

    public MsAudioOptions toXzwo() {
        return toXzwoBuilder().build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines all seven fields with the usual 31-multiplier scheme and stores the result in hash
     * for later calls.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoProviderName.hashCode();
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
        if (!(obj instanceof MediaSourcesAudioOptions)) {
            return false;
        }
        final MediaSourcesAudioOptions other = (MediaSourcesAudioOptions) obj;
        // A quick reject that applies only when both hashes are already cached. Equal objects
        // always have equal hashes, so this can never wrongly return false; it only skips the
        // field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.xzwoProviderName.equals(other.xzwoProviderName)) {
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
        // Uses store(false), so the text shows only fields that were set, plus the provider name,
        // defaults and unknown options.
        return store(false).toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MediaSourcesAudioOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a copy of the incoming store, deletes every known address from that copy,
         * and then parses each known field into the builder. A value that fails to parse is
         * skipped and its field stays unset. Example: maxDuration -1 becomes empty and 30 becomes
         * set to 30. A value rejected by PbIntUnsigned.isOk leaves the field unset, and because
         * its key was already deleted from the copy, it is not kept in unknownOptions either.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // everything not handled by a known field is kept as unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The name is set only when fromString yields a value; otherwise the builder keeps its
            // empty default.
            final PbOptional<CsObjectRecordName> xzwoProviderName =
                    CsObjectRecordName.fromString(store.getValue(Values.XZWO_PROVIDER_NAME.getAddress()));
            if (xzwoProviderName.isPresent()) {
                builder.setXzwoProviderName(xzwoProviderName);
            }

            // When no usable value is found, defaults stays MsAudioDefaults.DEFAULT. That in turn
            // chooses the defaults for level, segments and loop index.
            final PbOptional<MsAudioDefaults> defaults =
                    MsAudioDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }

            final PbOptional<Integer> maxDurationInt = store.getValueInt(Values.MAX_DURATION.getAddress());
            if (maxDurationInt.isPresent()) {
                if (maxDurationInt.get().intValue() == -1) {
                    builder.setMaxDuration(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(maxDurationInt.get())) {
                    builder.setMaxDuration(maxDurationInt.get().intValue());
                }
            }

            // A level that cannot be turned into a PbFiniteDouble leaves the field unset, so it
            // falls back to getLevelDefault.
            final PbOptional<PbFiniteDouble> level =
                    PbFiniteDouble.fromDouble(store.getValueDouble(Values.LEVEL.getAddress()));
            if (level.isPresent()) {
                builder.setLevel(level.get());
            }

            // The sub-store is handed whole to MsAudioSegmentList.restore. Only its presence is
            // checked here.
            final PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
            if (segmentsStore.isPresent()) {
                builder.setSegments(MsAudioSegmentList.restore(segmentsStore.get()));
            }

            final PbOptional<Integer> loopSegmentIndexInt = store.getValueInt(Values.LOOP_SEGMENT_INDEX.getAddress());
            if (loopSegmentIndexInt.isPresent()) {
                if (loopSegmentIndexInt.get().intValue() == -1) {
                    builder.setLoopSegmentIndex(PbOptional.empty());
                } else if (PbIntUnsigned.isOk(loopSegmentIndexInt.get())) {
                    builder.setLoopSegmentIndex(loopSegmentIndexInt.get().intValue());
                }
            }

            // Set last, after the known addresses were deleted from the copy at the start of this
            // method.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Copies the MsAudioOptions fields one to one, including its unknown options.
         * xzwoProviderName must not be null, which setXzwoProviderName checks; pass an empty
         * PbOptional for "no name".
         */
        public static Builder fromXzwo(
                final MsAudioOptions options,
                final PbOptional<CsObjectRecordName> xzwoProviderName) {
            PbArguments.checkNotNull(options, "options");

            final Builder builder = Builder.newInstance()
                    .setXzwoProviderName(xzwoProviderName)
                    .setDefaults(options.getDefaults())
                    .setMaxDuration(options.getMaxDuration())
                    .setLevel(options.getLevel())
                    .setSegments(options.getSegments())
                    .setLoopSegmentIndex(options.getLoopSegmentIndex())
                    .setUnknownOptions(options.getUnknownOptions());

            return builder;
        }


        /**
         * These initial values define the unset state that getDefaultInstance and a fresh builder
         * share.
         */
        private PbOptional<CsObjectRecordName> xzwoProviderName = PbOptional.empty();
        private MsAudioDefaults defaults = MsAudioDefaults.DEFAULT;
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration = PbDefaultable.getDefault();
        private PbDefaultable<PbFiniteDouble> level = PbDefaultable.getDefault();
        private PbDefaultable<MsAudioSegmentList> segments = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies references only. The copied values are immutable option objects, so changes made
         * through this builder do not affect source.
         */
        private Builder(final MediaSourcesAudioOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoProviderName = source.xzwoProviderName;
            this.defaults = source.defaults;
            this.maxDuration = source.maxDuration;
            this.level = source.level;
            this.segments = source.segments;
            this.loopSegmentIndex = source.loopSegmentIndex;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoProviderName() {
            return this.xzwoProviderName;
        }

        public Builder setXzwoProviderName(final PbOptional<CsObjectRecordName> xzwoProviderName) {
            PbArguments.checkNotNull(xzwoProviderName, "xzwoProviderName");
            this.xzwoProviderName = xzwoProviderName;
            return this;
        }

        public Builder setXzwoProviderName(final CsObjectRecordName xzwoProviderName) {
            return setXzwoProviderName(PbOptional.of(xzwoProviderName));
        }

        public Builder setXzwoProviderName(final String xzwoProviderName) {
            return setXzwoProviderName(CsObjectRecordName.newInstance(xzwoProviderName));
        }

        public MsAudioDefaults getDefaults() {
            return this.defaults;
        }

        public Builder setDefaults(final MsAudioDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxDuration() {
            return this.maxDuration;
        }

        public Builder setMaxDuration(final PbDefaultable<PbOptional<PbIntUnsigned>> maxDuration) {
            PbArguments.checkNotNull(maxDuration, "maxDuration");
            this.maxDuration = maxDuration;
            return this;
        }

        /**
         * Each narrower overload wraps its argument and funnels into the PbDefaultable setter, so
         * any of them marks the field as set. Only passing PbDefaultable.getDefault() returns the
         * field to unset.
         */
        public Builder setMaxDuration(final PbOptional<PbIntUnsigned> maxDuration) {
            return setMaxDuration(PbDefaultable.of(maxDuration));
        }

        public Builder setMaxDuration(final PbIntUnsigned maxDuration) {
            return setMaxDuration(PbOptional.of(maxDuration));
        }

        /**
         * Example: setMaxDuration(30) goes through PbIntUnsigned.valueOf(30), then PbOptional.of,
         * then PbDefaultable.of.
         */
        public Builder setMaxDuration(final int maxDuration) {
            return setMaxDuration(PbIntUnsigned.valueOf(maxDuration));
        }

        public PbDefaultable<PbFiniteDouble> getLevel() {
            return this.level;
        }

        public Builder setLevel(final PbDefaultable<PbFiniteDouble> level) {
            PbArguments.checkNotNull(level, "level");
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
            return this.segments;
        }

        public Builder setSegments(final PbDefaultable<MsAudioSegmentList> segments) {
            PbArguments.checkNotNull(segments, "segments");
            this.segments = segments;
            return this;
        }

        public Builder setSegments(final MsAudioSegmentList segments) {
            return setSegments(PbDefaultable.of(segments));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getLoopSegmentIndex() {
            return this.loopSegmentIndex;
        }

        public Builder setLoopSegmentIndex(final PbDefaultable<PbOptional<PbIntUnsigned>> loopSegmentIndex) {
            PbArguments.checkNotNull(loopSegmentIndex, "loopSegmentIndex");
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
         * Same wrapping chain as setMaxDuration(int), ending in a set, non-empty loop index.
         */
        public Builder setLoopSegmentIndex(final int loopSegmentIndex) {
            return setLoopSegmentIndex(PbIntUnsigned.valueOf(loopSegmentIndex));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public MediaSourcesAudioOptions build() {
            return new MediaSourcesAudioOptions(this);
        }

        /**
         * store, hashCode, equals and toString on the builder each build a fresh instance from the
         * current contents. The builder's hash therefore changes after any setter, and nothing is
         * cached between calls.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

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
            // Two builders are equal exactly when the options they would build are equal at this
            // moment.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
