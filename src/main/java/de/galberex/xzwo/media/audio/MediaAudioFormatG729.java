/*
 * Defines G.729 as a fixed audio format: the codec, the 8000 frame rate and the single channel are
 * constants, and one shared instance stands for every G.729 format. Restoring checks the stored
 * codec and hands back that instance, while storing writes the codec, frame rate and channels
 * through the helpers inherited from the base format.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

/**
 * Media audio format G.729.
 */
public final class MediaAudioFormatG729
        extends MediaAudioFormat {

    /** The media audio codec of all g729 formats. */
    private static final MediaAudioCodec CODEC = MediaAudioCodec.G729;

    /** The frame rate. */
    private static final PbOptional<MediaAudioFrameRate> FRAME_RATE = PbOptional.of(MediaAudioFrameRate.valueOf(8000));

    /** The channels. */
    private static final PbOptional<MediaAudioChannels> CHANNELS = PbOptional.of(MediaAudioChannels.valueOf(1));

    /** The instance. */
    private static final MediaAudioFormatG729 INSTANCE = new MediaAudioFormatG729();


    /**
     * Returns the instance.
     * @return the instance
     */
    public static MediaAudioFormatG729 getInstance() {
        // The constructor is private and called only by the INSTANCE initializer in this class, so
        // each call returns the same object.
        return INSTANCE;
    }

    /**
     * Restores as instance from the specified store.
     * @param store the store {@code not null}
     * @return the instance
     * @throws NullPointerException if a parameter is {@code null}
     */
    public static MediaAudioFormatG729 restore(PbStore store)
            throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // Only the codec is read from the store; stored frame rate and channel values are never
        // looked at, since this format fixes both.
        MediaAudioCodec codec = restoreCodec(store);
        if (codec != CODEC) {
            throw PbRestorationException.newInstance("Invalid G729 codec: " + codec);
        }

        // No new object is built here: a store that passes the codec check always yields the
        // shared instance.
        return getInstance();
    }

    /**
     * Creates a new instance.
     */
    private MediaAudioFormatG729() {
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

    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeCodec(storeBuilder, CODEC);
        // Frame rate and channels are written even though restore ignores them, so the stored form
        // has the same fields as the other formats here.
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

        // The hash comes only from constants, so every instance gets the same value, which fits
        // equals treating all instances as equal.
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

        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof MediaAudioFormatG729)) {
            return false;
        }

        MediaAudioFormatG729 other = (MediaAudioFormatG729)obj;

        // With no per-instance fields, any two objects of this class compare equal.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
}
