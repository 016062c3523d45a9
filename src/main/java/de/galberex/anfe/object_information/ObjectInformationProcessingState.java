package de.galberex.anfe.object_information;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Whether the certificate update service applies object information to an object: ACTIVE applies
 * information of the recorded version or newer, TEMPORARILY_INACTIVE only newer information, and
 * INACTIVE none. toString gives the stored name.
 */
public enum ObjectInformationProcessingState {
    /**
     * These strings are the stored names that toString gives, so renaming one changes how a stored
     * state is written and read.
     */
    ACTIVE("active"),
    TEMPORARILY_INACTIVE("temporarilyInactive"),
    INACTIVE("inactive")
    ;

    private final String name;

    private ObjectInformationProcessingState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * The result is optional; a name that matches no constant gives no state.
     */
    public static PbOptional<ObjectInformationProcessingState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ObjectInformationProcessingState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
