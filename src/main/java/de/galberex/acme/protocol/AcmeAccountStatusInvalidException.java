/*
 * Conversion exception for an unrecognised ACME account status string, keeping the string in the
 * message and in a getter.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class AcmeAccountStatusInvalidException extends PbConversionException {

    private final String status;

    public AcmeAccountStatusInvalidException(final String status) {
        // Checking inline is needed because the super call must be the first statement.
        super(PbStrings.format("The ACME account status is invalid. Status: %s",
                PbArguments.checkNotNull(status, "status")));
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
