package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format Opus.
 */
public final class MediaAudioFormatOpus
extends MediaAudioFormat {

    /** The media audio codec of all opus formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.OPUS;

    /** The frame rate. */
    private static final PbOptional<MediaAudioFrameRate> FRAME_RATE = PbOptional.empty();

    /** The channels. */
    private static final PbOptional<MediaAudioChannels> CHANNELS = PbOptional.empty();

    /** The instance. */
    private static final MediaAudioFormatOpus INSTANCE = new MediaAudioFormatOpus();


    /**
     * Returns the instance.
     * @return the instance
     */
    public static MediaAudioFormatOpus getInstance() {
        return INSTANCE;
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatOpus restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // Only the codec is checked. There are no other fields to restore.
        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid opus codec: " + codec);
        }

        // Restoring never creates a new object and returns the shared instance.
        return getInstance();
    }

    /**
     * Creates a new instance.
     */
    private MediaAudioFormatOpus() {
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
        // This returns an empty optional, the same value held in CHANNELS.
        return PbOptional.empty();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeCodec(storeBuilder, CODEC);
        // Both fields are empty optionals. How storeFrameRate and storeChannels record an empty
        // value is decided by the base class.
        storeFrameRate(storeBuilder, FRAME_RATE);
        storeChannels(storeBuilder, CHANNELS);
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

        if (!(obj instanceof MediaAudioFormatOpus)) {
            return false;
        }

        MediaAudioFormatOpus other = (MediaAudioFormatOpus)obj;

        // Any object of this class is equal, since nothing varies between instances.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
}
