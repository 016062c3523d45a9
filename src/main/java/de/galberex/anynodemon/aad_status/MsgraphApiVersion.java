package de.galberex.anynodemon.aad_status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Version of the Microsoft Graph API that a directory uses; the strings are the version
 * segments of the Graph URL.
 */
public enum MsgraphApiVersion {

    /**
     * A constant name cannot contain a dot, so "v1.0" is the string form that toString and getName
     * return.
     */
    V_1_0("v1.0"),
    BETA("beta");

    private final String name;

    MsgraphApiVersion(String name) {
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
    public static PbOptional<MsgraphApiVersion> fromString(String value) {
        // Takes the URL segment form, e.g. "beta".
        return Enums.fromString(value, values());
    }

    public static PbOptional<MsgraphApiVersion> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
