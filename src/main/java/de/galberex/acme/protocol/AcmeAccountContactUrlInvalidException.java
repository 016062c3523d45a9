/*
 * Conversion exception for an invalid ACME account contact URL, keeping the URL both in the
 * message and for the getter.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class AcmeAccountContactUrlInvalidException extends PbConversionException {

    private final String contactUrl;

    public AcmeAccountContactUrlInvalidException(final String contactUrl) {
        // The null check runs inline because the super call must come first.
        super(PbStrings.format("The ACME account contact URL is invalid. URL: %s",
                PbArguments.checkNotNull(contactUrl, "contactUrl")));
        this.contactUrl = contactUrl;
    }

    public String getContactUrl() {
        return this.contactUrl;
    }
}
