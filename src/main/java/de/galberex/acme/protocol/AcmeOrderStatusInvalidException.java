/*
 * Checked conversion failure for order status text that matches no AcmeOrderStatus, keeping the
 * rejected text via getValue.
 */
package de.galberex.acme.protocol;

public class AcmeOrderStatusInvalidException extends de.galberex.pb.PbConversionException {

    private final String value;


    public AcmeOrderStatusInvalidException(final String value) {
        super(de.galberex.pb.PbStrings.format("The ACME order status is invalid. Status: %s", de.galberex.pb.PbArguments.checkNotNull(value, "value")));

        this.value = value;
    }


    public String getValue() {
        return this.value;
    }
}
