package de.galberex.base;

/**
 * Keeps the input that could not be converted. It must not be null.
 */
public class InvalidStoreAddressException
extends ConversionException {
    private final String invalidAddress;

    public InvalidStoreAddressException(String invalidAddress) {
        super(Strings.format("Could not convert \"%s\" to store address.",
            Arguments.checkNotNull(invalidAddress, "invalidAddress")));
        this.invalidAddress = invalidAddress;
    }

    public String getInvalidAddress() {
        return invalidAddress;
    }
}
