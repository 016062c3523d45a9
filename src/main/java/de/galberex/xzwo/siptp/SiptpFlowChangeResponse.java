/*
 * Lists four possible responses to a flow change, NONE through TERMINATE, with ids 0 to 3 and
 * prefixed text names. toString returns the text name, and both fromString overloads delegate to
 * PbIdEnums with all constants.
 */
package de.galberex.xzwo.siptp;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SiptpFlowChangeResponse implements PbIdEnum {

    NONE(
            "SIPTP_FLOW_CHANGE_RESPONSE_NONE",
            0L),
    UNACQUIRABLE(
            "SIPTP_FLOW_CHANGE_RESPONSE_UNACQUIRABLE",
            1L),
    TERMINATE_DESIRED(
            "SIPTP_FLOW_CHANGE_RESPONSE_TERMINATE_DESIRED",
            2L),
    TERMINATE(
            "SIPTP_FLOW_CHANGE_RESPONSE_TERMINATE",
            3L);

    private final String name;
    /**
     * Explicit ids follow declaration order from 0 to 3 and are kept separate from ordinal().
     */
    private final long id;

    private SiptpFlowChangeResponse(String name, long id) {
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

    public static PbOptional<SiptpFlowChangeResponse> fromString(
            String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SiptpFlowChangeResponse> fromString(
            PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

} /* SiptpFlowChangeResponse */
