/*
 * Lists the outcome codes an EvResult can carry, each tied to a prefixed text name that both
 * toString and getName return. Both fromString overloads pass the value and the full constant list
 * to Enums.fromString, which maps text back to a constant as a PbOptional.
 * EvResult.Builder.restore relies on this to read result codes back from a store.
 */
package de.galberex.xzwo.ev;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum EvResultCode {

    SUCCESS("EV_RESULT_CODE_SUCCESS"),
    TEMPLATE_INVALID("EV_RESULT_CODE_TEMPLATE_INVALID"),
    TEMPLATE_PARSER_ERROR("EV_RESULT_CODE_TEMPLATE_PARSER_ERROR"),
    URI_ERROR("EV_RESULT_CODE_URI_ERROR"),
    TRANSPORT_ERROR("EV_RESULT_CODE_TRANSPORT_ERROR"),
    AUTHENTICATION_REQUIRED("EV_RESULT_CODE_AUTHENTICATION_REQUIRED"),
    OAUTH_REQUIRED("EV_RESULT_CODE_OAUTH_REQUIRED"),
    OAUTH_FAILED("EV_RESULT_CODE_OAUTH_FAILED"),
    JSON_SCHEMA_INVALID("EV_RESULT_CODE_JSON_SCHEMA_INVALID"),
    JSON_NO_DATA("EV_RESULT_CODE_JSON_NO_DATA"),
    TIMEOUT("EV_RESULT_CODE_TIMEOUT"),
    PARAMETER_ERROR("EV_RESULT_CODE_PARAMETER_ERROR"),
    BACKEND_ERROR("EV_RESULT_CODE_BACKEND_ERROR"),
    FILTERED("EV_RESULT_CODE_FILTERED");

    private final String name;

    private EvResultCode(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<EvResultCode> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Takes the PbOptional returned by store lookups directly, which is how restore calls it.
     */
    public static PbOptional<EvResultCode> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
