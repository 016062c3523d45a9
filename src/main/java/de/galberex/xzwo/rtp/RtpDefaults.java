/*
 * Enumerates selectable sets of RTP default behaviour, each with a prefixed display string and a
 * fixed numeric id exposed through PbIdEnum; parsing text back to a constant is delegated to
 * PbIdEnums over values().
 */
package de.galberex.xzwo.rtp;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RtpDefaults implements PbIdEnum
{
    STANDARD                        ("RTP_DEFAULTS_STANDARD",       0 ),
    ETSI_TS_103_389                 ("RTP_DEFAULTS_ETSI_TS_103_389",1 ),
    MICROSOFT_LYNC                  ("RTP_DEFAULTS_MICROSOFT_LYNC", 2),
    MICROSOFT_SKYPE_FOR_BUSINESS    ("RTP_DEFAULTS_MICROSOFT_SKYPE_FOR_BUSINESS", 3),
    ;

    /**
     * Prefixed text such as RTP_DEFAULTS_STANDARD, which toString returns instead of the
     * constant's name() such as STANDARD.
     */
    private final String name;
    private final long   id  ;

    private RtpDefaults(String name, long id)
    {
        this.name = name;
        this.id   = id  ;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public long id()
    {
        return id;
    }

    public static PbOptional<RtpDefaults> fromString(String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RtpDefaults> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }


}
