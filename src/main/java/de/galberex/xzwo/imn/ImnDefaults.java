/*
 * Enumerates selectable default profiles, each carrying a prefixed string name and a numeric id.
 * The ids run from 0 to 10 in declaration order, toString returns the name, and both fromString
 * overloads, one taking a plain string and one taking an optional, map a name back to a constant
 * through PbIdEnums as a PbOptional.
 */
package de.galberex.xzwo.imn;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ImnDefaults implements PbIdEnum {
    STANDARD("IMN_DEFAULTS_STANDARD", 0),
    ETSI_TS_103_389("IMN_DEFAULTS_ETSI_TS_103_389", 1),
    MICROSOFT_LYNC("IMN_DEFAULTS_MICROSOFT_LYNC", 2),
    MICROSOFT_SKYPE_FOR_BUSINESS("IMN_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS", 3),
    MICROSOFT_TEAMS("IMN_DEFAULTS_MICROSOFT_TEAMS", 4),
    MICROSOFT_TEAMS_PROXY_SBC("IMN_DEFAULTS_MICROSOFT_TEAMS_PROXY_SBC", 5),
    MICROSOFT_TEAMS_SITE_SBC("IMN_DEFAULTS_MICROSOFT_TEAMS_SITE_SBC", 6),
    PROVIDER("IMN_DEFAULTS_PROVIDER", 7),
    UNIFY_OPENSCAPE_4000("IMN_DEFAULTS_UNIFY_OPENSCAPE_4000", 8),
    UNIFY_OPENSCAPE_VOICE("IMN_DEFAULTS_UNIFY_OPENSCAPE_VOICE", 9),
    WEBRTC("IMN_DEFAULTS_WEBRTC", 10),
    ;

    /**
     * Holds the prefixed form, such as IMN_DEFAULTS_STANDARD, which differs from Enum.name()
     * (STANDARD); this is the text that toString returns.
     */
    private final String name;
    private final long id;

    private ImnDefaults(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<ImnDefaults> fromString(final String name) {
        return PbIdEnums.fromString(name, values());
    }

    public static PbOptional<ImnDefaults> fromString(final PbOptional<String> name) {
        return PbIdEnums.fromString(name, values());
    }
}
