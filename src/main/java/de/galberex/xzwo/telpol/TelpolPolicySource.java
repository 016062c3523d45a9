/*
 * Enumerates where a telephony policy comes from: none, fixed, or the local or remote user, or the
 * local or remote destination user. Each constant has a numeric id and a full name; fromString
 * delegates to PbIdEnums over all constants.
 */
package de.galberex.xzwo.telpol;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum TelpolPolicySource implements PbIdEnum {

    /**
     * The ids run from 0 through 5 in declaration order; changing one changes what id() reports
     * for that source.
     */
    NONE("TELPOL_POLICY_SOURCE_NONE", 0),
    FIXED("TELPOL_POLICY_SOURCE_FIXED", 1),
    LOCAL_USER("TELPOL_POLICY_SOURCE_LOCAL_USER", 2),
    LOCAL_DESTINATION_USER("TELPOL_POLICY_SOURCE_LOCAL_DESTINATION_USER", 3),
    REMOTE_USER("TELPOL_POLICY_SOURCE_REMOTE_USER", 4),
    REMOTE_DESTINATION_USER("TELPOL_POLICY_SOURCE_REMOTE_DESTINATION_USER", 5);

    private final String name;
    private final long id;

    private TelpolPolicySource(String name, long id) {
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

    public static PbOptional<TelpolPolicySource> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelpolPolicySource> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
