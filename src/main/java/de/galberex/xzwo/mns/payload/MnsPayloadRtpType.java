/*
 * Enumerates three RTP payload kinds: audio, comfort noise and telephone events. Each constant has
 * a fixed text name, which toString returns, and a numeric id of 0, 1 or 2, which id() returns
 * through PbIdEnum. Both fromString overloads pass the input and all constants to PbIdEnums, so
 * adding a constant makes it available to lookups without further change.
 */
package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MnsPayloadRtpType implements PbIdEnum {
    AUDIO("MNS_PAYLOAD_RTP_TYPE_AUDIO", 0),
    COMFORT_NOISE("MNS_PAYLOAD_RTP_TYPE_COMFORT_NOISE", 1),
    TELEPHONE_EVENT("MNS_PAYLOAD_RTP_TYPE_TELEPHONE_EVENT", 2),
    ;
    
    private final String name;
    private final long id;
    
    MnsPayloadRtpType(final String name, final long id) {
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

    public static PbOptional<MnsPayloadRtpType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }
    
    public static PbOptional<MnsPayloadRtpType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
