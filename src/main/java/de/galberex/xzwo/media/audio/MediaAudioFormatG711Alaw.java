package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format G.711 A-law.
 */
public final class MediaAudioFormatG711Alaw
        extends MediaAudioFormat {

    /** The media audio codec of all g711 alaw formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.G711_ALAW;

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
    public static MediaAudioFormatG711Alaw newInstance(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        // The constructor performs the null checks, so a null argument fails here with a
        // NullPointerException before any instance exists.
        return new MediaAudioFormatG711Alaw(frameRate, channels);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG711Alaw restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // The codec is read and compared first, so a store written by another format class is
        // rejected before its other values are used.
        MediaAudioCodec codec = restoreCodec(store);
        // Identity comparison is enough because the codec is an enum-like constant shared by every
        // instance of this class.
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid g711 alaw codec: " + codec);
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
    private MediaAudioFormatG711Alaw(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        PbArguments.checkNotNull(frameRate, "frameRate");
        PbArguments.checkNotNull(channels, "channels");
        // Both values are required, so these optionals are always present; getFrameRate and
        // getChannels never return empty here.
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
        // The codec is written first and restore reads it first; restore rejects any store whose
        // codec is not this one.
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

        // The shared codec is mixed in, so an A-law and a mu-law format with equal rate and
        // channels still hash differently in most cases.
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

        // The instanceof test keeps a mu-law format with equal rate and channels from comparing
        // equal, because the codec itself is not compared.
        if (!(obj instanceof MediaAudioFormatG711Alaw)) {
            return false;
        }

        MediaAudioFormatG711Alaw other = (MediaAudioFormatG711Alaw)obj;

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
