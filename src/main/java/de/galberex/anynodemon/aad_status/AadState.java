package de.galberex.anynodemon.aad_status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Connection state of an Azure Active Directory (Microsoft Graph) directory, as the monitor reports it;
 * the ERROR_* constants refine the generic ERROR.
 */
public enum AadState {

    IDLE("idle"),
    CONNECTING("connecting"),
    CONNECTED("connected"),
    /**
     * The string forms are camel case, e.g. "errorServerDown", and differ from the constant names.
     */
    ERROR_CONFIGURATION("errorConfiguration"),
    ERROR_AUTHENTICATION("errorAuthentication"),
    ERROR_SERVER_DOWN("errorServerDown"),
    ERROR("error");

    private final String name;

    AadState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Delegates to Enums over values(); callers receive an Optional and must handle absence.
     */
    public static PbOptional<AadState> fromString(String value) {
        // The string form is the camel-case name that toString returns.
        return Enums.fromString(value, values());
    }

    public static PbOptional<AadState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
