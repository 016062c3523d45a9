package de.galberex.acme.protocol;

import de.galberex.base.Arguments;
import de.galberex.base.ConversionException;
import de.galberex.base.Strings;

/**
 * Raised when a challenge status string matches no known status. The offending string is kept in
 * value and must not be null.
 */
public class AcmeChallengeStatusInvalidException extends ConversionException {

    private final String value;

    public AcmeChallengeStatusInvalidException(final String value) {
        super(Strings.format("The ACME challenge status is invalid. Status: %s", Arguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
