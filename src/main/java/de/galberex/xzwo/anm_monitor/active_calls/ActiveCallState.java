/*
 * Lists the states an active call can be in, each tied to a lower-camel-case name that toString
 * and getName return, so FAILED prints as "failed". fromString hands the text, or an optional
 * text, together with every constant to Enums.fromString. It returns a PbOptional that callers
 * must check.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ActiveCallState {

    CONNECTING("connecting"),

    PROCEEDING("proceeding"),

    RINGING("ringing"),

    CONNECTED("connected"),

    DISCONNECTING("disconnecting"),

    DISCONNECTED("disconnected"),

    FAILED("failed"),

    REDIRECT("redirect");

    private final String name;

    private ActiveCallState(final String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<ActiveCallState> fromString(final String value) {
        return Enums.fromString(value, ActiveCallState.values());
    }

    public static PbOptional<ActiveCallState> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, ActiveCallState.values());
    }
}
