/*
 * Lists the states an upload can report, each with a text name that toString returns and
 * fromString looks up through Enums over all constants.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ResourceExplorerFileUploadState {

    IDLE("idle"),
    UPLOADING("uploading"),
    ERROR("error"),
    FINISHED("finished"),
    ASK_FOR_UNZIPPING("askForUnzipping"),
    UNZIPPING("unzipping"),
    ASK_FOR_DELETION("askForDeletion");

    private final String name;

    ResourceExplorerFileUploadState(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<ResourceExplorerFileUploadState> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Overload for an optional input; both forms delegate to Enums.fromString with every constant.
     */
    public static PbOptional<ResourceExplorerFileUploadState> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
