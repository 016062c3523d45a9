/*
 * Lists the states a UCMA application can report, each paired with a camel-case name string.
 * toString and getName return that string instead of the constant name. Both fromString overloads
 * hand the lookup over all constants to Enums.fromString and return a PbOptional.
 */
package de.galberex.anynodemon.status;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum UcmaApplicationState {
    IDLE("idle"),
    STARTING("starting"),
    ACTIVE("active"),
    REESTABLISHING("reestablishing"),
    FAILED_NO_APPLICATION("failedNoApplication"),
    FAILED_NO_ENDPOINT("failedNoEndpoint"),
    FAILED_INVALID_CONFIGURATION("failedInvalidConfiguration"),
    FAILED_ACCESS_CONFIGURATION("failedAccessConfiguration"),
    FAILED_CERTIFICATE_INVALID("failedCertificateInvalid"),
    FAILED_ENDPOINT_LISTEN("failedEndpointListen"),
    FAILED_INVALID_STATE("failedInvalidState"),
    FAILED_NO_PROVISIONING("failedNoProvisioning"),
    FAILED_REGISTER("failedRegister"),
    FAILED("failed")
    ;

    /**
     * Holds the text form used for output; for example, FAILED_NO_ENDPOINT prints as
     * failedNoEndpoint.
     */
    private final String name;

    private UcmaApplicationState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<UcmaApplicationState> fromString(String value) {
        return Enums.fromString(value, values());
    }

    /**
     * Overload for input that is already wrapped in a PbOptional.
     */
    public static PbOptional<UcmaApplicationState> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
