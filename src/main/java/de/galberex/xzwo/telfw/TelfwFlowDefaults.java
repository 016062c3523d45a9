package de.galberex.xzwo.telfw;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defaults for flows.
 */
public enum TelfwFlowDefaults implements PbIdEnum {

    /**
     * Standard defaults.
     */
    STANDARD("TELFW_FLOW_DEFAULTS_STANDARD", 0L),

    /**
     * Maximum defaults.
     */
    FULL("TELFW_FLOW_DEFAULTS_FULL", 1L);

    /**
     * Name written to and read from stores by fromString(); renaming a constant's string breaks
     * restoring existing stores.
     */
    private final String name;
    private final long id;

    /**
     * The id is kept alongside the name; both must stay unique across constants.
     */
    TelfwFlowDefaults(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * @return the name of this store-enum
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * @return the id of this store-enum
     */
    public long id() {
        return this.id;
    }

    /**
     * Get a store-enum for its name.
     * @param value the name of the store-enum
     * @return the store-enum for the given name or an absent optional
     */
    public static PbOptional<TelfwFlowDefaults> fromString(String value) {
        // Unknown names give an absent optional rather than an exception, which lets restore code
        // fall back to STANDARD.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Get a store-enum for its name.
     * @param value the name of the store-enum
     * @return the store-enum for the given name or an absent optional
     */
    public static PbOptional<TelfwFlowDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
