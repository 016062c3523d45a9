/*
 * Each constant carries a stored text equal to its own name, and toString returns that text. The
 * two fromString overloads turn such text back into a constant as a PbOptional, for a plain or an
 * optional string.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The steps of applying an uploaded configuration backup, in the order they run; ERROR ends the
 * application early. The text of each constant is its stored form.
 */
public enum ConfigurationBackupApplicationState
{
    IDLE("IDLE"),
    APPLYING_ANYNODE_CONFIGURATION("APPLYING_ANYNODE_CONFIGURATION"),
    PERSISTING_UPLOADED_RECORDING_FILES("PERSISTING_UPLOADED_RECORDING_FILES"),
    APPLYING_ANYNODEMON_CONFIGURATION("APPLYING_ANYNODEMON_CONFIGURATION"),
    PERSISTING_UPLOADED_CALL_HISTORY("PERSISTING_UPLOADED_CALL_HISTORY"),
    PERSISTING_UPLOADED_EVENT_LOG("PERSISTING_UPLOADED_EVENT_LOG"),
    APPLYING_ANYNODEFE_CONFIGURATION("APPLYING_ANYNODEFE_CONFIGURATION"),
    REMOVING_OLD_WEBSERVER_CONNECTOR("REMOVING_OLD_WEBSERVER_CONNECTOR"),
    ERROR("ERROR");

    /**
     * toString returns this text rather than Enum.name(). The two are equal for every constant
     * here, so changing one without the other alters the stored form.
     */
    private final String name;

    private ConfigurationBackupApplicationState(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Both overloads reject a null argument and then leave the matching over values() to
     * Enums.fromString.
     */
    public static PbOptional<ConfigurationBackupApplicationState> fromString(final String value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ConfigurationBackupApplicationState> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
