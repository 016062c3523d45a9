/*
 * Conversion error for text that could not be read as a store address; it keeps that text for
 * callers. The null check sits inside the super argument because no statement may come before the
 * super call.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class InvalidStoreAddressException
extends PbConversionException {
    private final String invalidAddress;

    public InvalidStoreAddressException(String invalidAddress) {
        super(PbStrings.format("Could not convert \"%s\" to store address.",
            PbArguments.checkNotNull(invalidAddress, "invalidAddress")));
        this.invalidAddress = invalidAddress;
    }

    public String getInvalidAddress() {
        return invalidAddress;
    }
}
