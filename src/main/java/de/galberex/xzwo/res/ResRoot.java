/*
 * Declares the three resource roots, each pairing a prefixed text name with a numeric id, and
 * turns text back into a constant through PbIdEnums.
 */
package de.galberex.xzwo.res;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ResRoot implements PbIdEnum
{
    RES("RES_ROOT_RES", 0x0),
    STORAGE("RES_ROOT_STORAGE", 0x1),
    TRACE("RES_ROOT_TRACE", 0x2),
    ;

    private final String name;
    private final long id;

    private ResRoot(final String name, final long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // Returns the prefixed text, so STORAGE prints as RES_ROOT_STORAGE while name() still
        // yields STORAGE.
        return this.name;
    }

    public long id()
    {
        return this.id;
    }

    public static PbOptional<ResRoot> fromString(final String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ResRoot> fromString(final PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }
}
