package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Thrown for a contact URL that cannot be converted; getContactUrl returns the rejected text.
 */
public class AcmeAccountContactUrlInvalidException extends ConversionException {

    private final String contactUrl;

    public AcmeAccountContactUrlInvalidException(final String contactUrl) {
        // The null check runs inside the super call, so a null URL fails before the message is
        // formatted.
        super(Strings.format("The ACME account contact URL is invalid. URL: %s",
                Arguments.checkNotNull(contactUrl, "contactUrl")));
        this.contactUrl = contactUrl;
    }

    public String getContactUrl() {
        return this.contactUrl;
    }
}
