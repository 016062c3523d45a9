/*
 * Months of the year, each carrying a display name for toString and an id from 1 to 12; both
 * fromString overloads look a month up through PbIdEnums over all twelve values.
 */
package de.galberex.pb;

public enum PbMonth implements PbIdEnum
{
    // DisableCheckTableTests:begin
    JANUARY("January", 1),
    FEBRUARY("February", 2),
    MARCH("March", 3),
    APRIL("April", 4),
    MAY("May", 5),
    JUNE("June", 6),
    JULY("July", 7),
    AUGUST("August", 8),
    SEPTEMBER("September", 9),
    OCTOBER("October", 10),
    NOVEMBER("November", 11),
    DECEMBER("December", 12),
    // DisableCheckTableTests:end
    ;

    /**
     * This field does not affect Enum.name(), which still returns the constant, such as JANUARY;
     * toString returns this text.
     */
    private final String name;

    private final long id;

    private PbMonth(String name, long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    @Override
    public long id()
    {
        return this.id;
    }

    public static PbOptional<PbMonth> fromString(String value)
    {
        return PbIdEnums.fromString(value, PbMonth.values());
    }

    public static PbOptional<PbMonth> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, PbMonth.values());
    }
}
