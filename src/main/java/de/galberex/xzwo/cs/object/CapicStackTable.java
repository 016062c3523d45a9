/*
 * Holds the capic stack records of a combined object table and answers which other records point
 * at a given stack. Beyond the inherited searches, it checks one back-reference: the optional base
 * capic stack name in each telcapic stack's config. Traversal visits only the stack itself, once
 * per name. The nested Builder keeps condition rules and telcapic stacks in the shared table
 * builder consistent when a stack is removed or renamed. Its build wraps the result around the
 * finished table.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.telcapic.TelcapicStack;

import java.util.HashSet;

public final class CapicStackTable
	extends
	CsSortObjectTable<CapicStack>

{
	/**
	 * Reuses the record type's sort, so the table, its builder and the records all report the same
	 * one.
	 */
	public static final PbSort			SORT	=
		CapicStack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}


	/**
	 * Scans every telcapic stack of the enclosing table and adds to the builder each one whose
	 * base capic stack name equals this stack's name. For example, with T1 (base S), T2 (no base)
	 * and T3 (base R), only T1 is added for stack S.
	 */
	public void addByBaseCapicStackNameReferencingTelcapicStacks(
		final CapicStack object,
		final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(builder,
			"builder");

		for (final TelcapicStack referencingObject :
			table.telcapicStacks())
		{
			final PbOptional<CsObjectRecordName> optBaseCapicStackName =
				referencingObject.getConfig().getBaseCapicStackName(); 
			if (!optBaseCapicStackName.isPresent()) {
				// base capic stack is optional
				continue;
			}
			if (object.getName().equals(optBaseCapicStackName.get())) {
				builder.telcapicStacks().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByBaseCapicStackNameReferencingTelcapicStacks(
		final CapicStack object) {
		// The builder starts empty, so the returned table holds only the referencing telcapic
		// stacks and none of this table's records.
		final CsObjectTable.Builder builder =
			CsObjectTable.Builder.newInstance();
		addByBaseCapicStackNameReferencingTelcapicStacks(object,
			builder);
		return builder.build();
	}


	@Override
	public void addReferencingObjects(
		final CapicStack object,
		final CsObjectTable.Builder builder) {
		// Inherited references are collected first, then the telcapic stacks that use this stack
		// as their base, all into the same builder.
		super.addReferencingObjects(object,
			builder);
		addByBaseCapicStackNameReferencingTelcapicStacks(object,
			builder);
	}


	@Override
	public void traverse(
		final CapicStack object,
		final PbOptional<CsObjectRecord<?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(parent,
			"parent");
		PbArguments.checkNotNull(visitedObjects,
			"visitedObjects");
		PbArguments.checkNotNull(visitor,
			"visitor");

		// The name is marked before the visit, so a cycle that reaches this stack again stops
		// here. A capic stack has no children to follow, so the visitor's result is not used.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());

		visitor.visit(parent,
			object);
	}


	CapicStackTable.Builder newBuilder(
		final CsObjectTable.Builder tableBuilder) {
		return CapicStackTable.Builder.copyOf(tableBuilder,
			this);
	}


	public static final class Builder
		extends
		CsSortObjectTable.Builder<CapicStack>
	{
		static CapicStackTable.Builder newInstance(
			final CsObjectTable.Builder tableBuilder) {
			return new CapicStackTable.Builder(tableBuilder);
		}

		static CapicStackTable.Builder copyOf(
			final CsObjectTable.Builder tableBuilder,
			final CapicStackTable source) {
			return new CapicStackTable.Builder(tableBuilder,
				source);
		}


		private Builder(
			final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
			final CsObjectTable.Builder tableBuilder,
			final CapicStackTable source) {
			super(tableBuilder,
				source);
		}


		@Override
		public PbSort getSort() {
			return SORT;
		}


		@Override
		public void removeReferences(
			final CsObjectRecordName name) {
			// Removing a stack strips its name from rule operands A and B in both plain and
			// hysteresis rule sets, and clears it as base of any telcapic stack.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.telcapicStacks().removeBaseCapicStackName(name);
		}

		@Override
		public void replaceReferences(
			final CsObjectRecordName oldName,
			final CsObjectRecordName newName) {
			final PbOptional<CsObjectRecordName> optOldName =
				PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName =
				PbOptional.of(newName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
				optNewName);
			this.tableBuilder.telcapicStacks().replaceBaseCapicStackName(optOldName,
				optNewName);
		}


		@Override
		CapicStackTable build(
			final CsObjectTable table) {
			return new CapicStackTable(table,
				this);
		}

	}


	private CapicStackTable(
		final CsObjectTable table,
		final CapicStackTable.Builder builder) {
		super(table,
			builder);
	}
}
