/*
 * Wraps a part count that is checked to lie between 2 and 100 inclusive. It offers value equality,
 * ordering by the number, and a toString that gives the bare number. valueOf throws on a value
 * outside the range, while fromInt returns empty, which lets the options restore drop a bad stored
 * value instead of failing.
 */
package de.galberex.xzwo.trio.split;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class TrioSplitOptionsCount implements Comparable<TrioSplitOptionsCount> {

    static public TrioSplitOptionsCount valueOf(final int count) {
        return new TrioSplitOptionsCount(count);
    }

    /**
     * An absent Integer and an out-of-range one both give an empty result; for example, 150 fails
     * isOk and yields empty.
     */
    static public PbOptional<TrioSplitOptionsCount> fromInt(final PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");

        if (!intValue.isPresent()) {
            return PbOptional.empty();
        } else {
            return fromInt(intValue.get().intValue());
        }
    }
    static public PbOptional<TrioSplitOptionsCount> fromInt(final int intValue) {
        if (!isOk(intValue)) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(TrioSplitOptionsCount.valueOf(intValue));
        }
    }

    /**
     * One range check shared by the constructor and fromInt, so the two accept exactly the same
     * values.
     */
    static public boolean isOk(final int count) {
        return 2 <= count && count <= 100;
    }

    private final int value;

    private TrioSplitOptionsCount(final int count) {
        if (!isOk(count)) {
            throw new IllegalArgumentException("Invalid count: " + count);
        }

        this.value = count;
    }

    public int intValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // The value itself is the hash, so equal counts hash alike.
        return value;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TrioSplitOptionsCount)) {
            return false;
        }
        final TrioSplitOptionsCount other = (TrioSplitOptionsCount)obj;
        if (this.value != other.value) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        return Integer.toString(value);
    }

    @Override
    public int compareTo(final TrioSplitOptionsCount o)
    {
        return PbIntegers.compare(this.value, o.value);
    }


}
