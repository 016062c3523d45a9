/*
 * Describes whether the LDAP directory connection is up or down. Each constant carries a text
 * name, such as connectionUp for UP, and a numeric id, 0 for DOWN and 1 for UP. toString returns
 * that name, and fromString resolves values through PbIdEnums.
 */
package de.galberex.anfe_ipcx.dashboard.ldap_directory;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum  AnfeIpcxLdapDirectoryState implements PbIdEnum {

    DOWN("connectionDown", 0),

    UP("connectionUp", 1);

    private final String name;

    private final long id;

    private AnfeIpcxLdapDirectoryState(String name, long id) {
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

    public static PbOptional<AnfeIpcxLdapDirectoryState> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxLdapDirectoryState> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
