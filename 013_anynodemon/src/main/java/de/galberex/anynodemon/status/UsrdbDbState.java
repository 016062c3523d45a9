package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.base.Optional;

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

    public static Optional<UsrdbDbState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static Optional<UsrdbDbState> fromString(Optional<String> value) {
        return Enums.fromString(value, values());
    }
}
