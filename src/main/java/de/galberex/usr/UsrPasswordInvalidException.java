/*
 * Conversion failure that UsrPassword.fromStringOrFail returns for a password string isOk does not
 * accept; it keeps the rejected text, readable through getValue, next to a fixed message.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class UsrPasswordInvalidException extends PbConversionException {

    public static UsrPasswordInvalidException newInstance(final String value) {
        return new UsrPasswordInvalidException(value);
    }

    private UsrPasswordInvalidException(final String value) {
        super(PbStrings.format("The password is syntactically incorrect.", PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    private final String value;

    public String getValue() {
        return this.value;
    }
}
