/*
 * Lists six comparison operators for condition rules, each with a stored string name and an id.
 * Texts are turned back into constants through PbIdEnums, and sets of operators can be normalised
 * into an immutable enum set.
 */
package de.galberex.xzwo.ev;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum EvConditionRuleOperator implements PbIdEnum {
    EQUAL("EV_CONDITION_RULE_OPERATOR_EQUAL", 0),
    NOT_EQUAL("EV_CONDITION_RULE_OPERATOR_NOT_EQUAL", 1),
    CONTAINS("EV_CONDITION_RULE_OPERATOR_CONTAINS", 2),
    NOT_CONTAINS("EV_CONDITION_RULE_OPERATOR_NOT_CONTAINS", 3),
    GREATER("EV_CONDITION_RULE_OPERATOR_GREATER", 4),
    LESS("EV_CONDITION_RULE_OPERATOR_LESS", 5);

    private final String name;
    private final long id;

    /**
     * The second argument is a bit position; the stored id is what PbIdEnumSets.id returns for it,
     * not the position itself.
     */
    private EvConditionRuleOperator(final String name, final int bit) {
        this.name = name;
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<EvConditionRuleOperator> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<EvConditionRuleOperator> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Sets.immutableEnumSet drops duplicates and iterates in declaration order, so EQUAL always
     * comes before LESS.
     */
    public static ImmutableSet<EvConditionRuleOperator> normalize(final Iterable<EvConditionRuleOperator> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
