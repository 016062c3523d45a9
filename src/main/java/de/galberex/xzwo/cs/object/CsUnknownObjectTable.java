/*
 * Table for records whose sort is not fixed by the class but carried by each table instance. The
 * builder takes that sort when created or copies it from a source table, and it rejects any record
 * whose own sort differs. Removing or renaming such a record touches only the A and B operands of
 * the plain and hysteresis rulesets of the conditions.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.CsUnknownObject;

public final class CsUnknownObjectTable extends CsSortObjectTable<CsUnknownObject> {

	/**
	 * Held per instance, unlike tables that return a constant SORT.
	 */
	private final PbSort sort;

	private CsUnknownObjectTable(CsObjectTable table, Builder builder) {
		super(table, builder);
		sort = builder.sort;
	}

	/**
	 * Builds the table through the superclass's table-only constructor with an explicit sort,
	 * without going through a builder.
	 */
	private CsUnknownObjectTable(CsObjectTable table, PbSort sort) {
		super(table);
		this.sort = sort;
	}

	@Override
	public PbSort getSort() {
		return sort;
	}

	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<CsUnknownObject> {

		private final PbSort sort;

		static Builder newInstance(CsObjectTable.Builder tableBuilder, PbSort sort) {
			return new Builder(tableBuilder, sort);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, CsUnknownObjectTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder, PbSort sort) {
			super(tableBuilder);
			this.sort = sort;
		}

		/**
		 * Copies the source's sort, so a copied builder accepts the same records as the table it
		 * came from.
		 */
		private Builder(CsObjectTable.Builder tableBuilder, CsUnknownObjectTable source) {
			super(tableBuilder, source);
			this.sort = source.sort;
		}

		/**
		 * A null record is rejected first; a record of sort Y given to a builder for sort X throws
		 * IllegalArgumentException with both sorts in the message.
		 */
		@Override
		protected void checkBeforeAdd(CsUnknownObject object) {
			PbArguments.checkNotNull(object, "object");
			if (!sort.equals(object.getSort())) {
				throw new IllegalArgumentException(
					"Invalid sort: Sort = " + object.getSort() + ", Expected = " + sort);
			}
		}

		@Override
		public PbSort getSort() {
			return sort;
		}

		/**
		 * Only condition operands are cleared; no other table holds names of these records here.
		 */
		@Override
		public void removeReferences(CsObjectRecordName name) {
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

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
		CsUnknownObjectTable build(CsObjectTable table) {
			return new CsUnknownObjectTable(table, this);
		}
	}
}
