/*
 * Lists the states a call in an active session can be in. Each state carries a lower-camel-case
 * string that toString and getName return instead of the constant name. The fromString overloads
 * turn such a string, plain or optional, back into a PbOptional constant through Enums.fromString.
 */
package de.galberex.anynodemon.activecalls;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ActiveSessionsCallState {

    CONNECTING("connecting"),

    PROCEEDING("proceeding"),

    RINGING("ringing"),

    CONNECTED("connected"),

    DISCONNECTING("disconnecting"),

    DISCONNECTED("disconnected"),

    FAILED("failed"),

    REDIRECT("redirect");

    private final String name;

    private ActiveSessionsCallState(final String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<ActiveSessionsCallState> fromString(final String value) {
        return Enums.fromString(value, ActiveSessionsCallState.values());
    }

    public static PbOptional<ActiveSessionsCallState> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, ActiveSessionsCallState.values());
    }
}
