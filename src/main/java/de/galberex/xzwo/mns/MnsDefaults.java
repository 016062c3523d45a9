/*
 * Enumerates sixteen named default profiles, each pairing a fixed external name, returned by
 * toString, with a numeric id from 0 to 15 returned by id() for PbIdEnum. Both fromString
 * overloads hand the text and every constant to PbIdEnums.fromString, which yields a PbOptional of
 * the result.
 */
package de.galberex.xzwo.mns;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MnsDefaults implements PbIdEnum {
    STANDARD("MNS_DEFAULTS_STANDARD", 0),
    STANDARD_SECURE("MNS_DEFAULTS_STANDARD_SECURE", 1),
    ETSI_TS_103_389("MNS_DEFAULTS_ETSI_TS_103_389", 2),
    MICROSOFT_LYNC("MNS_DEFAULTS_MICROSOFT_LYNC", 3),
    MICROSOFT_LYNC_SECURE("MNS_DEFAULTS_MICROSOFT_LYNC_SECURE", 4),
    MICROSOFT_SKYPE_FOR_BUSINESS("MNS_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS", 5),
    MICROSOFT_SKYPE_FOR_BUSINESS_SECURE("MNS_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS_SECURE", 6),
    MICROSOFT_TEAMS("MNS_DEFAULTS_MICROSOFT_TEAMS", 7),
    MICROSOFT_TEAMS_PROXY_SBC("MNS_DEFAULTS_MICROSOFT_TEAMS_PROXY_SBC", 8),
    MICROSOFT_TEAMS_SITE_SBC("MNS_DEFAULTS_MICROSOFT_TEAMS_SITE_SBC", 9),
    GALBEREX_XCAPI("MNS_DEFAULTS_GALBEREX_XCAPI", 10),
    UNIFY_HIPATH_3000("MNS_DEFAULTS_UNIFY_HIPATH_3000", 11),
    UNIFY_OPENSCAPE_4000("MNS_DEFAULTS_UNIFY_OPENSCAPE_4000", 12),
    UNIFY_OPENSCAPE_VOICE("MNS_DEFAULTS_UNIFY_OPENSCAPE_VOICE", 13),
    PROVIDER("MNS_DEFAULTS_PROVIDER", 14),
    ZOOM_PHONE("MNS_DEFAULTS_ZOOM_PHONE", 15);

    /**
     * External name such as MNS_DEFAULTS_STANDARD, kept apart from the Java constant name, so
     * renaming a constant leaves toString unchanged.
     */
    private final String name;
    /**
     * Ids are given explicitly rather than taken from ordinal(), so reordering the constants does
     * not change them.
     */
    private final long id;

    private MnsDefaults(String name, long id) {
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

    public static PbOptional<MnsDefaults> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MnsDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
