/*
 * Holds a channel count of at least 1 as an immutable value. Counts 1 to 255 come from a cache
 * filled once at class load, so valueOf returns the same object for them. Larger counts get a
 * fresh object and compare by value, and counts below 1 are refused by the constructor. fromInt
 * offers a path that does not throw and yields an empty optional for invalid input.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class MediaAudioChannels implements Comparable<MediaAudioChannels> {

    /**
     * Example: valueOf(2) returns CACHE[1]. valueOf(300) allocates a new object, equal to but not
     * identical with another valueOf(300). valueOf(0) throws IllegalArgumentException.
     */
    public static MediaAudioChannels valueOf(final int channels) {
        if (0 < channels && channels <= CACHE.length) {
            return CACHE[channels - 1];
        }
        return new MediaAudioChannels(channels);
    }

    public static PbOptional<MediaAudioChannels> fromInt(final PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    /**
     * Screens with isOk first, so 0 or -3 give an empty optional instead of the exception valueOf
     * would raise.
     */
    public static PbOptional<MediaAudioChannels> fromInt(final Integer intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        if (isOk(intValue)) {
            return PbOptional.of(valueOf(intValue));
        }
        return PbOptional.empty();
    }

    public static boolean isOk(final int value) {
        return value >= 1;
    }

    /**
     * Index i holds the count i + 1, hence the channels - 1 lookup in valueOf.
     */
    private static final MediaAudioChannels[] CACHE;
    static {
        CACHE = new MediaAudioChannels[255];
        for (int i = 0; i < CACHE.length; ++i) {
            CACHE[i] = new MediaAudioChannels(i + 1);
        }
    }

    private final int value;

    private MediaAudioChannels(final int value) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("Invalid channels: " + value);
        }
        this.value = value;
    }

    public boolean isOne() {
        return this.value == 1;
    }

    public int intValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // The count itself is the hash, consistent with equals, which compares only the count.
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaAudioChannels)) {
            return false;
        }
        final MediaAudioChannels other = (MediaAudioChannels) obj;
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
    public int compareTo(MediaAudioChannels o) {
        // Orders ascending by channel count.
        return PbIntegers.compare(this.value, o.value);
    }

}
