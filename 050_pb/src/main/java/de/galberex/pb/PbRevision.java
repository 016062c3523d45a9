package de.galberex.pb;

/**
 * Monotonically increasing revision number.
 * <p>
 * It will start with {@code 0} and any newly generated revision will be greater
 * than the preceding (
 * {@code PbRevision.getStartInstance().next().compareTo(PbRevision.getStartInstance()) > 0}
 * ).
 * <p>
 * If such a revision overflows the number will wrap and it's the user's
 * responsibility to deal with this.
 * <p>
 * The textual representation will be minimalized.
 */
public final class PbRevision implements Comparable<PbRevision>
{
    /**
     * Accepts every count, because any int is a valid revision, including negative values after
     * wraparound.
     */
    public static boolean isOk(int count)
    {
        return true;
    }

    private static final PbRevision START_INSTANCE = new PbRevision(0);

    public static PbRevision getStartInstance()
    {
        return START_INSTANCE;
    }

    public static PbRevision valueOf(int value)
    {
        return new PbRevision(value);
    }

    /**
     * Absent input and text that is not a decimal int both give empty instead of throwing, e.g.
     * "12" gives revision 12 and "x" gives empty.
     */
    public static PbOptional<PbRevision> fromString(PbOptional<String> str)
    {
        PbArguments.checkNotNull(str, "str");

        if (!str.isPresent())
        {
            return PbOptional.empty();
        }
        try
        {
            int intValue = Integer.parseInt(str.get());
            return fromInt(intValue);
        }
        catch (NumberFormatException e)
        {
            // nop
        }
        return PbOptional.empty();
    }

    public static PbOptional<PbRevision> fromString(String str)
    {
        return fromString(PbOptional.of(str));
    }

    public static PbOptional<PbRevision> fromInt(PbOptional<Integer> value)
    {
        PbArguments.checkNotNull(value, "intValue");

        if (!value.isPresent())
        {
            return PbOptional.empty();
        }
        return fromInt(value.get().intValue());
    }

    public static PbOptional<PbRevision> fromInt(int value)
    {
        return PbOptional.of(valueOf(value));
    }

    private final int value;

    private PbRevision(int count)
    {
        value = count;
    }

    /**
     * Plain int addition: Integer.MAX_VALUE wraps to Integer.MIN_VALUE, and that revision then
     * compares as smaller.
     */
    public PbRevision next()
    {
        return new PbRevision(value + 1);
    }

    public int intValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PbRevision))
        {
            return false;
        }
        PbRevision other = (PbRevision) obj;
        if (value != other.value)
        {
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
    public int compareTo(PbRevision o)
    {
        // Signed comparison, so ordering is lost across wraparound.
        return PbIntegers.compare(value, o.value);
    }
}
