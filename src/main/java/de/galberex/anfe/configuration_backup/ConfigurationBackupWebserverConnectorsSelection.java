package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * How applying a configuration backup treats the webserver connectors: keep the current ones,
 * take the backup's (the connector of the importing session is kept until the client has been
 * redirected), or take the backup's and keep the current connector as well. The text of each
 * constant is its stored form.
 */
public enum ConfigurationBackupWebserverConnectorsSelection
{
    KEEP_CONNECTORS("KEEP_CONNECTORS"),
    OVERWRITE_CONNECTORS("OVERWRITE_CONNECTORS"),
    OVERWRITE_CONNECTORS_KEEP_CURRENT("OVERWRITE_CONNECTORS_KEEP_CURRENT");

    private final String name;

    private ConfigurationBackupWebserverConnectorsSelection(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        // Returns the stored form, which fromString maps back to the constant; changing a
        // constant's text breaks reading backups stored with the old text.
        return name;
    }

    public static PbOptional<ConfigurationBackupWebserverConnectorsSelection> fromString(final String value)
    {
        // A null string is rejected here, before the lookup.
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ConfigurationBackupWebserverConnectorsSelection> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
