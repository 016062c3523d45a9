package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defines whether an existing ACME service is used or a new one is created.
 */
public enum AcmeServiceSelection implements PbIdEnum {
    /**
     * The name string is the value matched by fromString and written to stores, so renaming it
     * breaks restoring existing stores.
     */
    USE_EXISTING("USE_EXISTING", 0),

    CREATE_NEW("CREATE_NEW", 1);

    private final String name;
    /**
     * The id is a stable number exposed through IdEnum; it must stay unique and unchanged.
     */
    private final long id;

    private AcmeServiceSelection(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AcmeServiceSelection> fromString(String value) {
        // An unknown or mismatching string yields an empty result instead of an exception.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AcmeServiceSelection> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
