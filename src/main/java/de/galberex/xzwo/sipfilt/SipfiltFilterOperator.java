/*
 * Lists the operators a SIP filter can combine its components with, each with a prefixed text name
 * used for storage and a numeric id from 0 to 4.
 */
package de.galberex.xzwo.sipfilt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

public enum SipfiltFilterOperator implements PbIdEnum {
    AND("SIPFILT_FILTER_OPERATOR_AND", 0),
    OR("SIPFILT_FILTER_OPERATOR_OR", 1),
    XOR("SIPFILT_FILTER_OPERATOR_XOR", 2),
    NAND("SIPFILT_FILTER_OPERATOR_NAND", 3),
    NOR("SIPFILT_FILTER_OPERATOR_NOR", 4);

    private final String name;
    private final long id;

    private SipfiltFilterOperator(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    /**
     * Scans the constants in declaration order and compares their toString() text ignoring case,
     * so "sipfilt_filter_operator_or" gives OR; text that matches no name gives an empty result.
     */
    public static PbOptional<SipfiltFilterOperator> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (SipfiltFilterOperator enumValue : SipfiltFilterOperator.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * An absent value gives an empty result without scanning the constants.
     */
    public static PbOptional<SipfiltFilterOperator> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return SipfiltFilterOperator.fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}
