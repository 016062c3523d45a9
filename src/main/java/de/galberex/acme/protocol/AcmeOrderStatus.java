/*
 * Lists the ACME order states, each paired with its lowercase wire name, which toString returns.
 * Parsing is handed to the shared Enums helpers over values(): fromString gives an optional, and
 * fromStringOrFail throws AcmeOrderStatusInvalidException.
 */
package de.galberex.acme.protocol;

public enum AcmeOrderStatus {


    PENDING("pending"),
    READY("ready"),
    PROCESSING("processing"),
    VALID("valid"),
    INVALID("invalid")
    ;


    private final String name;


    private AcmeOrderStatus(final String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return this.name;
    }


    public static de.galberex.pb.PbOptional<AcmeOrderStatus> fromString(final String value) {
        return de.galberex.base.Enums.fromString(value, values());
    }


    public static de.galberex.pb.PbOptional<AcmeOrderStatus> fromString(final de.galberex.pb.PbOptional<String> value) {
        return de.galberex.base.Enums.fromString(value, values());
    }


    public static AcmeOrderStatus fromStringOrFail(final String value) throws AcmeOrderStatusInvalidException {
        // The lambda turns the unmatched input text into this enum's checked exception, so the
        // generic helper can throw it without knowing the type.
        return de.galberex.base.Enums.fromStringOrFail(value, values(), (valueStr) -> new AcmeOrderStatusInvalidException(valueStr));
    }


    public static de.galberex.pb.PbOptional<AcmeOrderStatus> fromStringOrFail(final de.galberex.pb.PbOptional<String> value) throws AcmeOrderStatusInvalidException {
        return de.galberex.base.Enums.fromStringOrFail(value, values(), (valueStr) -> new AcmeOrderStatusInvalidException(valueStr));
    }
}
