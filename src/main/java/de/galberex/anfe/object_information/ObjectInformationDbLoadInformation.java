/*
 * Lists the ways loading an object information database file can end, each constant carrying a
 * fixed name string that toString and getName both return, plus two lookups that hand a plain or
 * optional string to Enums.fromString.
 */
package de.galberex.anfe.object_information;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * How loading an object information database file ended. toString gives the stored name.
 */
public enum ObjectInformationDbLoadInformation {
    NOT_LOADED("notLoaded"),
    FILE_LOADED("fileLoaded"),
    FILE_NOT_FOUND("fileNotFound"),
    FILE_TOO_LARGE("fileTooLarge"),
    INVALID_FILE_FORMAT("invalidFileFormat"),
    INVALID_FILE_SIGNATURE("invalidFileSignature"),
    BUILD_TIME_TOO_NEW("buildTimeTooNew"),
    SUS_EXPIRED("susExpired")
    ;

    /**
     * Set once per constant by the constructor, so toString and getName always return the same
     * string for a given constant.
     */
    private final String name;

    private ObjectInformationDbLoadInformation(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<ObjectInformationDbLoadInformation> fromString(String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Overload for an input that is already optional, so callers need not unwrap it before the
     * lookup.
     */
    public static PbOptional<ObjectInformationDbLoadInformation> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
