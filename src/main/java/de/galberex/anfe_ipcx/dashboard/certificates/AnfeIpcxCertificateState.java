/*
 * Defines two certificate states, each with a display name returned by toString and a numeric id
 * returned by id(). The fromString lookups search all values and return a PbOptional, and one
 * overload accepts a PbOptional string as read from a store.
 */
package de.galberex.anfe_ipcx.dashboard.certificates;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxCertificateState implements PbIdEnum {
    EXPIRED("Expired", 0),
    OK("Ok", 1);

    private final String name;
    private final long id;

    private AnfeIpcxCertificateState(String name, long id) {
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

    public static PbOptional<AnfeIpcxCertificateState> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxCertificateState> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
