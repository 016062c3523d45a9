/*
 * Three ways a SIP header can be handled, each with a fixed text name and a numeric id that string
 * lookups go through PbIdEnums to match.
 */
package de.galberex.xzwo.telfw;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelfwSipHeaderMode
    implements PbIdEnum {
    /**
     * The string and id passed here are what toString and id() return; the ids run 0, 1 and 2 in
     * declaration order.
     */
    FORWARD("TELFW_SIP_HEADER_MODE_FORWARD", 0),
    FORWARD_PREFIX_MATCH("TELFW_SIP_HEADER_MODE_FORWARD_PREFIX_MATCH", 1),
    SET("TELFW_SIP_HEADER_MODE_SET", 2);

    private final String name;
    private final long id;

    private TelfwSipHeaderMode(String name, long id) {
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

    /**
     * Lookup is delegated to PbIdEnums over all constants, and the result is a PbOptional, so
     * callers must handle a value with no match.
     */
    public static PbOptional<TelfwSipHeaderMode> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelfwSipHeaderMode> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
