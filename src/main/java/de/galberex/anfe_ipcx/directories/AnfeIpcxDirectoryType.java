/*
 * Lists the kinds of directory sources as constants whose string form equals the constant's own
 * name, and maps strings back to constants through Enums.fromString, which returns the match as a
 * PbOptional.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxDirectoryType {

    AGGREGATE_DIRECTORY("AGGREGATE_DIRECTORY"),
    AZURE_ACTIVE_DIRECTORY("AZURE_ACTIVE_DIRECTORY"),
    DB_DIRECTORY("DB_DIRECTORY"),
    LDAP_DIRECTORY("LDAP_DIRECTORY"),
    SIP_REGISTRAR("SIP_REGISTRAR"),
    STATIC_DIAL_STRING_DIRECTORY("STATIC_DIAL_STRING_DIRECTORY"),
    STATIC_USER_DIRECTORY("STATIC_USER_DIRECTORY");

    private final String name;

    private AnfeIpcxDirectoryType(String name) {

        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Both overloads search all constants from values(), one taking a plain string and one a
     * PbOptional string.
     */
    public static PbOptional<AnfeIpcxDirectoryType> fromString(final String value) {
        return Enums.fromString(value, AnfeIpcxDirectoryType.values());
    }

    public static PbOptional<AnfeIpcxDirectoryType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnfeIpcxDirectoryType.values());
    }
}
