/*
 * Defines three node kinds (SIP, UCMA, WEBRTC). Each pairs the name that toString returns with a
 * numeric id. Both fromString overloads turn text back into a constant by passing every constant
 * from values() to the shared PbIdEnums lookup.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NodeType implements PbIdEnum {
    /**
     * Ids run 0 to 2, one per constant.
     */
    SIP("SIP", 0), UCMA("UCMA", 1), WEBRTC("WEBRTC", 2);

    private final String name;
    private final long id;

    private NodeType(final String name, final long id) {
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

    public static PbOptional<NodeType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<NodeType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
