/*
 * Models the RFC 4040 capability. Its format is one shared instance, so the only state that varies
 * is the optional packet duration kept by the base class. A default with no duration is built
 * once. newInstance and restore both rebuild with MediaAudioFormatRfc4040.getInstance(). store,
 * equals and hashCode defer entirely to the inherited helpers.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

public final class MediaAudioCapabilityRfc4040 extends MediaAudioCapability<MediaAudioFormatRfc4040> {

    private static final MediaAudioCapabilityRfc4040 DEFAULT_INSTANCE = new MediaAudioCapabilityRfc4040(
            MediaAudioFormatRfc4040.getInstance(),
            PbOptional.<PbLongPositive> empty()
    );

    public static MediaAudioCapabilityRfc4040 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaAudioCapabilityRfc4040 newInstance(final PbOptional<PbLongPositive> packetDuration) {
        return new MediaAudioCapabilityRfc4040(MediaAudioFormatRfc4040.getInstance(), packetDuration);
    }

    /**
     * The given format only passes a type check and the store is not consulted. A format of
     * another class yields a restoration exception.
     */
    static MediaAudioCapabilityRfc4040 restore(final PbStore store,
            final MediaAudioFormat format,
            final PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
        if (!(format instanceof MediaAudioFormatRfc4040)) {
            throw PbRestorationException.newInstance("Invalid audio format: " + format);
        }
        return newInstance(packetDuration);
    }

    private MediaAudioCapabilityRfc4040(final MediaAudioFormatRfc4040 format,
            final PbOptional<PbLongPositive> packetDuration) {
        super(format, packetDuration);
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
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
        // Checked first so that only another RFC 4040 capability reaches the inherited comparison.
        if (!(obj instanceof MediaAudioCapabilityRfc4040)) {
            return false;
        }
        final MediaAudioCapabilityRfc4040 other = (MediaAudioCapabilityRfc4040) obj;
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

}
