/*
 * Enumerates selectable default profiles, each pairing a fixed external name, returned by
 * toString, with a numeric id. Both fromString overloads resolve a name back to a constant by
 * passing the full values() array to PbIdEnums.
 */
package de.galberex.xzwo.imn;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImnDefaults implements PbIdEnum {
    /**
     * Ids here are plain consecutive numbers from 0 to 9, not bit indexes as in the flag enums, so
     * a profile is one single choice rather than a member of a combinable set.
     */
    STANDARD("IMN_DEFAULTS_STANDARD", 0L),
    ETSI_TS_103_389("IMN_DEFAULTS_ETSI_TS_103_389", 1L),
    MICROSOFT_LYNC("IMN_DEFAULTS_MICROSOFT_LYNC", 2L),
    MICROSOFT_SKYPE_FOR_BUSINESS("IMN_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS", 3L),
    MICROSOFT_TEAMS("IMN_DEFAULTS_MICROSOFT_TEAMS", 4L),
    MICROSOFT_TEAMS_PROXY_SBC("IMN_DEFAULTS_MICROSOFT_TEAMS_PROXY_SBC", 5L),
    MICROSOFT_TEAMS_SITE_SBC("IMN_DEFAULTS_MICROSOFT_TEAMS_SITE_SBC", 6L),
    PROVIDER("IMN_DEFAULTS_PROVIDER", 7L),
    UNIFY_OPENSCAPE_4000("IMN_DEFAULTS_UNIFY_OPENSCAPE_4000", 8L),
    UNIFY_OPENSCAPE_VOICE("IMN_DEFAULTS_UNIFY_OPENSCAPE_VOICE", 9L);

    private final String name;
    private final long id;

    ImnDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<ImnDefaults> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ImnDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
