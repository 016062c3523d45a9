package de.galberex.anfe.config.telephony.presets;

import de.galberex.acme.AcmeDefaults;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Known ACME service providers that issue certificates, each with its ACME defaults.
 */
public enum AcmeServiceType {
    /**
     * The display name doubles as the string form; fromString only matches this exact text, such
     * as "Let's Encrypt".
     */
    LETS_ENCRYPT("Let's Encrypt", AcmeDefaults.LETS_ENCRYPT),

    ZERO_SSL("ZeroSSL", AcmeDefaults.ZERO_SSL),

    GO_DADDY("GoDaddy", AcmeDefaults.GO_DADDY),

    /**
     * Anything that is not one of the named providers uses the standard ACME defaults.
     */
    OTHER("other", AcmeDefaults.STANDARD);

    private final String name;
    private final AcmeDefaults defaults;

    private AcmeServiceType(String name, AcmeDefaults defaults) {
        this.name = name;
        this.defaults = defaults;
    }

    /**
     * Gets the defaults for this specific ACME server.
     * 
     * @return defaults of this ACME server
     */
    public AcmeDefaults getDefaults() {
        return defaults;
    }

    /**
     * Gets the display name.
     *
     * @return display name
     */
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        // Returning the display name instead of the constant name means stored or parsed values
        // must use the display text.
        return this.name;
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AcmeServiceType> fromString(String value) {
        // Unlike the other preset enums this one has no numeric id, so it uses Enums instead of
        // IdEnums.
        return Enums.fromString(value, values());
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AcmeServiceType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
