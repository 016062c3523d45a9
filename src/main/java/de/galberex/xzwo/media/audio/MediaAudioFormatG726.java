package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Media audio format G.726.
 */
public final class MediaAudioFormatG726
        extends MediaAudioFormat {

    /** The media audio codec of all g726 formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.G726;

    /** The frame rate. */
    private static final PbOptional<MediaAudioFrameRate> FRAME_RATE = PbOptional.of(MediaAudioFrameRate.valueOf(8000));

    /** The channels. */
    private static final PbOptional<MediaAudioChannels> CHANNELS = PbOptional.of(MediaAudioChannels.valueOf(1));

    /** The encoding format {@code not null}. */
    private final MediaAudioG726Encoding g726Encoding;

    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Creates a new instance.
     * @param g726Encoding the g726Encoding {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG726 newInstance(MediaAudioG726Encoding g726Encoding) {
        return new MediaAudioFormatG726(g726Encoding);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG726 restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            // Frame rate and channels are fixed at 8000 and 1, so the encoding is the only value
            // that has to be read from the store.
            throw PbRestorationException.newInstance("Invalid G726 codec: " + codec);
        }

        // fromString returns empty for a value it does not recognize, so a missing entry and an
        // unknown one are reported the same way.
        PbOptional<MediaAudioG726Encoding> g726Encoding = MediaAudioG726Encoding.fromString(
                store.getValue(Values.G726_ENCODING.getAddress()));

        if (!g726Encoding.isPresent()) {
            // The error names the missing address, so the caller can see which field was absent.
            throw PbRestorationException.newMissingAddressInstance(Values.G726_ENCODING.getAddress());
        }

        return newInstance(g726Encoding.get());
    }

    /**
     * Creates a new instance.
     * @param g726Encoding the g726Encoding {@code not null}
     */
    private MediaAudioFormatG726(MediaAudioG726Encoding g726Encoding) {
        PbArguments.checkNotNull(g726Encoding, "g726Encoding");
        this.g726Encoding = g726Encoding;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaAudioCodec getCodec() {
        return CODEC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbOptional<MediaAudioFrameRate> getFrameRate() {
        return FRAME_RATE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbOptional<MediaAudioChannels> getChannels() {
        return CHANNELS;
    }

    /**
     * Returns the encoding format.
     * @return the g726Encoding {@code not null}
     */
    public MediaAudioG726Encoding getG726Encoding() {
        return g726Encoding;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Rate and channels are written for the same fields as the other formats, even though
        // restore ignores them here.
        storeCodec(storeBuilder, CODEC);
        storeFrameRate(storeBuilder, FRAME_RATE);
        storeChannels(storeBuilder, CHANNELS);
        // The encoding is stored under the address that restore reads, "g726Encoding". Renaming it
        // would make earlier stores fail to restore.
        storeBuilder.setValue(Values.G726_ENCODING.getAddress(), g726Encoding);
        return storeBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + CODEC.hashCode();
        result = prime * result + FRAME_RATE.hashCode();
        result = prime * result + CHANNELS.hashCode();
        // Only the encoding term varies between instances. The other terms come from constants.
        result = prime * result + g726Encoding.hashCode();

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MediaAudioFormatG726)) {
            return false;
        }

        MediaAudioFormatG726 other = (MediaAudioFormatG726)obj;

        // Two G.726 formats are equal exactly when their encodings are equal.
        if (!g726Encoding.equals(other.getG726Encoding())) {
            return false;
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Values.
     */
    private enum Values implements PbStoreField {

        /**
         * G726 encoding.
         *
         * <p>{@code instance of MediaAudioG726Encoding}
         */
        G726_ENCODING("g726Encoding"),

        /**
         * The semicolon on its own line lets new constants be added above it without touching
         * existing lines.
         */
        ;


        private final PbStoreAddress address;

        /**
         * Creates a new instance.
         * @param address the address {@code not null}
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant at class initialization and reused for every
            // store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
}
