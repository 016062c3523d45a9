/*
 * Holds the CsStub records of a CsObjectTable and keeps condition references to them in step.
 * traverse records a stub's name in the shared visited set and calls the visitor at most once per
 * stub. The nested builder is either empty or seeded from an existing table through newBuilder,
 * and reaches sibling tables through tableBuilder. removeReferences and replaceReferences clear or
 * rename a stub name in the four condition operand slots, and build wraps the builder into a table
 * bound to the enclosing CsObjectTable.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.CsStub;

import java.util.HashSet;

/**
 * Table of CsStub records; has no outgoing references, so its traversal only visits the stub.
 */
public final class CsStubTable extends CsSortObjectTable<CsStub> {

	public static final PbSort SORT = CsStub.SORT;

	private CsStubTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public void traverse(CsStub object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The set is keyed by name, so a stub reached from two parents in one traversal is visited
		// only on the first arrival.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// With no child records below a stub, the visitor's boolean answer has nothing to
			// prune and is ignored.
			visitor.visit(parent, object);
		}
	}

	/**
	 * The builder starts from this table as its source and is attached to the given table builder.
	 */
	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<CsStub> {

		/**
		 * Starts a builder with no source table, unlike copyOf below.
		 */
		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, CsStubTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, CsStubTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Deleting a stub clears its name from every condition operand slot, plain and
			// hysteresis alike.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// The old and new names are wrapped as optionals for the condition replace methods.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			// Condition operands are the only places shown here that can name a stub, so no other
			// table is touched.
			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		@Override
		CsStubTable build(CsObjectTable table) {
			return new CsStubTable(table, this);
		}
	}
}
