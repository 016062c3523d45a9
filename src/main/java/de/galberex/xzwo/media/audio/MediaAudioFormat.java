/*
 * Base of the audio formats: each subclass reports a codec, optionally a frame rate and a channel
 * count, and writes itself to a PbStore. restore reads the codec first and hands the whole store
 * to the matching subclass restore, which can use restoreFrameRate and restoreChannels. Subclasses
 * write through storeCodec, storeFrameRate and storeChannels. These share the Values addresses
 * with the read helpers, so written stores can be read back.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;

public abstract class MediaAudioFormat {

    /**
     * Each current MediaAudioCodec constant has a case. A constant added without one reaches the
     * default and throws UnimplementedEnumError instead of a restoration exception.
     */
    public static MediaAudioFormat restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final MediaAudioCodec codec = restoreCodec(store);
        switch (codec) {
            case PCM:
                return MediaAudioFormatPcm.restore(store);
            case G711_ALAW:
                return MediaAudioFormatG711Alaw.restore(store);
            case G711_MULAW:
                return MediaAudioFormatG711Mulaw.restore(store);
            case LINEAR8:
                return MediaAudioFormatLinear8.restore(store);
            case LINEAR16:
                return MediaAudioFormatLinear16.restore(store);
            case G722:
                return MediaAudioFormatG722.restore(store);
            case G726:
                return MediaAudioFormatG726.restore(store);
            case G729:
                return MediaAudioFormatG729.restore(store);
            case OPUS:
                return MediaAudioFormatOpus.restore(store);
            case SILK:
                return MediaAudioFormatSilk.restore(store);
            case RFC4040:
                return MediaAudioFormatRfc4040.restore(store);
            default:
                throw new UnimplementedEnumError(codec);
        }
    }

    static MediaAudioCodec restoreCodec(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // A missing value and an unrecognised string both end in the same missing-address
        // exception.
        final PbOptional<MediaAudioCodec> codec = MediaAudioCodec.fromString(store.getValue(Values.CODEC.getAddress()));
        if (!codec.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CODEC.getAddress());
        }
        return codec.get();
    }

    static MediaAudioFrameRate restoreFrameRate(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<MediaAudioFrameRate> frameRate = MediaAudioFrameRate.fromInt(store.getValueInt(Values.FRAME_RATE.getAddress()));
        if (!frameRate.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.FRAME_RATE.getAddress());
        }
        return frameRate.get();
    }

    static MediaAudioChannels restoreChannels(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        // MediaAudioChannels.fromInt returns empty for counts below 1. A stored 0 is therefore
        // reported as a missing "channels" address, not as a bad value.
        final PbOptional<MediaAudioChannels> channels = MediaAudioChannels.fromInt(store.getValueInt(Values.CHANNELS.getAddress()));
        if (!channels.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CHANNELS.getAddress());
        }
        return channels.get();
    }

    /**
     * Package-private, so only classes in this package can extend it.
     */
    MediaAudioFormat() {

    }

    public abstract MediaAudioCodec getCodec();

    public abstract PbOptional<MediaAudioFrameRate> getFrameRate();

    public abstract PbOptional<MediaAudioChannels> getChannels();

    public abstract PbStore store();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final Object obj);

    /**
     * Final, so every format prints as its stored form.
     */
    @Override
    public final String toString() {
        return store().toString();
    }

    protected final void storeCodec(final PbStore.Builder storeBuilder, final MediaAudioCodec codec) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        PbArguments.checkNotNull(codec, "codec");
        storeBuilder.setValue(Values.CODEC.getAddress(), codec);
    }

    protected final void storeFrameRate(final PbStore.Builder storeBuilder, final PbOptional<MediaAudioFrameRate> frameRate) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        PbArguments.checkNotNull(frameRate, "frameRate");
        // An absent frame rate writes nothing, so calling restoreFrameRate on such a store throws
        // the missing-address exception.
        if (frameRate.isPresent()) {
            storeBuilder.setValueInt(Values.FRAME_RATE.getAddress(), frameRate.get().intValue());
        }
    }

    protected final void storeChannels(final PbStore.Builder storeBuilder, final PbOptional<MediaAudioChannels> channels) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        PbArguments.checkNotNull(channels, "channels");
        // Likewise, an absent channel count leaves the "channels" address unset, and
        // restoreChannels would then throw.
        if (channels.isPresent()) {
            storeBuilder.setValueInt(Values.CHANNELS.getAddress(), channels.get().intValue());
        }
    }

    /**
     * Addresses shared by the store and restore helpers; renaming one breaks reading stores
     * written under the old name.
     */
    private static enum Values implements PbStoreField {
        CODEC("codec"),
        FRAME_RATE("frameRate"),
        CHANNELS("channels"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
