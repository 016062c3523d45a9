package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Defines how the host of an asserted address gets calculated.
 */
public enum AssertedAddressHostAutoAdjustment implements PbIdEnum {
    /**
     * No automatic adjustment is applied to the host.
     */
    NONE("NONE", 0),

    /**
     * For each asserted address, the host is taken from the URI of the SIP registration related to the SIP trunk for session establishment and the
     * registrar IRI.
     */
    BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI("BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI", 1),

    /**
     * For each asserted address, the host is taken from the URI of the session establishment proxy related to the SIP trunk, as set for the IP region
     * containing the ANFE instance.
     */
    BASED_ON_PROXY_IRI("BASED_ON_PROXY_IRI", 2),

    /**
     * For each asserted address, the host is taken from the URI of the session establishment proxy related to the SIP trunk, as set for the IP region
     * containing the network where the registered SIP phone is connected to.
     */
    BASED_ON_REGION("BASED_ON_REGION", 3);

    private final String name;
    /**
     * Ids run 0 to 3 in declaration order and are exposed through IdEnum; keep them unique and
     * unchanged when adding constants.
     */
    private final long id;

    /**
     * The name string must equal the constant name, because it is what stores hold and fromString
     * matches.
     */
    private AssertedAddressHostAutoAdjustment(String name, long id) {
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
    public static PbOptional<AssertedAddressHostAutoAdjustment> fromString(String value) {
        // Returns empty for any string that is not exactly one of the names, so a corrupted store
        // value falls back to the builder default.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts a string into a enum value.
     *
     * @param value value to convert from
     * @return if {@code value} is equal to {@link #toString()} the result contains the enum value, otherwise empty
     */
    public static PbOptional<AssertedAddressHostAutoAdjustment> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
