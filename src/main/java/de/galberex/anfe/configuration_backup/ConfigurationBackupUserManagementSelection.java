package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * How applying a configuration backup treats the user management: keep the current users, or take
 * the backup's users and give the super user a new password. The text of each constant is its
 * stored form.
 */
public enum ConfigurationBackupUserManagementSelection
{
    /**
     * The builder default in ConfigurationBackupApplicationOptions. An unreadable stored selection
     * also falls back to this.
     */
    KEEP_USERS("KEEP_USERS"),
    /**
     * The super user's new password goes in ConfigurationBackupApplicationOptions'
     * passwordChangedOptions.
     */
    OVERWRITE_USERS_CHANGE_ADMIN_PASSWORD("OVERWRITE_USERS_CHANGE_ADMIN_PASSWORD");

    private final String name;

    private ConfigurationBackupUserManagementSelection(final String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Rejects null. An empty result means the text matches no constant.
     */
    public static PbOptional<ConfigurationBackupUserManagementSelection> fromString(final String value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ConfigurationBackupUserManagementSelection> fromString(final PbOptional<String> value)
    {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
