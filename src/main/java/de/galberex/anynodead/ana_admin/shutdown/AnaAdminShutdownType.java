/*
 * Defines two shutdown kinds, each pairing a string name with a numeric id for the PbIdEnum
 * interface. Name lookups are handed to PbIdEnums together with the full constant set.
 */
package de.galberex.anynodead.ana_admin.shutdown;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnaAdminShutdownType implements PbIdEnum
{
    HALT("ANA_ADMIN_SHUTDOWN_TYPE_HALT", 0L),
    REBOOT("ANA_ADMIN_SHUTDOWN_TYPE_REBOOT", 1L),
    ;

    private final String name;
    private final long id;

    AnaAdminShutdownType(String name, long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // Returns the stored prefixed name rather than the constant identifier.
        return this.name;
    }

    @Override
    public long id()
    {
        return this.id;
    }

    public static PbOptional<AnaAdminShutdownType> fromString(String name)
    {
        return PbIdEnums.fromString(name, values());
    }

    /**
     * Overload for an optional name; it also passes every constant to PbIdEnums.
     */
    public static PbOptional<AnaAdminShutdownType> fromString(PbOptional<String> name)
    {
        return PbIdEnums.fromString(name, values());
    }
}
