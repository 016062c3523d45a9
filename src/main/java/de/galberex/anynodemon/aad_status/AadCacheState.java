package de.galberex.anynodemon.aad_status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * State of the user cache of an Azure Active Directory directory, as the monitor reports it.
 */
public enum AadCacheState {

    NONE("none"),
    LOADING("loading"),
    READY("ready"),
    REFRESHING("refreshing"),
    ERROR("error");

    private final String name;

    AadCacheState(String name) {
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
    public static PbOptional<AadCacheState> fromString(String value) {
        // The string form is the lower-case name, e.g. "ready", which is what toString and getName
        // return.
        return Enums.fromString(value, values());
    }

    public static PbOptional<AadCacheState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
