/*
 * Signals that a string was rejected as a class name, keeping the rejected string both in the
 * message and in the value returned by getValue.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class ClassNameInvalidException extends PbConversionException {

    public static ClassNameInvalidException newInstance(String value) {
        return new ClassNameInvalidException(value);
    }

    private final String value;

    private ClassNameInvalidException(String value) {
        super(PbStrings.format("The class name is invalid. Value: %s",
                             PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
