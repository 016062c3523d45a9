package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format linear 16 bit.
 */
public final class MediaAudioFormatLinear16
        extends MediaAudioFormat {

    /** The media audio codec of all linear16 formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.LINEAR16;

    /** The frame rate. */
    private final PbOptional<MediaAudioFrameRate> frameRate;

    /** The channels. */
    private final PbOptional<MediaAudioChannels> channels;

    //////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Returns if the channels are ok.
     * @param channels the channels {@code not null}
     * @return if ok
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static boolean isChannelsOk(MediaAudioChannels channels) {
        PbArguments.checkNotNull(channels, "channels");
        // The check is that channels times 2 does not overflow an int, presumably two bytes per
        // sample per channel. For example, 2 channels need 4 bytes per frame.
        return PbIntegers.isMulOk(channels.intValue(), 2);
    }

    /**
     * Creates a new instance.
     * @param frameRate the frame rate {@code not null}
     * @param channels the channels {@code not null} and {@code isChannelsOk}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     * @throws IllegalArgumentException if a parameter is invalid
     */
    public static MediaAudioFormatLinear16 newInstance(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        return new MediaAudioFormatLinear16(frameRate, channels);
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the new instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatLinear16 restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid linear16 codec: " + codec);
        }

        MediaAudioFrameRate frameRate = restoreFrameRate(store);
        MediaAudioChannels channels = restoreChannels(store);
        // The channel rule is checked here too, so invalid stored data raises a
        // PbRestorationException instead of the constructor's IllegalArgumentException.
        if (!isChannelsOk(channels)) {
            throw PbRestorationException.newInstance("Invalid linear16 channels: " + channels);
        }

        return newInstance(frameRate, channels);
    }

    /**
     * Creates a new instance.
     * @param frameRate the frame rate {@code not null}
     * @param channels the channels {@code not null} and {@code isChannelsOk}
     * @throws NullPointerException if a parameter is {@code null}
     * @throws IllegalArgumentException if a parameter is invalid
     */
    private MediaAudioFormatLinear16(MediaAudioFrameRate frameRate, MediaAudioChannels channels) {
        PbArguments.checkNotNull(frameRate, "frameRate");
        // isChannelsOk also rejects null channels with a NullPointerException, so no separate null
        // check is needed.
        if (!isChannelsOk(channels)) {
            // This guarantees that every instance has channels for which the channel count times 2
            // fits in an int.
            throw new IllegalArgumentException("Invalid linear16 channels: " + channels);
        }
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

        // The class test stands in for a codec comparison, since all instances share the LINEAR16
        // codec.
        if (!(obj instanceof MediaAudioFormatLinear16)) {
            return false;
        }

        MediaAudioFormatLinear16 other = (MediaAudioFormatLinear16)obj;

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
