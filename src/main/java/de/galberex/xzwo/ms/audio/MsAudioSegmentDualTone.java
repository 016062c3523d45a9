/*
 * Models a dual-tone payload as two positive frequencies plus a modulation flag that can be
 * written to and read back from a PbStore. Values are gathered in a mutable Builder, frozen by
 * build into the immutable instance, and turned back into a builder with newBuilder; every static
 * newInstance overload goes through the Builder. store writes the three values under the addresses
 * in Values, and restore reads them back, throwing PbRestorationException when either frequency is
 * absent or not accepted by PbIntPositive.fromInt. hashCode is computed lazily and cached in a
 * mutable field, and equals uses both cached hashes as a shortcut before comparing fields.
 */
package de.galberex.xzwo.ms.audio;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable pair of positive frequencies with a modulation flag.
 */
public final class MsAudioSegmentDualTone {
    /**
     * Each constant fixes the store key its value is written under, so changing one of these
     * strings stops stores written with the old key from restoring.
     */
    private enum Values implements PbStoreField {
        FIRST_FREQUENCY("firstFrequency"),
        SECOND_FREQUENCY("secondFrequency"),
        MODULATE("modulate");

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

    /**
     * Both frequencies must be supplied when the builder is created, so no builder exists without
     * them; only the flag has a default.
     */
    public static final class Builder {
        public static Builder newInstance(final PbIntPositive firstFrequency,
                                         final PbIntPositive secondFrequency) {
            return new Builder(firstFrequency, secondFrequency);
        }

        public static Builder newInstance(final PbIntPositive firstFrequency,
                                         final PbIntPositive secondFrequency,
                                         final boolean modulate) {
            // The flag is applied after the two-frequency builder is made, replacing its default
            // of false.
            return newInstance(firstFrequency, secondFrequency).setModulate(modulate);
        }

        public static Builder copyOf(final MsAudioSegmentDualTone source) {
            return new Builder(source);
        }

        /**
         * Unlike the segment restore, missing or non-positive frequencies throw, because they have
         * no default.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Both frequencies are checked before the builder is made, as the builder requires
            // them.
            final PbOptional<PbIntPositive> firstFrequency = PbIntPositive.fromInt(store.getValueInt(Values.FIRST_FREQUENCY.getAddress()));
            if (!firstFrequency.isPresent()) {
                // The same missing-address exception covers a value that is absent and one that
                // fromInt turns into an empty optional, such as a stored non-positive frequency.
                throw PbRestorationException.newMissingAddressInstance(Values.FIRST_FREQUENCY.getAddress());
            }

            final PbOptional<PbIntPositive> secondFrequency = PbIntPositive.fromInt(store.getValueInt(Values.SECOND_FREQUENCY.getAddress()));
            if (!secondFrequency.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SECOND_FREQUENCY.getAddress());
            }

            // Reached only when both optionals were checked as present, so neither get call can
            // see an empty optional.
            final Builder builder = newInstance(firstFrequency.get(), secondFrequency.get());

            // An absent modulation flag keeps the default false.
            final PbOptional<Boolean> modulate = store.getValueBool(Values.MODULATE.getAddress());
            if (modulate.isPresent()) {
                builder.setModulate(modulate.get());
            }

            return builder;
        }

        private PbIntPositive firstFrequency;
        private PbIntPositive secondFrequency;
        /**
         * The initializer gives new builders false; the copy constructor then overwrites it with
         * the source's flag.
         */
        private boolean modulate = false;

        /**
         * Both frequencies go through the setters so a null argument is rejected at construction.
         */
        private Builder(final PbIntPositive firstFrequency,
                        final PbIntPositive secondFrequency) {
            setFirstFrequency(firstFrequency);
            setSecondFrequency(secondFrequency);
        }

        /**
         * A copied builder takes the already validated values without checking again.
         */
        private Builder(final MsAudioSegmentDualTone source) {
            PbArguments.checkNotNull(source, "source");

            firstFrequency = source.firstFrequency;
            secondFrequency = source.secondFrequency;
            modulate = source.modulate;
        }

        public PbIntPositive getFirstFrequency() {
            return firstFrequency;
        }

        public Builder setFirstFrequency(final PbIntPositive firstFrequency) {
            PbArguments.checkNotNull(firstFrequency, "firstFrequency");

            this.firstFrequency = firstFrequency;
            return this;
        }

        /**
         * Conversion is left to PbIntPositive.valueOf; this overload adds no check of its own.
         */
        public Builder setFirstFrequency(final int firstFrequency) {
            return setFirstFrequency(PbIntPositive.valueOf(firstFrequency));
        }

        public PbIntPositive getSecondFrequency() {
            return secondFrequency;
        }

        public Builder setSecondFrequency(final PbIntPositive secondFrequency) {
            PbArguments.checkNotNull(secondFrequency, "secondFrequency");

            this.secondFrequency = secondFrequency;
            return this;
        }

        public Builder setSecondFrequency(final int secondFrequency) {
            return setSecondFrequency(PbIntPositive.valueOf(secondFrequency));
        }

        public boolean isModulate() {
            return modulate;
        }

        public Builder setModulate(final boolean modulate) {
            this.modulate = modulate;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so the builder stays usable
         * and later setter calls do not change instances already built.
         */
        public MsAudioSegmentDualTone build() {
            return new MsAudioSegmentDualTone(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString each build a fresh instance, so two builders with equal
         * values are equal; as setters change the values, a builder used as a hash key must not be
         * changed afterwards.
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

    public static MsAudioSegmentDualTone newInstance(final PbIntPositive firstFrequency,
                                                     final PbIntPositive secondFrequency,
                                                     final boolean modulate) {
        return Builder.newInstance(firstFrequency, secondFrequency, modulate).build();
    }

    public static MsAudioSegmentDualTone newInstance(final PbIntPositive firstFrequency,
                                                     final PbIntPositive secondFrequency) {
        return Builder.newInstance(firstFrequency, secondFrequency).build();
    }

    public static MsAudioSegmentDualTone newInstance(final int firstFrequency,
                                                     final int secondFrequency,
                                                     final boolean modulate) {
        // Both ints are converted first, then the call joins the same builder path as the typed
        // overloads.
        return newInstance(PbIntPositive.valueOf(firstFrequency), PbIntPositive.valueOf(secondFrequency), modulate);
    }

    public static MsAudioSegmentDualTone newInstance(final int firstFrequency,
                                                     final int secondFrequency) {
        return newInstance(PbIntPositive.valueOf(firstFrequency), PbIntPositive.valueOf(secondFrequency));
    }

    /**
     * Any PbRestorationException from Builder.restore propagates to the caller;
     * MsAudioSegment.restore catches it and leaves the segment without a dual tone.
     */
    public static MsAudioSegmentDualTone restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final PbIntPositive firstFrequency;
    private final PbIntPositive secondFrequency;
    private final boolean modulate;

    /**
     * Cached hash code; 0 means not yet computed.
     */
    private int hash;

    /**
     * No checks beyond the null builder are needed, since the builder's setters already rejected
     * null frequencies.
     */
    private MsAudioSegmentDualTone(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        firstFrequency = builder.firstFrequency;
        secondFrequency = builder.secondFrequency;
        modulate = builder.modulate;
    }

    public PbIntPositive getFirstFrequency() {
        return firstFrequency;
    }

    public PbIntPositive getSecondFrequency() {
        return secondFrequency;
    }

    public boolean isModulate() {
        return modulate;
    }

    /**
     * All three values are always written, so a stored tone always restores.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // The raw int is written; restore passes it back through PbIntPositive.fromInt, so a value
        // produced here is read back unchanged.
        builder.setValueInt(Values.FIRST_FREQUENCY.getAddress(), firstFrequency.intValue());
        builder.setValueInt(Values.SECOND_FREQUENCY.getAddress(), secondFrequency.intValue());

        builder.setValueBool(Values.MODULATE.getAddress(), modulate);

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Starting from 1, each step multiplies by 31 and adds the next hash, giving
            // 31*(31*(31+h1)+h2)+h3; int overflow simply wraps.
            result = prime * result + firstFrequency.hashCode();
            result = prime * result + secondFrequency.hashCode();
            result = prime * result + Booleans.hashCode(modulate);

            // The field is written without synchronization; concurrent callers at worst each
            // compute and store the same value.
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsAudioSegmentDualTone)) {
            return false;
        }

        final MsAudioSegmentDualTone other = (MsAudioSegmentDualTone) obj;

        // Both hashes must be cached before a mismatch can prove inequality.
        if ((hash != 0) &&
            (other.hash != 0)) {

            if (hash != other.hash) {
                return false;
            }
        }

        // Fields are compared only after the cached-hash shortcut, in the same order hashCode
        // combines them.
        if (!firstFrequency.equals(other.firstFrequency)) {
            return false;
        }

        if (!secondFrequency.equals(other.secondFrequency)) {
            return false;
        }

        // The flag is a primitive, so it is compared directly rather than through equals.
        if (modulate != other.modulate) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
