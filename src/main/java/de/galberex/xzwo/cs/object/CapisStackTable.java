/*
 * Holds the capis stack records of a combined object table and finds the records that point at a
 * stack. On top of the inherited searches, these are telcapis stacks that name it as their
 * optional base and capis domains that list it in their stack names. Traversal visits only the
 * stack itself, once per name. The nested Builder carries the removal or renaming of a stack into
 * condition rules, capis domains and telcapis stacks held in the shared table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.telcapis.TelcapisStack;

import java.util.HashSet;

public final class CapisStackTable
	extends
	CsSortObjectTable<CapisStack>

{
	/**
	 * Taken from the record type, so the table and its builder report the stack's own sort.
	 */
	public static final PbSort			SORT	=
		CapisStack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}


	/**
	 * A telcapis stack with no base name is skipped; one whose base name equals this stack's name
	 * is added to the builder's telcapis stacks.
	 */
	public void addByBaseCapisStackNameReferencingTelcapisStacks(
		final CapisStack object,
		final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(builder,
			"builder");

		for (final TelcapisStack referencingObject :
			table.telcapisStacks())
		{
			final PbOptional<CsObjectRecordName> optBaseCapisStackName =
				referencingObject.getConfig().getBaseCapisStackName(); 
			if (!optBaseCapisStackName.isPresent()) {
				// base capis stack is optional
				continue;
			}
			if (object.getName().equals(optBaseCapisStackName.get())) {
				builder.telcapisStacks().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByBaseCapisStackNameReferencingTelcapisStacks(
		final CapisStack object) {
		// A fresh builder means the result contains only the referencing telcapis stacks.
		final CsObjectTable.Builder builder =
			CsObjectTable.Builder.newInstance();
		addByBaseCapisStackNameReferencingTelcapisStacks(object,
			builder);
		return builder.build();
	}


	/**
	 * Adds every capis domain whose capis stack names contain the given stack's name.
	 */
	public void addByCapisStackNamesReferencingCapisDomains(
		final CapisStack object,
		final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(builder,
			"builder");

		for (final CapisDomain referencingObject :
			table.capisDomains())
		{
			if (referencingObject.getConfig().getCapisStackNames().contains(object.getName())) {
				builder.capisDomains().add(referencingObject);
			}
		}
	}


	/**
	 * Extends the inherited reference search with the telcapis stacks that use this stack as base
	 * and the capis domains that list it.
	 */
	@Override
	public void addReferencingObjects(
		final CapisStack object,
		final CsObjectTable.Builder builder) {
		super.addReferencingObjects(object,
			builder);
		addByBaseCapisStackNameReferencingTelcapisStacks(object,
			builder);
		addByCapisStackNamesReferencingCapisDomains(object,
			builder);
	}


	@Override
	public void traverse(
		final CapisStack object,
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

		// Marking by name before visiting stops a second visit when several domains list the same
		// stack in one walk. The visitor's return value is ignored, since nothing lies below a
		// stack.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());

		visitor.visit(parent,
			object);
	}


	/**
	 * Returns a builder pre-filled from this table and attached to the given table builder, so
	 * that edits made through it can reach other tables' references.
	 */
	CapisStackTable.Builder newBuilder(
		final CsObjectTable.Builder tableBuilder) {
		return CapisStackTable.Builder.copyOf(tableBuilder,
			this);
	}


	public static final class Builder
		extends
		CsSortObjectTable.Builder<CapisStack>
	{
		/**
		 * Starts an empty builder tied to the shared table builder, whereas copyOf seeds it from
		 * an existing table.
		 */
		static CapisStackTable.Builder newInstance(
			final CsObjectTable.Builder tableBuilder) {
			return new CapisStackTable.Builder(tableBuilder);
		}

		static CapisStackTable.Builder copyOf(
			final CsObjectTable.Builder tableBuilder,
			final CapisStackTable source) {
			return new CapisStackTable.Builder(tableBuilder,
				source);
		}


		private Builder(
			final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
			final CsObjectTable.Builder tableBuilder,
			final CapisStackTable source) {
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
			// Deleting a stack strips its name from both operands of plain and hysteresis rules,
			// from every capis domain's stack list and from every telcapis stack's base.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.capisDomains().removeCapisStackName(name);
			this.tableBuilder.telcapisStacks().removeBaseCapisStackName(name);
		}

		@Override
		public void replaceReferences(
			final CsObjectRecordName oldName,
			final CsObjectRecordName newName) {
			// Most targets take optional names, but the capis domain builder takes the old name
			// plain and only the new one as an optional.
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
			this.tableBuilder.capisDomains().replaceCapisStackName(oldName,
				optNewName);
			this.tableBuilder.telcapisStacks().replaceBaseCapisStackName(optOldName,
				optNewName);
		}


		@Override
		CapisStackTable build(
			final CsObjectTable table) {
			return new CapisStackTable(table,
				this);
		}

	}


	private CapisStackTable(
		final CsObjectTable table,
		final CapisStackTable.Builder builder) {
		super(table,
			builder);
	}
}
