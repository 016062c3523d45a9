/*
 * Names the outcome of the last LDAP directory search, either failed or succeeded. Each constant
 * carries a text name and a numeric id. toString returns that name, and fromString resolves a
 * value through PbIdEnums against all constants.
 */
package de.galberex.anfe_ipcx.dashboard.ldap_directory;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxLdapDirectoryLastSearchState implements PbIdEnum {

    /**
     * The ids are 0 for FAILED and 1 for SUCCESS, and the names are the lower-case words.
     */
    FAILED("failed", 0),

    SUCCESS("success", 1);

    private final String name;

    private final long id;

    private AnfeIpcxLdapDirectoryLastSearchState(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxLdapDirectoryLastSearchState> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxLdapDirectoryLastSearchState>
        fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
