package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format G.722.
 */
public final class MediaAudioFormatG722
extends MediaAudioFormat {

    /** The media audio codec of all g722 formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.G722;

    /** The frame rate. */
    private static final PbOptional<MediaAudioFrameRate> FRAME_RATE =
            PbOptional.of(MediaAudioFrameRate.valueOf(16000));

    /** The channels. */
    private final PbOptional<MediaAudioChannels> channels;

    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Creates a new instance.
     * @param channels the channels {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG722 newInstance(MediaAudioChannels channels) {
        return new MediaAudioFormatG722(channels);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG722 restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            // Only the channels are restored. A stored frame rate is ignored because this format
            // always uses the fixed 16000.
            throw PbRestorationException.newInstance("Invalid G722 codec: " + codec);
        }

        MediaAudioChannels channels = restoreChannels(store);
        // Going through newInstance applies the null check on channels to restored values as well.
        return newInstance(channels);
    }

    /**
     * Creates a new instance.
     * @param channels the channels {@code not null}
     */
    private MediaAudioFormatG722(MediaAudioChannels channels) {
        PbArguments.checkNotNull(channels, "channels");
        this.channels = PbOptional.of(channels);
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
        return channels;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeCodec(storeBuilder, CODEC);
        // The fixed rate is still written so that stores of all formats carry the same fields.
        storeFrameRate(storeBuilder, FRAME_RATE);
        storeChannels(storeBuilder, channels);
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
        // The rate is a shared constant, so this term adds the same value for every instance; only
        // the channels vary the hash.
        result = prime * result + FRAME_RATE.hashCode();
        result = prime * result + channels.hashCode();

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

        if (!(obj instanceof MediaAudioFormatG722)) {
            return false;
        }

        MediaAudioFormatG722 other = (MediaAudioFormatG722)obj;

        // Only the channels are compared, because the codec and the frame rate are equal for all
        // instances of this class.
        if (!channels.equals(other.getChannels())) {
            return false;
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
}
