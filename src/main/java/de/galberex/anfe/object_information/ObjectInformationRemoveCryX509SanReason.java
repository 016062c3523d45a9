package de.galberex.anfe.object_information;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Why the object information database asks to remove a subject alternative name. toString gives the name used in the database file; an unknown name is read as no reason.
 */
public enum ObjectInformationRemoveCryX509SanReason {
    /**
     * These strings are the names used in the database file, so renaming one changes which entries
     * map to which reason.
     */
    REPLACED("replaced"),
    OBSOLETE("obsolete"),
    INVALID("invalid")
    ;

    private final String name;

    private ObjectInformationRemoveCryX509SanReason(String name) {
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
     * The result is optional; a name that matches no constant gives no reason.
     */
    public static PbOptional<ObjectInformationRemoveCryX509SanReason> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ObjectInformationRemoveCryX509SanReason> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
