package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format linear 8 bit.
 */
public final class MediaAudioFormatLinear8
extends MediaAudioFormat {

    /** The media audio codec of all linear8 formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.LINEAR8;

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
    public static MediaAudioFormatLinear8 newInstance(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        // Unlike linear16, there is no limit on channels here apart from the null check.
        return new MediaAudioFormatLinear8(frameRate, channels);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatLinear8 restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // The codec is checked first, so a store holding another codec fails with a
        // PbRestorationException instead of yielding a linear8 format.
        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid linear8 codec: " + codec);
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
     * @throws NullPointerException if a parameter is {@code null}
     */
    private MediaAudioFormatLinear8(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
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

        // The codec is in the hash so linear8 and linear16 with equal values hash differently in
        // most cases.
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

        // The class test keeps this format from equaling a linear16 format with the same rate and
        // channels.
        if (!(obj instanceof MediaAudioFormatLinear8)) {
            return false;
        }

        MediaAudioFormatLinear8 other = (MediaAudioFormatLinear8)obj;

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
