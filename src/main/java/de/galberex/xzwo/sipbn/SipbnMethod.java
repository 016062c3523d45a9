/*
 * Lists the supported SIP request methods by their wire token. Unlike the id-based enums here, it
 * carries no id and does its own lookup by scanning all constants.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum SipbnMethod {

    ACK("ACK"),
    BYE("BYE"),
    CANCEL("CANCEL"),
    INFO("INFO"),
    INVITE("INVITE"),
    MESSAGE("MESSAGE"),
    NOTIFY("NOTIFY"),
    OPTIONS("OPTIONS"),
    PRACK("PRACK"),
    PUBLISH("PUBLISH"),
    REGISTER("REGISTER"),
    REFER("REFER"),
    SUBSCRIBE("SUBSCRIBE"),
    UPDATE("UPDATE");

    private final String name;

    private SipbnMethod(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Linear, case-sensitive scan against toString: "INVITE" matches INVITE, but "invite" or an
     * unknown token yields empty; a null string is rejected.
     */
    public static PbOptional<SipbnMethod> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        for (SipbnMethod enumValue : values()) {
            if (enumValue.toString().equals(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * An absent input stays absent without being looked up; a present one goes through the string
     * overload.
     */
    public static PbOptional<SipbnMethod> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}
