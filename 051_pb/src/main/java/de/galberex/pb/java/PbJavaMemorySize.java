/*
 * Holds a Java memory size as a byte count parsed from text such as "512m" or "2G". A trailing k,
 * m or g in either case multiplies the number by 1024, 1024² or 1024³, and a trailing digit means
 * plain bytes. All parsing goes through fromStringOrFail(String): newInstance turns its checked
 * failure into IllegalArgumentException, the fromString variants turn it into an empty PbOptional,
 * and the PbOptional overloads pass an empty input straight through. toString writes the size back
 * in the largest unit that divides it exactly, so parsing its output gives an equal value.
 */
package de.galberex.pb.java;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

public final class PbJavaMemorySize implements Comparable<PbJavaMemorySize> {

    public static PbJavaMemorySize newInstance(String text) {
        try {
            return fromStringOrFail(text);
        } catch (PbJavaMemorySizeInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<PbJavaMemorySize> fromString(String text) {
        PbArguments.checkNotNull(text, "str");
        try {
            return PbOptional.of(fromStringOrFail(text));
        } catch (PbJavaMemorySizeInvalidException e) {
            return PbOptional.empty();
        }
    }

    /**
     * An empty optional gives empty, and so does present text that fails to parse, so the caller
     * can't tell these two cases apart from the result.
     */
    public static PbOptional<PbJavaMemorySize> fromString(PbOptional<String> text) {
        PbArguments.checkNotNull(text, "str");
        try {
            return fromStringOrFail(text);
        } catch (PbJavaMemorySizeInvalidException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Only the last character picks the branch: a digit sends the whole text to Long.parseLong,
     * and anything else is taken as a unit suffix with the rest parsed as the number. Empty text,
     * a bare suffix such as "k", a number outside the long range and an unknown suffix all raise
     * the invalid-size exception. A sign is accepted, so "-2k" gives -2048.
     */
    public static PbJavaMemorySize fromStringOrFail(String text) throws PbJavaMemorySizeInvalidException {
        PbArguments.checkNotNull(text, "str");
        // Checked before charAt, which would otherwise be called with index -1.
        if (text.length() == 0) {
            throw PbJavaMemorySizeInvalidException.newInstance(text);
        }
        char ch = text.charAt(text.length() - 1);
        long size;
        if ('0' <= ch && ch <= '9') {
            try {
                size = Long.parseLong(text);
            } catch (NumberFormatException e) {
                throw PbJavaMemorySizeInvalidException.newInstance(text);
            }
        } else {
            try {
                size = Long.parseLong(text.substring(0, text.length() - 1));
            } catch (NumberFormatException e) {
                throw PbJavaMemorySizeInvalidException.newInstance(text);
            }
            switch (ch) {
                case 'k':
                case 'K':
                    // The guard checks that the multiply below stays within the long range.
                    if (size > Long.MAX_VALUE / 1024L || size < Long.MIN_VALUE / 1024L) {
                        throw PbJavaMemorySizeInvalidException.newInstance(text);
                    }
                    // Example: "4k" gives 4 * 1024 = 4096; the largest number the guard lets
                    // through is Long.MAX_VALUE / 1024 = 9007199254740991.
                    size *= 1024L;
                    break;
                case 'm':
                case 'M':
                    // Same bound as the k branch, using 1024 * 1024 = 1048576, so "3m" gives
                    // 3145728.
                    if (size > Long.MAX_VALUE / (1024L * 1024L) || size < Long.MIN_VALUE / (1024L * 1024L)) {
                        throw PbJavaMemorySizeInvalidException.newInstance(text);
                    }
                    size *= 1024L * 1024L;
                    break;
                case 'g':
                case 'G':
                    // With 1024³ = 1073741824, "2g" gives 2147483648, which is already beyond the
                    // int range.
                    if (size > Long.MAX_VALUE / (1024L * 1024L * 1024L)
                        || size < Long.MIN_VALUE / (1024L * 1024L * 1024L)) {
                        throw PbJavaMemorySizeInvalidException.newInstance(text);
                    }
                    size *= 1024L * 1024L * 1024L;
                    break;
                // Any other suffix, such as 't' or 'b', is rejected.
                default:
                    throw PbJavaMemorySizeInvalidException.newInstance(text);
            }
        }
        return new PbJavaMemorySize(size);
    }

    public static PbOptional<PbJavaMemorySize> fromStringOrFail(PbOptional<String> text)
        throws PbJavaMemorySizeInvalidException {
        PbArguments.checkNotNull(text, "str");
        if (!text.isPresent()) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(PbJavaMemorySize.fromStringOrFail(text.get()));
        }
    }

    /**
     * Size in bytes; it may be zero or negative, since parsing accepts a sign.
     */
    private final long size;

    private PbJavaMemorySize(long size) {
        this.size = size;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.size);
    }

    /**
     * Equality depends only on the byte count, so "1k" and "1024" are equal, and hashCode uses the
     * same field to stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbJavaMemorySize)) {
            return false;
        }
        PbJavaMemorySize other = (PbJavaMemorySize)obj;
        if (this.size != other.size) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Removes one factor of 1024 per level and stops at the first level that isn't an exact
        // multiple. For example, 3145728 becomes 3072 and then "3m", while 1536 stays "1536". Zero
        // divides evenly at every level and prints as "0g".
        if (this.size % 1024L == 0) {
            long sizeKilobytes = this.size / 1024L;
            if (sizeKilobytes % 1024L == 0) {
                long sizeMegabytes = sizeKilobytes / 1024L;
                if (sizeMegabytes % 1024L == 0) {
                    long sizeGigabytes = sizeMegabytes / 1024L;
                    return Long.toString(sizeGigabytes) + "g";
                } else {
                    return Long.toString(sizeMegabytes) + "m";
                }
            } else {
                return Long.toString(sizeKilobytes) + "k";
            }
        } else {
            return Long.toString(this.size);
        }
    }

    @Override
    public final int compareTo(PbJavaMemorySize other) {
        return PbLongs.compare(this.size, other.size);
    }

}
