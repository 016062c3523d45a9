package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusChannels} definition.
 */
public enum MediaAudioOpusChannels {

    /**
     * One channel.
     */
    ONE(1),

    /**
     * Two channels.
     */
    TWO(2);

    /**
     * The value is the channel count written to the store; fromInt maps it back.
     */
    private final int value;

    private MediaAudioOpusChannels(int value) {
        this.value = value;
    }

    /**
     * <p>
     * Returns the value.
     * </p>
     * 
     * @return the value
     */
    public int intValue() {
        return this.value;
    }

    /**
     * <p>
     * Tries to resolve an enum constant from the given value.
     * </p>
     * 
     * @param value
     *            the value to search for
     * @return resolved enum constant or an empty result if can not be resolved
     */
    public static PbOptional<MediaAudioOpusChannels> fromInt(int value) {
        // A linear scan is fine over two constants. Any int other than 1 or 2, including 0 and
        // negatives, gives an empty result.
        for (MediaAudioOpusChannels channels : MediaAudioOpusChannels.values()) {
            if (channels.intValue() == value) {
                return PbOptional.of(channels);
            }
        }
        return PbOptional.empty();
    }

    /**
     * <p>
     * Tries to resolve an enum constant from the given value.
     * </p>
     * 
     * @param value
     *            the optional value to search for, not <code>null</code>
     * @return resolved enum constant or an empty result if can not be resolved or the value is empty
     */
    public static PbOptional<MediaAudioOpusChannels> fromInt(PbOptional<Integer> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromInt(value.get().intValue());
        }
        return PbOptional.empty();
    }
}
