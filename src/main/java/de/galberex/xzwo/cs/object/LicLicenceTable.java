/*
 * Holds the LicLicence records of a CsObjectTable, tagged with LicLicence.SORT. A licence
 * references no other records here, so traversal reaches only the licence itself. The nested
 * Builder keeps only condition rule operands that name a licence in step with removals and
 * renames.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.lic.licence.LicLicence;

import java.util.HashSet;

public final class LicLicenceTable extends CsSortObjectTable<LicLicence> {

	public static final PbSort SORT = LicLicence.SORT;

	private LicLicenceTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public void traverse(LicLicence object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name goes into visitedObjects before the visitor runs, so each licence is visited at
		// most once per traversal. The visitor's result is ignored, since there is nothing below a
		// licence to descend into.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			visitor.visit(parent, object);
		}
	}

	/**
	 * Starts a builder seeded with this table's records and bound to tableBuilder, whose sibling
	 * builders receive reference updates.
	 */
	LicLicenceTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<LicLicence> {

		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, LicLicenceTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, LicLicenceTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return LicLicenceTable.SORT;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Clears the removed licence's name from operands A and B of plain and hysteresis
			// ruleset rules; no other record kind is updated.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Renames the licence in the same four operand places, passing both names as present
			// optionals.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		@Override
		LicLicenceTable build(CsObjectTable table) {
			return new LicLicenceTable(table, this);
		}
	}
}
