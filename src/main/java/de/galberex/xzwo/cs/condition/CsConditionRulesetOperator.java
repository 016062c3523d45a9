/*
 * Lists the five operators a condition ruleset can combine its rules with, each carrying a
 * prefixed store name and a numeric id from 0 to 4, and turns strings back into constants through
 * PbIdEnums.
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CsConditionRulesetOperator implements PbIdEnum {
    AND("CS_CONDITION_RULESET_OPERATOR_AND", 0L),
    OR("CS_CONDITION_RULESET_OPERATOR_OR", 1L),
    XOR("CS_CONDITION_RULESET_OPERATOR_XOR", 2L),
    NAND("CS_CONDITION_RULESET_OPERATOR_NAND", 3L),
    NOR("CS_CONDITION_RULESET_OPERATOR_NOR", 4L);

    private final String name;
    private final long id;

    private CsConditionRulesetOperator(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the prefixed name rather than the constant name, so String.valueOf(AND) gives
     * "CS_CONDITION_RULESET_OPERATOR_AND".
     */
    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<CsConditionRulesetOperator> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<CsConditionRulesetOperator> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
