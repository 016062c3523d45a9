/*
 * Defines three recovery modes, each pairing a fixed text name with a numeric id from 0 to 2, and
 * turns text back into a constant through PbIdEnums.
 */
package de.galberex.xzwo.an_standby.main;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnStandbyMainRecoveryMode implements PbIdEnum {
    IMMEDIATE("AN_STANDBY_MAIN_RECOVERY_MODE_IMMEDIATE", 0),
    NEVER("AN_STANDBY_MAIN_RECOVERY_MODE_NEVER", 1),
    CONDITION("AN_STANDBY_MAIN_RECOVERY_MODE_CONDITION", 2);



    private final String name;



    private final long id;



    private AnStandbyMainRecoveryMode(String name, long id) {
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




    /**
     * Hands every constant from values() to PbIdEnums.fromString and returns its PbOptional, so
     * callers must check presence before use.
     */
    public static PbOptional<AnStandbyMainRecoveryMode> fromString(String name) {
        return PbIdEnums.fromString(name, values());
    }



    public static PbOptional<AnStandbyMainRecoveryMode> fromString(PbOptional<String> name) {
        return PbIdEnums.fromString(name, values());
    }
}
