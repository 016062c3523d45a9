package de.galberex.anfe.object_information;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Why the object information database asks to remove a certificate. toString gives the name used in the database file; an unknown name is read as no reason.
 */
public enum ObjectInformationRemoveCryX509CertificateReason {
    /**
     * These strings are the names used in the database file, so renaming one changes which file
     * entries map to which reason.
     */
    EXPIRED("expired"),
    REVOKED("revoked"),
    DISTRUSTED("distrusted"),
    REPLACED("replaced"),
    OBSOLETE("obsolete")
    ;

    private final String name;

    private ObjectInformationRemoveCryX509CertificateReason(String name) {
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
    public static PbOptional<ObjectInformationRemoveCryX509CertificateReason> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<ObjectInformationRemoveCryX509CertificateReason> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
