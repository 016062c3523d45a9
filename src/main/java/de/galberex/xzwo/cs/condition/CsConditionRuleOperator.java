/*
 * Lists the operators a condition rule can use, each carrying a prefixed text name and a numeric
 * id for PbIdEnum. toString returns the text name, and fromString maps text back to a constant
 * through PbIdEnums over values().
 */
package de.galberex.xzwo.cs.condition;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CsConditionRuleOperator implements PbIdEnum
{
	/**
	 * Ids run from 0 to 7 in declaration order.
	 */
	BOOL_EQ("CS_CONDITION_RULE_OPERATOR_BOOL_EQ", 0),
	BOOL_NEQ("CS_CONDITION_RULE_OPERATOR_BOOL_NEQ", 1),
	INT_LT("CS_CONDITION_RULE_OPERATOR_INT_LT", 2),
	INT_LTEQ("CS_CONDITION_RULE_OPERATOR_INT_LTEQ", 3),
	INT_EQ("CS_CONDITION_RULE_OPERATOR_INT_EQ", 4),
	INT_NEQ("CS_CONDITION_RULE_OPERATOR_INT_NEQ", 5),
	INT_GTEQ("CS_CONDITION_RULE_OPERATOR_INT_GTEQ", 6),
	INT_GT("CS_CONDITION_RULE_OPERATOR_INT_GT", 7);
	
	private CsConditionRuleOperator(String name, long id)
	{
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public long id()
	{
		return id;
	}
	
	/**
	 * Two overloads, one for a raw string and one for a possibly empty PbOptional.
	 * CsConditionRule.Builder.restore uses the optional form.
	 */
	public static PbOptional<CsConditionRuleOperator> fromString(String value)
	{
		return PbIdEnums.fromString(value, CsConditionRuleOperator.values());
	}
	
	public static PbOptional<CsConditionRuleOperator> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, CsConditionRuleOperator.values());
	}
	
	private final String name;
	private final long id;
}
