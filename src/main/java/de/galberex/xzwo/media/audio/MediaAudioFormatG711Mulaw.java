package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format G.711 Mu-law.
 */
public final class MediaAudioFormatG711Mulaw
        extends MediaAudioFormat {

    /** The media audio codec of all g711 mulaw formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.G711_MULAW;

    /** The frame rate. */
    private final PbOptional<MediaAudioFrameRate> frameRate;

    /** The channels. */
    private final PbOptional<MediaAudioChannels> channels;

    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Creates a new instance.
     * @param frameRate the frame rate {@code not null}
     * @param channels the channels {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG711Mulaw newInstance(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        // The constructor performs the null checks, so a null argument fails here with a
        // NullPointerException before any instance exists.
        return new MediaAudioFormatG711Mulaw(frameRate, channels);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG711Mulaw restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // The codec is checked first, so a store holding another codec fails with a
        // PbRestorationException instead of yielding a mu-law format.
        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid g711 mulaw codec: " + codec);
        }

        MediaAudioFrameRate frameRate = restoreFrameRate(store);
        MediaAudioChannels channels = restoreChannels(store);
        // Going through newInstance applies the same null checks to restored values as to values
        // passed in directly.
        return newInstance(frameRate, channels);
    }

    /**
     * Creates a new instance.
     * @param frameRate the frame rate {@code not null}
     * @param channels the channels {@code not null}
     */
    private MediaAudioFormatG711Mulaw(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        PbArguments.checkNotNull(frameRate, "frameRate");
        PbArguments.checkNotNull(channels, "channels");
        // Both values are required, so these optionals are always present for this format.
        this.frameRate = PbOptional.of(frameRate);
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
        return frameRate;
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
        // The codec is stored so that restore can verify the store belongs to this format.
        storeCodec(storeBuilder, CODEC);
        storeFrameRate(storeBuilder, frameRate);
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

        // The codec is included in the hash so this format hashes differently from A-law with the
        // same rate and channels.
        result = prime * result + CODEC.hashCode();
        result = prime * result + frameRate.hashCode();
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

        // The class test stands in for a codec comparison, since every instance of this class has
        // the same codec.
        if (!(obj instanceof MediaAudioFormatG711Mulaw)) {
            return false;
        }

        MediaAudioFormatG711Mulaw other = (MediaAudioFormatG711Mulaw)obj;

        if (!frameRate.equals(other.getFrameRate())) {
            return false;
        }

        if (!channels.equals(other.getChannels())) {
            return false;
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
}
