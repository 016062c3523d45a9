/*
 * Wraps a size, held as a long, that must be at least 10 * 1024 * 1024 = 10485760. It offers value
 * equality, ordering by the number, and a toString that gives the bare number. valueOf throws
 * IllegalArgumentException below that floor, while fromLong returns empty so that the options
 * restore can ignore a bad stored value.
 */
package de.galberex.xzwo.trio.split;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

public final class TrioSplitOptionsSize implements Comparable<TrioSplitOptionsSize> {

    /**
     * Smallest accepted size, built through valueOf, and exactly equal to the lower bound of isOk.
     */
    static public TrioSplitOptionsSize MIN_VALUE = TrioSplitOptionsSize.valueOf(10 * 1024 * 1024);

    static public TrioSplitOptionsSize valueOf(final long size) {
        return new TrioSplitOptionsSize(size);
    }

    static public PbOptional<TrioSplitOptionsSize> fromLong(final PbOptional<Long> longValue) {
        PbArguments.checkNotNull(longValue, "longValue");

        if (!longValue.isPresent()) {
            return PbOptional.empty();
        } else {
            return fromLong(longValue.get().longValue());
        }
    }
    /**
     * Returns empty instead of throwing, so for example 5000000 yields empty while 10485760 yields
     * a size.
     */
    static public PbOptional<TrioSplitOptionsSize> fromLong(final long longValue) {
        if (!isOk(longValue)) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(TrioSplitOptionsSize.valueOf(longValue));
        }
    }

    static public boolean isOk(final long size) {
        // The lower bound decides: 10485759 is rejected and 10485760 accepted, while the upper
        // bound admits every long. The 10L makes the product a long.
        return 10L * 1024 * 1024 <= size && size <= Long.MAX_VALUE;
    }

    private final long value;

    private TrioSplitOptionsSize(final long size) {
        if (!isOk(size)) {
            throw new IllegalArgumentException("Invalid size: " + size);
        }

        this.value = size;
    }

    public long longValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // Long.hashCode folds the high and low 32 bits together, so equal sizes hash alike.
        return Long.hashCode(value);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TrioSplitOptionsSize)) {
            return false;
        }
        final TrioSplitOptionsSize other = (TrioSplitOptionsSize)obj;
        if (this.value != other.value) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return Long.toString(value);
    }

    @Override
    public int compareTo(final TrioSplitOptionsSize o)
    {
        return PbLongs.compare(this.value, o.value);
    }

}
