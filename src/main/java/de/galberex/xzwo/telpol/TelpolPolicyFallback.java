/*
 * Enumerates the three fallback modes of a telephony policy, each with a fixed numeric id and a
 * full constant name returned by toString(); parsing from text is delegated to PbIdEnums over
 * values().
 */
package de.galberex.xzwo.telpol;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelpolPolicyFallback implements PbIdEnum {

    /**
     * The ids 0, 1 and 2 are what id() returns, and the long names are what toString() yields.
     */
    NONE("TELPOL_POLICY_FALLBACK_NONE", 0),
    FIXED("TELPOL_POLICY_FALLBACK_FIXED", 1),
    ERROR("TELPOL_POLICY_FALLBACK_ERROR", 2);

    private final String name;
    private final long id;

    private TelpolPolicyFallback(String name, long id) {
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

    public static PbOptional<TelpolPolicyFallback> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelpolPolicyFallback> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
