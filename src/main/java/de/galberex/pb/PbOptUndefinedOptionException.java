/*
 * Signals an option string that is not defined. The string must be non-null; it is embedded in the
 * message and kept for getArg.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public class PbOptUndefinedOptionException extends PbException {

    public static PbOptUndefinedOptionException newInstance(String optStr) {
        return new PbOptUndefinedOptionException(optStr);
    }

    private final String optStr;

    private PbOptUndefinedOptionException(String optStr) {
        super(PbStrings.format("Option undefined. Option: %s", checkNotNull(optStr, "optStr")));
        this.optStr = optStr;
    }

    public String getArg() {
        return optStr;
    }
}
