package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Choice between reusing and creating an ACME account. Ids and names must stay unique and stable,
 * because lookups and stored values depend on them.
 */
public enum AcmeAccountSelection
        implements PbIdEnum {
    /**
     * Use an existing ACME account.
     */
    USE_EXISTING("USE_EXISTING", 0),

    /**
     * Create a new ACME account.
     */
    CREATE_NEW("CREATE_NEW", 1L);

    private final String name;
    private final long id;

    /**
     * The name passed in matches the constant's own name, so toString returns what fromString
     * accepts.
     */
    private AcmeAccountSelection(String name, long id) {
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
    public static PbOptional<AcmeAccountSelection> fromString(String value) {
        // Unknown text gives an empty result rather than an exception.
        return PbIdEnums.fromString(value, AcmeAccountSelection.values());
    }

    /**
     * Return the value matching the given optional string, if any.
     */
    public static PbOptional<AcmeAccountSelection> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, AcmeAccountSelection.values());
    }
}
