package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Thrown when a status string matches no AcmeAccountStatus; getStatus returns the rejected text.
 */
public class AcmeAccountStatusInvalidException extends ConversionException {

    private final String status;

    public AcmeAccountStatusInvalidException(final String status) {
        // The null check runs before formatting, so the message never reads a null status.
        super(Strings.format("The ACME account status is invalid. Status: %s",
                Arguments.checkNotNull(status, "status")));
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
