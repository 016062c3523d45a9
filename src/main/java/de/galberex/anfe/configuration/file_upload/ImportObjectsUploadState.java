/*
 * Lists the phases an object-import upload can be in, each with the string used as its external
 * name.
 */
package de.galberex.anfe.configuration.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ImportObjectsUploadState
{
    IDLE("IDLE"),
    UPLOADING("UPLOADING"),
    UPDATING("UPDATING"),
    /**
     * The external name is "UPLOAD_FINISHED", which differs from the constant's name.
     */
    UPLOAD_COMPLETED("UPLOAD_FINISHED"),
    ERROR("ERROR");

    private final String name;

    private ImportObjectsUploadState(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Both overloads hand the lookup to Enums.fromString over values() and return its optional
     * result.
     */
    public static PbOptional<ImportObjectsUploadState> fromString(final String value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ImportObjectsUploadState> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
