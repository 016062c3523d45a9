package de.galberex.anfe.community_license_updater;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration defines the different categories of the active status of licenses install.
 */
public enum LicenseActiveStatus {

    /**
     * The name string is what fromString matches and toString returns, so it must stay identical
     * to the spelling that is stored or sent.
     */
    AT_LEAST_ON_ACTIVE_LICENSE("AT_LEAST_ON_ACTIVE_LICENSE"),

    NO_ACTIVE_LICENSE("NO_ACTIVE_LICENSE"),

    UNKNOWN("UNKNOWN");

    /**
     * The name of a license active status.
     */
    private final String name;

    /**
     * Creates a new instance of an active status with the specified name.
     */
    LicenseActiveStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the name of this active status.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the value of a license active status from a string.
     */
    public static PbOptional<LicenseActiveStatus> fromString(String value) {
        // Returns an empty Optional when no constant matches the given string, so callers decide
        // whether to fall back to UNKNOWN.
        return Enums.fromString(value, values());
    }

    /**
     * Gets the value of a license active status from a string.
     */
    public static PbOptional<LicenseActiveStatus> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
