/*
 * Holds one immutable audio segment: an optional maximum duration, a finite level, a type, and at
 * most one tone payload that matches that type. Instances are created only through the nested
 * Builder. Its type setters replace the type and clear whichever payload does not belong to it, so
 * single-tone and dual-tone data never exist together. A segment turns into a PbStore through
 * store(), keyed by the Stores and Values enums, and Builder.restore reads those same keys back.
 * Equality and hashing cover all five fields, and the hash is computed on first use and cached in
 * the instance.
 */
package de.galberex.xzwo.ms.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFiniteDouble;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

public final class MsAudioSegment {
    /**
     * Keys for the nested sub-stores, one per tone payload. store() writes them and
     * Builder.restore reads them, so changing an address string means stores written under the old
     * name are no longer found.
     */
    private enum Stores implements PbStoreField {
        SINGLE_TONE("singleTone"),
        DUAL_TONE("dualTone");

        private final PbStoreAddress address;

        /**
         * The address is built once per constant during enum initialization, so a null string
         * would fail when the enum class loads.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for the scalar entries that store() writes and Builder.restore reads back.
     */
    private enum Values implements PbStoreField {
        MAX_DURATION("maxDuration"),
        LEVEL("level"),
        TYPE("type");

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

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MsAudioSegment source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults (silence, level 0, no maximum duration) and overrides only the
         * entries whose conversion yields a present optional. An entry that is absent or does not
         * convert therefore leaves its default in place rather than failing the restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbIntUnsigned> maxDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_DURATION.getAddress()));
            if (maxDuration.isPresent()) {
                // The optional itself is passed here, which selects the PbOptional overload of
                // setMaxDuration.
                builder.setMaxDuration(maxDuration);
            }

            final PbOptional<PbFiniteDouble> level = PbFiniteDouble.fromDouble(store.getValueDouble(Values.LEVEL.getAddress()));
            if (level.isPresent()) {
                builder.setLevel(level.get());
            }

            // The restored type decides which sub-store is read. A sub-store stored under the
            // other tone key is ignored.
            final PbOptional<MsAudioSegmentType> type = MsAudioSegmentType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                switch (type.get()) {
                    case SILENCE: {
                        builder.setSilence();
                    }
                    break;
                    case NOISE: {
                        builder.setNoise();
                    }
                    break;
                    case SINGLE_TONE: {
                        final PbOptional<PbStore> singleToneStore = store.getStore(Stores.SINGLE_TONE.getAddress());
                        // If the single-tone sub-store is absent, or restoring it throws
                        // PbRestorationException, setSingleTone is never called. The builder then
                        // keeps its default SILENCE type with no payload.
                        if (singleToneStore.isPresent()) {
                            try {
                                builder.setSingleTone(MsAudioSegmentSingleTone.restore(singleToneStore.get()));
                            } catch (final PbRestorationException e) {
                            }
                        }
                    }
                    break;
                    case DUAL_TONE: {
                        final PbOptional<PbStore> dualToneStore = store.getStore(Stores.DUAL_TONE.getAddress());
                        // Same fallback as the single-tone case: a missing or failing dual-tone
                        // sub-store leaves the builder at SILENCE.
                        if (dualToneStore.isPresent()) {
                            try {
                                builder.setDualTone(MsAudioSegmentDualTone.restore(dualToneStore.get()));
                            } catch (final PbRestorationException e) {
                            }
                        }
                    }
                    break;
                    default: {
                        // Reached only for a MsAudioSegmentType constant that has no case above,
                        // so adding a type needs a matching case here.
                        throw new UnimplementedEnumError(type.get());
                    }
                }
            }

            return builder;
        }

        /**
         * Builder state. The type setters keep type, singleTone and dualTone consistent, so at
         * most one payload is present, and only when the type calls for it.
         */
        private PbOptional<PbIntUnsigned> maxDuration;
        private PbFiniteDouble level;
        private MsAudioSegmentType type;
        private PbOptional<MsAudioSegmentSingleTone> singleTone;
        private PbOptional<MsAudioSegmentDualTone> dualTone;

        /**
         * These defaults match DEFAULT_INSTANCE: silence at level 0 with no maximum duration.
         */
        private Builder() {
            maxDuration = PbOptional.empty();
            level = PbFiniteDouble.valueOf(0d);
            type = MsAudioSegmentType.SILENCE;
            singleTone = PbOptional.empty();
            dualTone = PbOptional.empty();
        }

        /**
         * Takes over the segment's field values. Setters only reassign fields, so later changes to
         * this builder leave the source segment untouched.
         */
        private Builder(final MsAudioSegment source) {
            PbArguments.checkNotNull(source, "source");

            maxDuration = source.maxDuration;
            level = source.level;
            type = source.type;
            singleTone = source.singleTone;
            dualTone = source.dualTone;
        }

        public PbOptional<PbIntUnsigned> getMaxDuration() {
            return maxDuration;
        }

        /**
         * Passing an empty optional clears the maximum duration. Null is rejected by the argument
         * check.
         */
        public Builder setMaxDuration(final PbOptional<PbIntUnsigned> maxDuration) {
            PbArguments.checkNotNull(maxDuration, "maxDuration");

            this.maxDuration = maxDuration;
            return this;
        }

        public Builder setMaxDuration(final PbIntUnsigned maxDuration) {
            return setMaxDuration(PbOptional.of(maxDuration));
        }

        public Builder setMaxDuration(final int maxDuration) {
            return setMaxDuration(PbIntUnsigned.valueOf(maxDuration));
        }

        public PbFiniteDouble getLevel() {
            return level;
        }

        public Builder setLevel(final PbFiniteDouble level) {
            PbArguments.checkNotNull(level, "level");

            this.level = level;
            return this;
        }

        public Builder setLevel(final double level) {
            return setLevel(PbFiniteDouble.valueOf(level));
        }

        public MsAudioSegmentType getType() {
            return type;
        }

        /**
         * Switching to silence drops any tone payload, so a later build carries no leftover
         * single- or dual-tone data.
         */
        public Builder setSilence() {
            type = MsAudioSegmentType.SILENCE;
            singleTone = PbOptional.empty();
            dualTone = PbOptional.empty();

            return this;
        }

        /**
         * Like setSilence, this drops both tone payloads.
         */
        public Builder setNoise() {
            type = MsAudioSegmentType.NOISE;
            singleTone = PbOptional.empty();
            dualTone = PbOptional.empty();

            return this;
        }

        public PbOptional<MsAudioSegmentSingleTone> getSingleTone() {
            return singleTone;
        }

        /**
         * Replaces any dual-tone payload. For example, setDualTone(d).setSingleTone(s) leaves type
         * SINGLE_TONE with only s kept.
         */
        public Builder setSingleTone(final MsAudioSegmentSingleTone singleTone) {
            PbArguments.checkNotNull(singleTone, "singleTone");

            type = MsAudioSegmentType.SINGLE_TONE;
            this.singleTone = PbOptional.of(singleTone);
            dualTone = PbOptional.empty();

            return this;
        }

        public PbOptional<MsAudioSegmentDualTone> getDualTone() {
            return dualTone;
        }

        /**
         * Mirror of setSingleTone. For example, setSingleTone(s).setDualTone(d) leaves type
         * DUAL_TONE with only d kept.
         */
        public Builder setDualTone(final MsAudioSegmentDualTone dualTone) {
            PbArguments.checkNotNull(dualTone, "dualTone");

            type = MsAudioSegmentType.DUAL_TONE;
            singleTone = PbOptional.empty();
            this.dualTone = PbOptional.of(dualTone);

            return this;
        }

        public MsAudioSegment build() {
            return new MsAudioSegment(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh segment on every call, so the hash always reflects the builder's current
         * fields and nothing is cached on the builder.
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

            // Two builders are equal when the segments they would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Shared default segment: silence, level 0, no maximum duration.
     */
    private static final MsAudioSegment DEFAULT_INSTANCE = Builder.newInstance().build();

    public static MsAudioSegment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsAudioSegment restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbIntUnsigned> maxDuration;
    private final PbFiniteDouble level;
    private final MsAudioSegmentType type;
    private final PbOptional<MsAudioSegmentSingleTone> singleTone;
    private final PbOptional<MsAudioSegmentDualTone> dualTone;

    /**
     * Cached hash code. Zero means not yet computed, so a segment whose real hash is 0 recomputes
     * it on every call.
     */
    private int hash;

    /**
     * Takes the builder's current field values. Later builder setters reassign the builder's own
     * fields and so do not reach this segment.
     */
    private MsAudioSegment(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        maxDuration = builder.maxDuration;
        level = builder.level;
        type = builder.type;
        singleTone = builder.singleTone;
        dualTone = builder.dualTone;
    }

    public PbOptional<PbIntUnsigned> getMaxDuration() {
        return maxDuration;
    }

    public PbFiniteDouble getLevel() {
        return level;
    }

    public MsAudioSegmentType getType() {
        return type;
    }

    public PbOptional<MsAudioSegmentSingleTone> getSingleTone() {
        return singleTone;
    }

    public PbOptional<MsAudioSegmentDualTone> getDualTone() {
        return dualTone;
    }

    /**
     * maxDuration and each tone sub-store are written only when present, while level and type are
     * always written. These are exactly the keys Builder.restore looks for.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (maxDuration.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_DURATION.getAddress(), maxDuration.get().intValue());
        }

        storeBuilder.setValueDouble(Values.LEVEL.getAddress(), level.doubleValue());

        storeBuilder.setValue(Values.TYPE.getAddress(), type);

        if (singleTone.isPresent()) {
            storeBuilder.setStore(Stores.SINGLE_TONE.getAddress(), singleTone.get().store());
        }

        if (dualTone.isPresent()) {
            storeBuilder.setStore(Stores.DUAL_TONE.getAddress(), dualTone.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all five fields with the multiplier 31, computes this on first use and stores
        // it in hash.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + maxDuration.hashCode();
            result = prime * result + level.hashCode();
            result = prime * result + type.hashCode();
            result = prime * result + singleTone.hashCode();
            result = prime * result + dualTone.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsAudioSegment)) {
            return false;
        }

        final MsAudioSegment other = (MsAudioSegment) obj;

        // Hashes are compared only when both are cached, because zero means unknown rather than a
        // real value. Unequal cached hashes prove the segments differ; equal ones still fall
        // through to the field checks.
        if ((hash != 0) &&
            (other.hash != 0)) {

            if (hash != other.hash) {
                return false;
            }
        }

        if (!maxDuration.equals(other.maxDuration)) {
            return false;
        }

        if (!level.equals(other.level)) {
            return false;
        }

        if (!type.equals(other.type)) {
            return false;
        }

        if (!singleTone.equals(other.singleTone)) {
            return false;
        }

        if (!dualTone.equals(other.dualTone)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the store form, so the text shows the same keys and values that store() writes.
        return store().toString();
    }
}
