/*
 * Names fifteen preset configurations, each with a fixed text name and a numeric id from 0 to 14
 * in declaration order. toString returns the text name. fromString maps a name back to a constant
 * through PbIdEnums and accepts either a plain string or an optional one.
 */
package de.galberex.xzwo.siptp;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Where a preset has a _SECURE variant, that variant directly follows its plain counterpart and
 * takes the next id.
 */
public enum SiptpDefaults implements PbIdEnum {

    STANDARD(
            "SIPTP_DEFAULTS_STANDARD",
            0L),
    STANDARD_SECURE(
            "SIPTP_DEFAULTS_STANDARD_SECURE",
            1L),
    AVAYA_ACM(
            "SIPTP_DEFAULTS_AVAYA_ACM",
            2L),
    AVAYA_ACM_SECURE(
            "SIPTP_DEFAULTS_AVAYA_ACM_SECURE",
            3L),
    CISCO_WEBEX(
            "SIPTP_DEFAULTS_CISCO_WEBEX",
            4L),
    ETSI_TS_103_389(
            "SIPTP_DEFAULTS_ETSI_TS_103_389",
            5L),
    INNOVAPHONE(
            "SIPTP_DEFAULTS_INNOVAPHONE",
            6L),
    INNOVAPHONE_SECURE(
            "SIPTP_DEFAULTS_INNOVAPHONE_SECURE",
            7L),
    MICROSOFT_LYNC(
            "SIPTP_DEFAULTS_MICROSOFT_LYNC",
            8L),
    MICROSOFT_LYNC_SECURE(
            "SIPTP_DEFAULTS_MICROSOFT_LYNC_SECURE",
            9L),
    MICROSOFT_SKYPE_FOR_BUSINESS(
            "SIPTP_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS",
            10L),
    MICROSOFT_SKYPE_FOR_BUSINESS_SECURE(
            "SIPTP_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS_SECURE",
            11L),
    MICROSOFT_TEAMS(
            "SIPTP_DEFAULTS_MICROSOFT_TEAMS",
            12L),
    PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6_TLS(
            "SIPTP_DEFAULTS_PLUSNET_IPFONIE_EXTENDED_CONNECT_1_6_TLS",
            13L),
    UDP_ONLY(
            "SIPTP_DEFAULTS_UDP_ONLY",
            14L);

    /**
     * Text name returned by toString, kept apart from the constant's Java name.
     */
    private final String name;
    /**
     * Kept separate from ordinal(): it matches the ordinal now, but inserting a constant mid-list
     * would shift ordinals while these explicit ids stay as written.
     */
    private final long id;

    private SiptpDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SiptpDefaults> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SiptpDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

} /* SiptpDefaults */
