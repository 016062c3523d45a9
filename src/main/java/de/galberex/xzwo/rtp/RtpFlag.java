/*
 * Enumerates RTP handling flags whose ids are computed from a bit index through PbIdEnumSets.id,
 * so the flags are meant to be handled as sets. Text parsing goes through PbIdEnums over values(),
 * and normalize turns any iterable of flags into an immutable enum set.
 */
package de.galberex.xzwo.rtp;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RtpFlag implements PbIdEnum {

    AMBIGUOUS_SETUP                      ("RTP_FLAG_AMBIGUOUS_SETUP"                     , 0 ),
    MASTER_SSRC                          ("RTP_FLAG_MASTER_SSRC"                         , 1 ),
    RESET_SEC_ROC_RECEIVE_RECEIVE_KEYS   ("RTP_FLAG_RESET_SEC_ROC_RECEIVE_RECEIVE_KEYS"  , 2 ),
    RESET_SEC_ROC_RECEIVE_SEND_KEYS      ("RTP_FLAG_RESET_SEC_ROC_RECEIVE_SEND_KEYS"     , 3 ),
    RESET_SEC_ROC_SEND_RECEIVE_KEYS      ("RTP_FLAG_RESET_SEC_ROC_SEND_RECEIVE_KEYS"     , 4 ),
    RESET_SEC_ROC_SEND_SEND_KEYS         ("RTP_FLAG_RESET_SEC_ROC_SEND_SEND_KEYS"        , 5 ),
    DONT_SEND_RTCP                       ("RTP_FLAG_DONT_SEND_RTCP"                      , 6 ),
    ;


    private final String name;
    private final long   id  ;

    /**
     * The second argument is a bit index, 0 to 6 here, not the id itself; id() returns the value
     * PbIdEnumSets.id derives from it, unlike RtpDefaults, whose stored number is the id.
     */
    private RtpFlag(String name, int bit)
    {
        this.name = name;
        this.id   = PbIdEnumSets.id(bit);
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



    public static PbOptional<RtpFlag> fromString(String value)
    {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RtpFlag> fromString(PbOptional<String> value)
    {
        return PbIdEnums.fromString(value, values());
    }



    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so DONT_SEND_RTCP,
     * MASTER_SSRC, MASTER_SSRC yields MASTER_SSRC then DONT_SEND_RTCP; an empty iterable gives an
     * empty set.
     */
    public static ImmutableSet<RtpFlag> normalize(Iterable<RtpFlag> values)
    {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }

}
