/*
 * Immutable int from 0 to 999 used as a version insert. valueOf serves 0 to 254 from a prebuilt
 * cache and constructs a new instance otherwise, and the constructor throws
 * IllegalArgumentException for anything outside 0 to 999. fromInt returns an empty PbOptional
 * instead of throwing, and equality, hashing and ordering all use the plain int.
 */
package de.galberex.pb;

public final class PbModuleVersionInsert implements Comparable<PbModuleVersionInsert>
{
    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final PbModuleVersionInsert[] CACHE;

    static
    {
        // 0xff is 255 slots, covering 0 to 254; 255 and above get a fresh object on each call, so
        // compare instances with equals, never with ==.
        CACHE = new PbModuleVersionInsert[0xff];

        for(int i = 0; i < CACHE.length; i++)
        {
            CACHE[i] = new PbModuleVersionInsert(i);
        }
    }

    public static PbModuleVersionInsert valueOf(int insert)
    {
        if(0 <= insert && insert < CACHE.length)
        {
            return CACHE[insert];
        }

        // Outside 0 to 999 the constructor throws IllegalArgumentException.
        return new PbModuleVersionInsert(insert);
    }

    public static PbOptional<PbModuleVersionInsert> fromInt(PbOptional<Integer> intValue)
    {
        PbArguments.checkNotNull(intValue, "intValue");

        if(!intValue.isPresent())
        {
            return PbOptional.empty();
        }

        return fromInt(intValue.get().intValue());
    }

    /**
     * Same range check as the constructor, but a failure yields an empty result instead of an
     * exception.
     */
    public static PbOptional<PbModuleVersionInsert> fromInt(int intValue)
    {
        if(!isOk(intValue))
        {
            return PbOptional.empty();
        }

        return PbOptional.of(valueOf(intValue));
    }

    public static boolean isOk(int insert)
    {
        return 0 <= insert && insert <= 999;
    }

    private final int value;

    private PbModuleVersionInsert(int insert)
    {
        if(!isOk(insert))
        {
            throw new IllegalArgumentException("Invalid insert: " + insert);
        }
        this.value = insert;
    }

    public boolean isZero()
    {
        return this.value == 0;
    }

    public int intValue()
    {
        return this.value;
    }

    @Override
    public int hashCode()
    {
        // The value itself is the hash, consistent with equals comparing the value.
        return this.value;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof PbModuleVersionInsert))
        {
            return false;
        }
        PbModuleVersionInsert other = (PbModuleVersionInsert)obj;
        if(this.value != other.value)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(PbModuleVersionInsert o)
    {
        return PbIntegers.compare(this.value, o.value);
    }
}
