package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The steps of a configuration backup upload, in the order the upload passes them; ERROR ends it
 * early. The text of each constant is its stored form.
 */
public enum ConfigurationBackupUploadState
{
    /**
     * IDLE is the fallback ConfigurationBackupUploadStatus.restore uses for a missing or unknown
     * stored state.
     */
    IDLE("IDLE"),
    UPLOADING("UPLOADING"),
    UNPACKING_DATA("UNPACKING_DATA"),
    WAITING_FOR_PASSWORD("WAITING_FOR_PASSWORD"),
    PREPARING_UPDATE("PREPARING_UPDATE"),
    UPDATING("UPDATING"),
    UPLOAD_COMPLETED("UPLOAD_COMPLETED"),
    ERROR("ERROR");

    private final String name;

    /**
     * Each stored text equals the constant's own name, so toString and name() agree.
     */
    private ConfigurationBackupUploadState(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Rejects null. Callers treat an empty result as unknown text and fall back to IDLE.
     */
    public static PbOptional<ConfigurationBackupUploadState> fromString(final String value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ConfigurationBackupUploadState> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
