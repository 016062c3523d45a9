package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Choice between reusing and creating an ACME challenge setup. Ids and names must stay unique and
 * stable, because lookups and stored values depend on them.
 */
public enum AcmeChallengeSelection
        implements PbIdEnum {
    /**
     * Use an existing ACME challenge setup.
     */
    USE_EXISTING("USE_EXISTING", 0),

    /**
     * Create a new ACME challenge setup.
     */
    CREATE_NEW("CREATE_NEW", 1L);

    private final String name;
    private final long id;

    /**
     * The name passed in matches the constant's own name, so toString round-trips through
     * fromString.
     */
    private AcmeChallengeSelection(String name, long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Return the enum name as the string representation.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Return the unique id of this value.
     */
    public long id() {
        return this.id;
    }

    /**
     * Return the value matching the given string, if any.
     */
    public static PbOptional<AcmeChallengeSelection> fromString(String value) {
        return PbIdEnums.fromString(value, AcmeChallengeSelection.values());
    }

    /**
     * Return the value matching the given optional string, if any.
     */
    public static PbOptional<AcmeChallengeSelection> fromString(
            PbOptional<String> value) {
        // An empty or unmatched input gives an empty result; callers then keep their default.
        return PbIdEnums.fromString(value, AcmeChallengeSelection.values());
    }
}
