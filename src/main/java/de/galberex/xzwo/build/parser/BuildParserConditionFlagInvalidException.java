/*
 * Signals text that names no build parser condition flag, and keeps that text both for callers and
 * in the message.
 */
package de.galberex.xzwo.build.parser;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStrings;

public class BuildParserConditionFlagInvalidException
        extends PbConversionException {
    private final String value;

    public BuildParserConditionFlagInvalidException(String value) {
        // A null value is rejected before the message is built.
        super(PbStrings.format("The build parser condition flag is invalid. Variant: %s",
                PbArguments.checkNotNull(value, "value")));
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
