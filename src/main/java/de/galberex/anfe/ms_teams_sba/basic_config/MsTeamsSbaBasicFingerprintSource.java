/*
 * Lists the three fingerprint sources, each of whose string name matches its constant name and is
 * returned by toString. The fromString overloads look a name up among values() through
 * Enums.fromString, returning a PbOptional.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum MsTeamsSbaBasicFingerprintSource
{

    MS_TEAMS_NODE("MS_TEAMS_NODE"), //
    CUSTOM("CUSTOM"), //
    NONE("NONE");

    private final String name;

    private MsTeamsSbaBasicFingerprintSource(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public static PbOptional<MsTeamsSbaBasicFingerprintSource> fromString(final String value)
    {
        return Enums.fromString(value, values());
    }

    public static PbOptional<MsTeamsSbaBasicFingerprintSource> fromString(final PbOptional<String> value)
    {
        return Enums.fromString(value, values());
    }

}
