/*
 * Enumerates the four link states of a standby master, each with a fixed numeric id and a long
 * external name. toString returns that external name rather than the constant name, and both
 * fromString overloads look a constant up by passing the name and all values() to the shared
 * PbIdEnums helper.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbyMasterLinkStatus implements PbIdEnum {
    DISABLED("AN_STANDBY_MASTER_LINK_STATUS_DISABLED", 0),
    ESTABLISHING("AN_STANDBY_MASTER_LINK_STATUS_ESTABLISHING", 1),
    ACTIVE("AN_STANDBY_MASTER_LINK_STATUS_ACTIVE", 2),
    ERROR("AN_STANDBY_MASTER_LINK_STATUS_ERROR", 3);



    private final String name;



    private final long id;



    private AnStandbyMasterLinkStatus(String name, long id) {
        this.name = name;
        this.id = id;
    }



    @Override
    public String toString() {
        return name;
    }



    public long id() {
        return id;
    }




    public static PbOptional<AnStandbyMasterLinkStatus> fromString(String name) {
        return PbIdEnums.fromString(name, values());
    }



    public static PbOptional<AnStandbyMasterLinkStatus> fromString(PbOptional<String> name) {
        return PbIdEnums.fromString(name, values());
    }
}
