/*
 * Table of wrapped records inside a CsObjectTable, with the fixed sort of CsWrapped. Its Builder
 * creates a table empty or as a copy of an existing one. When a wrapped record is removed or
 * renamed, the Builder clears or rewrites its name in the A and B operands of the plain and
 * hysteresis rulesets of every condition.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.CsWrapped;

public final class CsWrappedTable extends CsSortObjectTable<CsWrapped> {

	public static final PbSort SORT = CsWrapped.SORT;

	private CsWrappedTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Starts a builder that holds a copy of this table's records and is tied to the given table
	 * builder.
	 */
	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<CsWrapped> {

		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, CsWrappedTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, CsWrappedTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Clears the removed name from the A and B operands of both the plain and the hysteresis
		 * rulesets.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		/**
		 * Wraps both names as optionals because the condition replace methods take optionals, and
		 * rewrites the same four operand lists that removeReferences clears.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		@Override
		CsWrappedTable build(CsObjectTable table) {
			return new CsWrappedTable(table, this);
		}
	}
}
