/*
 * Defines the two ruleset operators, OR and AND. Each carries a display name, returned by
 * toString, and a numeric id computed from its bit position by PbIdEnumSets.id. String parsing
 * delegates to PbIdEnums over all constants, and normalize turns any iterable of operators into an
 * immutable enum set.
 */
package de.galberex.xzwo.ev;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum EvConditionRulesetOperator implements PbIdEnum
{
	OR("EV_CONDITION_RULESET_OPERATOR_OR", 0),
	AND("EV_CONDITION_RULESET_OPERATOR_AND", 1),
	;

	private final String name;
	private final long id;

	EvConditionRulesetOperator(final String name, final int bit)
	{
		this.name = name;
		// The bit argument, 0 for OR and 1 for AND, is the only input to the id, so changing it
		// changes what id() returns.
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public long id()
	{
		return id;
	}

	public static PbOptional<EvConditionRulesetOperator> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<EvConditionRulesetOperator> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static ImmutableSet<EvConditionRulesetOperator> normalize(final Iterable<EvConditionRulesetOperator> values)
	{
		checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}

}
