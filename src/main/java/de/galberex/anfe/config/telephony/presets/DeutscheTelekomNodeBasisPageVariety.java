package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The Deutsche Telekom product the node basis page is shown for; it decides which existing nodes
 * can be selected. The name strings are the stored form.
 */
public enum DeutscheTelekomNodeBasisPageVariety {

    /**
     * Each string is the stored form that toString returns and fromString matches. Changing one
     * makes values stored under the old string restore as empty, not as the renamed constant.
     */
    DEUTSCHLAND_LAN("DEUTSCHLAND_LAN"),
    DEUTSCHLAND_LAN_CLOUD_PBX("DEUTSCHLAND_LAN_CLOUD_PBX"),
    COMPANY_FLEX("COMPANY_FLEX");

    private final String name;

    private DeutscheTelekomNodeBasisPageVariety(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matching ignores case; an unknown string gives an empty result rather than an exception,
     * while null is rejected.
     */
    public static PbOptional<DeutscheTelekomNodeBasisPageVariety> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (DeutscheTelekomNodeBasisPageVariety enumValue : DeutscheTelekomNodeBasisPageVariety.values()) {
            // The match is on toString, not name(), and ignores case, so "company_flex" gives
            // COMPANY_FLEX. The strings differ from each other, so at most one constant can match.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static PbOptional<DeutscheTelekomNodeBasisPageVariety> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return DeutscheTelekomNodeBasisPageVariety.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
