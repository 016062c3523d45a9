/*
 * Lists the ways a network controller comment may be adjusted automatically; each constant carries
 * a text name identical to its constant name. fromString turns text back into a constant, matching
 * toString's name case-insensitively and returning an empty optional when nothing matches.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum NetworkControllerCommentAutoAdjustment {
    NONE("NONE"),
    AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT("AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT"),
    BASED_ON_DEUTSCHLAND_LAN_BASE_OBJECT_COMMENT("BASED_ON_DEUTSCHLAND_LAN_BASE_OBJECT_COMMENT"),
    BASED_ON_DEUTSCHLAND_LAN_CLOUD_PBX_BASE_OBJECT_COMMENT("BASED_ON_DEUTSCHLAND_LAN_CLOUD_PBX_BASE_OBJECT_COMMENT"),
    BASED_ON_COMPANY_FLEX_BASE_OBJECT_COMMENT("BASED_ON_COMPANY_FLEX_BASE_OBJECT_COMMENT"),
    BASED_ON_MS_TEAMS_CARRIER_BASE_OBJECT_COMMENT("BASED_ON_MS_TEAMS_CARRIER_BASE_OBJECT_COMMENT");

    // ----- Instance -------------------------------------------------------------------------------------------------

    private final String name;

    // ----- Instantiation --------------------------------------------------------------------------------------------

    private NetworkControllerCommentAutoAdjustment(String name) {
        this.name = name;
    }

    // ----- String representation ------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return name;
    }

    /**
     * Scans every constant in declaration order. For example, "none" matches NONE because
     * equalsIgnoreCase ignores case, while "NONE " with a trailing space matches nothing and
     * yields empty. Null is rejected through PbArguments.checkNotNull.
     */
    public static PbOptional<NetworkControllerCommentAutoAdjustment> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (NetworkControllerCommentAutoAdjustment enumValue : NetworkControllerCommentAutoAdjustment.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Empty input gives an empty result without any lookup; present text goes to the String
     * overload.
     */
    public static PbOptional<NetworkControllerCommentAutoAdjustment> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return NetworkControllerCommentAutoAdjustment.fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}
