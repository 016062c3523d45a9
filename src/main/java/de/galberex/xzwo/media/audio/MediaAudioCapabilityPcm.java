/*
 * Models the PCM audio capability: a format carrying frame rate and channel count, plus the
 * optional packet duration kept by the base class. The newInstance overloads feed into one
 * another. Frame rate and channels become a MediaAudioFormatPcm, and a missing duration becomes
 * empty. The class adds no fields, so store, equals and hashCode only call the inherited helpers.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityPcm extends MediaAudioCapability<MediaAudioFormatPcm> {

    public static MediaAudioCapabilityPcm newInstance(final MediaAudioFrameRate frameRate,
            final MediaAudioChannels channels) {
        return newInstance(frameRate, channels, PbOptional.<PbLongPositive> empty());
    }

    public static MediaAudioCapabilityPcm newInstance(final MediaAudioFrameRate frameRate,
            final MediaAudioChannels channels,
            final PbOptional<PbLongPositive> packetDuration) {
        return newInstance(MediaAudioFormatPcm.newInstance(frameRate, channels), packetDuration);
    }

    public static MediaAudioCapabilityPcm newInstance(final MediaAudioFormatPcm format,
            final PbOptional<PbLongPositive> packetDuration) {
        return new MediaAudioCapabilityPcm(format, packetDuration);
    }

    /**
     * Unlike the Opus and RFC 4040 variants, the format is cast and kept after the type check,
     * because it holds the frame rate and channels. The store itself is not read here, and any
     * other format class raises a restoration exception.
     */
    static MediaAudioCapabilityPcm restore(final PbStore store,
            final MediaAudioFormat format,
            final PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
        if (!(format instanceof MediaAudioFormatPcm)) {
            throw PbRestorationException.newInstance("Invalid audio format: " + format);
        }
        return newInstance((MediaAudioFormatPcm) format, packetDuration);
    }

    private MediaAudioCapabilityPcm(final MediaAudioFormatPcm format,
            final PbOptional<PbLongPositive> packetDuration) {
        super(format, packetDuration);
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        // Only the inherited part is written and there is no nested store, which matches restore
        // reading nothing from the store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = hashCodeImpl(prime, result);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioCapabilityPcm)) {
            return false;
        }
        final MediaAudioCapabilityPcm other = (MediaAudioCapabilityPcm) obj;
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

}
