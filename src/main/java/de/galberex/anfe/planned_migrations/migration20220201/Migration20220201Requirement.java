/*
 * Lists the three migration20220201 requirement states that are stored as strings in route
 * metadata. Each constant's string matches its name. toString returns that string, and both
 * fromString overloads look up a constant through Enums.fromString over values().
 */
package de.galberex.anfe.planned_migrations.migration20220201;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum Migration20220201Requirement
{
    IGNORE           ("IGNORE"),
    NEED_ADJUSTMENT  ("NEED_ADJUSTMENT"),
    DONE             ("DONE");

    private final String name;

    Migration20220201Requirement(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Also used by the configuration updater to test whether a route already carries a
     * requirement.
     */
    public static PbOptional<Migration20220201Requirement> fromString(final String string)
    {
        return Enums.fromString(string, Migration20220201Requirement.values());
    }

    public static PbOptional<Migration20220201Requirement> fromString(
            final PbOptional<String> optional)
    {
        return Enums.fromString(optional, Migration20220201Requirement.values());
    }
}
