package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusFrameDuration} definition.
 */
public enum MediaAudioOpusFrameDuration {

    /**
     * Duration is 2.5ms.
     */
    NANOSECONDS_2500000(2_500_000),

    /**
     * Duration is 5ms.
     */
    NANOSECONDS_5000000(5_000_000),

    /**
     * Duration is 10ms.
     */
    NANOSECONDS_10000000(10_000_000),

    /**
     * Duration is 20ms.
     */
    NANOSECONDS_20000000(20_000_000),

    /**
     * Duration is 40ms.
     */
    NANOSECONDS_40000000(40_000_000),

    /**
     * Duration is 60ms.
     */
    NANOSECONDS_60000000(60_000_000);

    /**
     * Durations are in nanoseconds, so 2.5 ms is 2_500_000. The largest value, 60 ms or
     * 60_000_000, fits comfortably in an int.
     */
    private final int value;

    private MediaAudioOpusFrameDuration(int value) {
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
    public static PbOptional<MediaAudioOpusFrameDuration> fromInt(int value) {
        // Only the exact nanosecond values match. For example, 2_500_001 or a millisecond value
        // such as 20 resolves to empty.
        for (MediaAudioOpusFrameDuration frameDuration : MediaAudioOpusFrameDuration.values()) {
            if (frameDuration.intValue() == value) {
                return PbOptional.of(frameDuration);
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
    public static PbOptional<MediaAudioOpusFrameDuration> fromInt(PbOptional<Integer> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromInt(value.get().intValue());
        }
        return PbOptional.empty();
    }
}
