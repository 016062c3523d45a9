package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusBitrate} definition.
 */
public final class MediaAudioOpusBitrate implements Comparable<MediaAudioOpusBitrate> {

    /**
     * <p>
     * Creates a new valid instance from the given int value.
     * </p>
     * 
     * @param bitrate
     *            valid bitrate, 500 &le; bitrate &le; 512000
     * @return new valid instance from the given int value
     */
    public static MediaAudioOpusBitrate valueOf(int bitrate) {
        return new MediaAudioOpusBitrate(bitrate);
    }

    /**
     * Tries to parse the optional int value and returns a {@link PbOptional} instance of {@link MediaAudioOpusBitrate} on success.
     * 
     * @param intValue
     *            optional int representation of the bitrate, not <code>null</code>
     * @return the parsed {@link MediaAudioOpusBitrate} instance or an empty result if given value is empty or the parsing failed
     */
    public static PbOptional<MediaAudioOpusBitrate> fromInt(PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    /**
     * Tries to parse the int value and returns a {@link PbOptional} instance of {@link MediaAudioOpusBitrate} on success.
     * 
     * @param intValue
     *            int representation of the bitrate, not <code>null</code>
     * @return the parsed {@link MediaAudioOpusBitrate} instance or an empty result if the value is out of range
     */
    public static PbOptional<MediaAudioOpusBitrate> fromInt(Integer intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        if (isOk(intValue.intValue())) {
            return PbOptional.of(valueOf(intValue.intValue()));
        }
        return PbOptional.empty();
    }

    /**
     * <p>
     * Is the given integer value a valid value.
     * </p>
     * 
     * @param bitrate
     *            the integer value to check
     * @return true if and only if the given integer value is a valid value
     */
    public static boolean isOk(int bitrate) {
        // The bounds are inclusive: 500 and 512000 are valid, while 499 and 512001 are not.
        return 500 <= bitrate && bitrate <= 512000;
    }

    private final int value;

    private MediaAudioOpusBitrate(int bitrate) {
        if (!isOk(bitrate)) {
            // valueOf rejects invalid input, whereas fromInt reports it with an empty result. Use
            // fromInt for values that have not been checked.
            throw new IllegalArgumentException("Invalid bitrate: " + bitrate);
        }
        this.value = bitrate;
    }

    /**
     * <p>
     * Returns whether this value is one.
     * </p>
     * 
     * @return whether this value is one
     */
    public boolean isOne() {
        return (this.value == 1);
    }

    /**
     * <p>
     * Returns the integer value.
     * </p>
     * 
     * @return the integer value
     */
    public int intValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // The hash is the value itself, so equal bitrates hash equally without any mixing.
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioOpusBitrate)) {
            return false;
        }
        MediaAudioOpusBitrate other = (MediaAudioOpusBitrate) obj;
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(MediaAudioOpusBitrate o) {
        // Orders numerically, consistent with equals.
        return PbIntegers.compare(this.value, o.value);
    }
}
