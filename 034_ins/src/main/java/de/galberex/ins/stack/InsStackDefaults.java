/*
 * Lists the default configurations a stack can be initialised with, pairing each constant with the
 * name returned by toString and an id passed as given rather than built from a bit position. Both
 * fromString overloads look a name up among all constants through PbIdEnums.
 */
package de.galberex.ins.stack;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Stack defaults to use on initialisation.
 */
public enum InsStackDefaults implements PbIdEnum
{
    STANDARD("INS_STACK_DEFAULTS_STANDARD", 0),
    DTLS_SRTP("INS_STACK_DEFAULTS_DTLS_SRTP", 1),
    ;

    InsStackDefaults(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {return name;}
    private final String name;

    public long id() {return id;}
    private final long id;

    public static PbOptional<InsStackDefaults> fromString(String value)
    {
        return PbIdEnums.fromString(value, InsStackDefaults.values());
    }
    public static PbOptional<InsStackDefaults> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, InsStackDefaults.values());
    }
}
