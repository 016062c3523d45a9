package de.galberex.xzwo.ms.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * <p>
 * audio segment playing a single tone
 * </p>
 *
 */
public final class MsAudioSegmentSingleTone {

    /**
     * Store keys of a single tone segment; store() and restore() must both use these so a saved
     * segment reads back.
     */
    private enum Values implements PbStoreField {
        /**
         * <p>
         * frequency
         * </p>
         */
        FREQUENCY("frequency");


        /**
         * <p>
         * address
         * </p>
         */
        private final PbStoreAddress address;


        /**
         * <p>
         * creates new instance
         * </p>
         *
         * @param address
         *            address
         *
         * @throws NullPointerException
         *             if {@code address} is {@code null}
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * <p>
         * returns address
         * </p>
         *
         * @return address
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }


    /**
     * <p>
     * creates new instance
     * </p>
     *
     * @param frequency
     *            frequency
     */
    public static MsAudioSegmentSingleTone newInstance(final int frequency) {
        // The int overload converts through PbIntPositive, so a frequency that is not positive is
        // refused there and never reaches the constructor.
        return new MsAudioSegmentSingleTone(PbIntPositive.valueOf(frequency));
    }


    /**
     * <p>
     * creates new instance
     * </p>
     *
     * @param frequency
     *            frequency
     *
     * @throws NullPointerException
     *             if {@code frequency} is {@code null}
     */
    public static MsAudioSegmentSingleTone newInstance(final PbIntPositive frequency) {
        return new MsAudioSegmentSingleTone(frequency);
    }


    /**
     * <p>
     * restores <i>Audio Segment Single Tone</i> from valid <i>Store</i>
     * </p>
     *
     * @param store
     *            the <i>Store</i>
     *
     * @throws NullPointerException
     *             if {@code store} is {@code null}
     * @throws PbRestorationException
     *             if {@code store} is <b>not</b> valid
     *
     * @return the <i>Audio Segment Single Tone</i>
     */
    public static MsAudioSegmentSingleTone restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final MsAudioSegmentSingleTone.Values frequencyValue = MsAudioSegmentSingleTone.Values.FREQUENCY;
        // A stored value that is not positive is treated the same as a missing one, so both end in
        // the missing-address exception below.
        final PbOptional<PbIntPositive> frequency = PbIntPositive.fromInt(store.getValueInt(frequencyValue
                .getAddress()));
        if (!frequency.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(frequencyValue.getAddress());
        }
        return new MsAudioSegmentSingleTone(frequency.get());
    }


    /**
     * <p>
     * frequency
     * </p>
     */
    private final PbIntPositive frequency;

    /**
     * cached hash code; 0 if not yet computed
     */
    private int hash;


    /**
     * <p>
     * creates new instance
     * </p>
     *
     * @param frequency
     *            frequency
     */
    private MsAudioSegmentSingleTone(final PbIntPositive frequency) {
        // Every factory and restore() ends here, so a null frequency is always rejected before an
        // instance exists.
        super();
        PbArguments.checkNotNull(frequency, "frequency");
        this.frequency = frequency;
    }


    /**
     * <p>
     * returns frequency
     * </p>
     *
     * @return frequency
     */
    public PbIntPositive getFrequency() {
        return this.frequency;
    }


    /**
     * <p>
     * returns fields of this <i>Audio Segment Single Tone</i> in a <i>Store</i>
     * </p>
     *
     * @return the <i>Store</i> containing fields of this <i>Audio Segment Single Tone</i>
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        // Only the frequency is written; restore() reads back exactly this one address.
        builder.setValueInt(MsAudioSegmentSingleTone.Values.FREQUENCY.getAddress(), this.frequency.intValue());
        return builder.build();
    }


    @Override
    public int hashCode() {
        // Zero doubles as the "not yet computed" marker, so a hash that really is zero is
        // recomputed on every call; the result is the same each time.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.frequency.hashCode();
            // Unsynchronized cache: racing threads may both compute it, but they write the same
            // value, and frequency is final.
            this.hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsAudioSegmentSingleTone)) {
            return false;
        }
        final MsAudioSegmentSingleTone other = (MsAudioSegmentSingleTone)obj;
        // A shortcut only when both hashes are already cached; different cached hashes prove
        // inequality, while equal ones still need the field check.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.frequency.equals(other.frequency)) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        // Text form is the store form, so two equal segments print the same way.
        return this.store().toString();
    }
}
