package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defines how the user info of an asserted address gets calculated.
 */
public enum AssertedAddressUserInfoAutoAdjustment implements PbIdEnum {
    /**
     * The user info is not derived automatically.
     */
    NONE("NONE", 0),

    /**
     * For client authentication using credentials, the user info is taken from the user name part of the credentials.
     */
    BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME("BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME", 1);

    private final String name;
    /**
     * Ids 0 and 1 are exposed through IdEnum and must stay unique and unchanged.
     */
    private final long id;

    /**
     * The name must match the constant name, since stores hold it and fromString matches it
     * exactly.
     */
    private AssertedAddressUserInfoAutoAdjustment(String name, long id) {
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
    public static PbOptional<AssertedAddressUserInfoAutoAdjustment> fromString(String value) {
        // Strings that match no name give an empty result, letting callers fall back to a default.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AssertedAddressUserInfoAutoAdjustment> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
