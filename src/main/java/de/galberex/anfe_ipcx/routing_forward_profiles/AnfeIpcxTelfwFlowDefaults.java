/*
 * Names two flow default profiles, each pairing a string name with a numeric id (STANDARD 0, FULL
 * 1). The name is the stored form: AnfeIpcxTelfwFlowOptions writes toString() under "profile" and
 * reads it back through fromString. Lookup by string is delegated to PbIdEnums over values().
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxTelfwFlowDefaults implements PbIdEnum {

    // ============================================================================================
    // Enum values
    // ============================================================================================

    STANDARD("STANDARD", 0L),
    FULL("FULL", 1L);

    // ============================================================================================
    // Fields and Constructor
    // ============================================================================================

    private final String name;

    private final long id;

    private AnfeIpcxTelfwFlowDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    // ============================================================================================
    // (Unnamed) Methods
    // ============================================================================================

    @Override
    public String toString() {
        // Returns the name field, which is what gets persisted, so renaming a constant's string
        // breaks restoring stores written earlier.
        return name;
    }

    // ============================================================================================
    // Named methods
    // ============================================================================================

    @Override
    public long id() {
        return id;
    }

    // ============================================================================================
    // Static factory methods
    // ============================================================================================

    public static PbOptional<AnfeIpcxTelfwFlowDefaults> fromString(String value) {
        // A string that matches no constant yields an absent result, which
        // AnfeIpcxTelfwFlowOptions.Builder.restore treats as no profile.
        return PbIdEnums.fromString(value, AnfeIpcxTelfwFlowDefaults.values());
    }

    /**
     * Accepts a possibly absent store value directly, so callers need not unwrap it first.
     */
    public static PbOptional<AnfeIpcxTelfwFlowDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, AnfeIpcxTelfwFlowDefaults.values());
    }

}
