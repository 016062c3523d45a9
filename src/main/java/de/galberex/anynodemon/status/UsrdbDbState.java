/*
 * Maps each database state to its external string, which getName and toString return. The
 * fromString overloads look up among the three constants.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * toString returns the lower-case external name, so the string form does not match name().
 */
public enum UsrdbDbState {
    OPENING("opening"),
    OPEN("open"),
    ERROR("error")
    ;

    private final String name;

    private UsrdbDbState(String name) {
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
     * Only exact matches against the external strings are meant to resolve.
     */
    public static PbOptional<UsrdbDbState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<UsrdbDbState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
