/*
 * Immutable version with a major number, a major insert, a minor number and a minor insert,
 * written as major[#insert].minor[#insert] with zero inserts left out. fromString parses that text
 * and reports malformed input as an empty PbOptional, while newInstance and the constructor
 * validate their values and throw. The constructor also derives a compatibility number, major *
 * 1000 + majorInsert, which isCompatibleTo compares. equals, hashCode and compareTo use all four
 * parts instead.
 */
package de.galberex.pb;

public final class PbModuleVersion implements Comparable<PbModuleVersion>
{
    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final PbModuleVersion DEFAULT_INSTANCE = new PbModuleVersion(
                                                                                PbIntUnsigned.valueOf(0),
                                                                                PbModuleVersionInsert.valueOf(0),
                                                                                PbIntUnsigned.valueOf(0),
                                                                                PbModuleVersionInsert.valueOf(0));

    /**
     * Version 0.0: every part is zero, so compatibility is 0 and toString gives 0.0.
     */
    public static PbModuleVersion getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static PbModuleVersion newInstance(int major,
                                              int minor)
    {
        // Both inserts are 0, so newInstance(2, 5) is the version 2.5.
        return newInstance(major, 0, minor, 0);
    }

    public static PbModuleVersion newInstance(int major,
                                              int majorInsert,
                                              int minor,
                                              int minorInsert)
    {
        // An insert outside 0 to 999 makes PbModuleVersionInsert.valueOf throw
        // IllegalArgumentException here instead of returning empty.
        return newInstance(PbIntUnsigned.valueOf(major),
                           PbModuleVersionInsert.valueOf(majorInsert),
                           PbIntUnsigned.valueOf(minor),
                           PbModuleVersionInsert.valueOf(minorInsert));
    }

    public static PbModuleVersion newInstance(PbIntUnsigned major,
                                              PbModuleVersionInsert majorInsert,
                                              PbIntUnsigned minor,
                                              PbModuleVersionInsert minorInsert)
    {
        return new PbModuleVersion(major, majorInsert, minor, minorInsert);
    }

    public static PbOptional<PbModuleVersion> fromString(PbOptional<String> str)
    {
        PbArguments.checkNotNull(str, "str");

        if(!str.isPresent())
        {
            return PbOptional.empty();
        }

        return fromString(str.get());
    }

    /**
     * Accepts exactly two dot-separated parts, each a number optionally followed by # and an
     * insert; 3#12.7 gives major 3, majorInsert 12, minor 7 and minorInsert 0. Malformed text
     * returns empty rather than throwing.
     */
    public static PbOptional<PbModuleVersion> fromString(String str)
    {
        PbArguments.checkNotNull(str, "str");

        // split takes a regex, hence the escaped dot; trailing empty strings are dropped, so 1.
        // gives one part and 1.2.3 gives three, and both are rejected.
        String[] parts = str.split("\\.");

        if(parts.length != 2)
        {
            return PbOptional.empty();
        }

        String[] majorParts = parts[0].split("#");

        // A part of just # splits to an empty array, and 1#2#3 gives three pieces; both are
        // rejected. A trailing # as in 3# leaves one piece, so it reads as insert 0.
        if(majorParts.length == 0 || majorParts.length > 2)
        {
            return PbOptional.empty();
        }

        PbOptional<PbIntegers.ParseResult> majorParseResult = PbIntegers.parse(majorParts[0]);

        if(!majorParseResult.isPresent())
        {
            return PbOptional.empty();
        }

        // The parsed characters must cover the whole piece, so text with anything after the digits
        // is rejected.
        if(majorParseResult.get().getCharsRead() != majorParts[0].length())
        {
            return PbOptional.empty();
        }

        // Checked here so that the valueOf call below is never reached with a value PbIntUnsigned
        // rejects.
        if(!PbIntUnsigned.isOk(majorParseResult.get().intValue()))
        {
            return PbOptional.empty();
        }

        PbIntUnsigned major = PbIntUnsigned.valueOf(majorParseResult.get().intValue());
        PbModuleVersionInsert majorInsert = PbModuleVersionInsert.valueOf(0);

        if(majorParts.length == 2)
        {
            PbOptional<PbIntegers.ParseResult> majorInsertParseResult =
                PbIntegers.parse(majorParts[1]);

            if(!majorInsertParseResult.isPresent())
            {
                return PbOptional.empty();
            }

            if(majorInsertParseResult.get().getCharsRead() != majorParts[1].length())
            {
                return PbOptional.empty();
            }

            // Inserts must lie in 0 to 999, so 1#1000.0 returns empty.
            if(!PbModuleVersionInsert.isOk(majorInsertParseResult.get().intValue()))
            {
                return PbOptional.empty();
            }

            majorInsert = PbModuleVersionInsert.valueOf(majorInsertParseResult.get().intValue());
        }

        // The minor side follows the same rules as the major side above.
        String[] minorParts = parts[1].split("#");

        if(minorParts.length == 0 || minorParts.length > 2)
        {
            return PbOptional.empty();
        }

        PbOptional<PbIntegers.ParseResult> minorParseResult = PbIntegers.parse(minorParts[0]);

        if(!minorParseResult.isPresent())
        {
            return PbOptional.empty();
        }

        if(minorParseResult.get().getCharsRead() != minorParts[0].length())
        {
            return PbOptional.empty();
        }

        if(!PbIntUnsigned.isOk(minorParseResult.get().intValue()))
        {
            return PbOptional.empty();
        }

        PbIntUnsigned minor = PbIntUnsigned.valueOf(minorParseResult.get().intValue());
        PbModuleVersionInsert minorInsert = PbModuleVersionInsert.valueOf(0);

        if(minorParts.length == 2)
        {
            PbOptional<PbIntegers.ParseResult> minorInsertParseResult =
                PbIntegers.parse(minorParts[1]);

            if(!minorInsertParseResult.isPresent())
            {
                return PbOptional.empty();
            }

            if(minorInsertParseResult.get().getCharsRead() != minorParts[1].length())
            {
                return PbOptional.empty();
            }

            if(!PbModuleVersionInsert.isOk(minorInsertParseResult.get().intValue()))
            {
                return PbOptional.empty();
            }

            minorInsert = PbModuleVersionInsert.valueOf(minorInsertParseResult.get().intValue());
        }

        // The constructor still runs its checks on major * 1000 + majorInsert for this value.
        return PbOptional.of(newInstance(major, majorInsert, minor, minorInsert));
    }

    private final PbIntUnsigned major;
    private final PbModuleVersionInsert majorInsert;
    private final PbIntUnsigned minor;
    private final PbModuleVersionInsert minorInsert;
    /**
     * Derived in the constructor and left out of equals, hashCode and compareTo, since it follows
     * from major and majorInsert.
     */
    private final PbIntUnsigned compatibility;

    private PbModuleVersion(PbIntUnsigned major,
                            PbModuleVersionInsert majorInsert,
                            PbIntUnsigned minor,
                            PbModuleVersionInsert minorInsert)
    {
        PbArguments.checkNotNull(major, "major");
        PbArguments.checkNotNull(majorInsert, "majorInsert");
        PbArguments.checkNotNull(minor, "minor");
        PbArguments.checkNotNull(minorInsert, "minorInsert");

        // Both steps of major * 1000 + majorInsert are checked with PbIntegers before the same
        // expression computes compatibility below.
        PbIntegers.checkMulOk(major.intValue(), "major.intValue()", 1000, "1000");
        PbIntegers.checkAddOk(major.intValue() * 1000, "major.intValue() * 1000",
                              majorInsert.intValue(), "majorInsert.intValue()");

        this.major = major;
        this.majorInsert = majorInsert;
        this.minor = minor;
        this.minorInsert = minorInsert;

        // Because an insert is at most 999, each pair of major and majorInsert maps to its own
        // number: 2#999 gives 2999 and 3 gives 3000.
        this.compatibility = PbIntUnsigned
            .valueOf(this.major.intValue() * 1000 + this.majorInsert.intValue());
    }

    public PbIntUnsigned getMajor()
    {
        return this.major;
    }

    public PbModuleVersionInsert getMajorInsert()
    {
        return this.majorInsert;
    }

    public PbIntUnsigned getMinor()
    {
        return this.minor;
    }

    public PbModuleVersionInsert getMinorInsert()
    {
        return this.minorInsert;
    }

    public PbIntUnsigned getCompatibility()
    {
        return this.compatibility;
    }

    /**
     * True when major and majorInsert match, whatever the minor parts: 2#5.1 and 2#5.9 are
     * compatible, while 2.1 and 2#1.1 are not. A null other throws NullPointerException.
     */
    public boolean isCompatibleTo(PbModuleVersion other)
    {
        return this.compatibility.equals(other.compatibility);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.major.hashCode();
        result = prime * result + this.majorInsert.hashCode();
        result = prime * result + this.minor.hashCode();
        result = prime * result + this.minorInsert.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }

        if(!(obj instanceof PbModuleVersion))
        {
            return false;
        }

        PbModuleVersion other = (PbModuleVersion)obj;

        if(!this.major.equals(other.major))
        {
            return false;
        }

        if(!this.majorInsert.equals(other.majorInsert))
        {
            return false;
        }

        if(!this.minor.equals(other.minor))
        {
            return false;
        }

        if(!this.minorInsert.equals(other.minorInsert))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Zero inserts are left out, so major 3, majorInsert 0 and minor 1 print as 3.1, which
        // fromString reads back to an equal value.
        StringBuilder sb = new StringBuilder();

        sb.append(this.major.intValue());
        if(this.majorInsert.intValue() != 0)
        {
            sb.append('#');
            sb.append(this.majorInsert.intValue());
        }

        sb.append('.');

        sb.append(this.minor.intValue());
        if(this.minorInsert.intValue() != 0)
        {
            sb.append('#');
            sb.append(this.minorInsert.intValue());
        }

        return sb.toString();
    }

    @Override
    public int compareTo(PbModuleVersion o)
    {
        int result;

        // Parts compare in the order major, majorInsert, minor, minorInsert, so 2#1.0 sorts after
        // 2.9 because the major insert is compared before the minor number.
        result = this.major.compareTo(o.major);
        if(result != 0)
        {
            return result;
        }

        result = this.majorInsert.compareTo(o.majorInsert);
        if(result != 0)
        {
            return result;
        }

        result = this.minor.compareTo(o.minor);
        if(result != 0)
        {
            return result;
        }

        return this.minorInsert.compareTo(o.minorInsert);
    }
}
