/*
 * Lists the states of a backend data upload; each state carries the string that toString returns
 * and that both fromString overloads are given.
 */
package de.galberex.anfe.backend_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum BackendDataUploadState {

    IDLE("IDLE"),

    UPLOADING("UPLOADING"),

    /**
     * Its string form is UPLOAD_FINISHED rather than the constant's name, so toString returns
     * UPLOAD_FINISHED.
     */
    UPLOAD_COMPLETED("UPLOAD_FINISHED"),

    ERROR("ERROR");

    private final String name;

    BackendDataUploadState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<BackendDataUploadState> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    /**
     * Accepts an optional string so that a value read from a store can be passed straight in.
     */
    public static PbOptional<BackendDataUploadState> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
