/*
 * Conversion error for a string rejected as a plugin name; it keeps the raw text for getValue.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class UsrUserPluginNameInvalidException extends PbConversionException {

    public static UsrUserPluginNameInvalidException newInstance(String value) {
        return new UsrUserPluginNameInvalidException(value);
    }

    private final String value;

    private UsrUserPluginNameInvalidException(String value) {
        // checkNotNull sits inside the super call, the constructor's required first statement, so
        // a null value is rejected before the message is formatted.
        super(PbStrings.format("The user plugin name is invalid. Value: %s", new Object[]{PbArguments.checkNotNull(value, "value")}));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
