/*
 * Checked conversion failure raised when text can't be parsed as a Java memory size. It keeps the
 * rejected text, which getValue returns, and puts that text in the message. A null value is
 * rejected before the message is built.
 */
package de.galberex.pb.java;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public final class PbJavaMemorySizeInvalidException extends PbConversionException {

    public static PbJavaMemorySizeInvalidException newInstance(String value) {
        return new PbJavaMemorySizeInvalidException(value);
    }

    private final String value;

    private PbJavaMemorySizeInvalidException(String value) {
        super(PbStrings.format("The Java memory size is invalid. Value: %s", PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
