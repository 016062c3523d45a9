/*
 * Lists the four Boolean operators an expression can use, each pairing a string name with a
 * numeric id. toString returns that string name, and both fromString overloads delegate the lookup
 * over values() to PbIdEnums.
 */
package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration type determines the Boolean operator of a {@linkplain TelMatchExpression Boolean expression}.
 */
public enum TelMatchExpressionOperator implements PbIdEnum {

    OR("TEL_MATCH_LIST_OPERATOR_OR", 0),
    XOR("TEL_MATCH_LIST_OPERATOR_XOR", 1),
    AND("TEL_MATCH_LIST_OPERATOR_AND", 2),
    NOT("TEL_MATCH_LIST_OPERATOR_NOT", 3);

    /**
     * Hides Enum's name field only inside this class: name() still returns the constant name such
     * as OR, while toString returns this string.
     */
    private final String name;
    private final long id;

    private TelMatchExpressionOperator(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<TelMatchExpressionOperator> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<TelMatchExpressionOperator> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
