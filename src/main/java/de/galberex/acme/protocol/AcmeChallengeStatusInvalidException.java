/*
 * Conversion error for a challenge status string that no AcmeChallengeStatus accepts; getValue
 * returns the rejected text.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class AcmeChallengeStatusInvalidException extends PbConversionException {

    private final String value;

    public AcmeChallengeStatusInvalidException(final String value) {
        super(PbStrings.format("The ACME challenge status is invalid. Status: %s", PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
