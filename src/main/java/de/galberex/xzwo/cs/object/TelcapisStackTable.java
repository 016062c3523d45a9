/*
 * Holds the TelcapisStack records of an object table and the reference logic around them. Lookups
 * find the TelStacks in the enclosing table whose backend stack name equals a stack's name.
 * traverse follows a stack to its base CapisStack, using a visited-name set shared with the other
 * tables. The nested Builder rewrites the base CapisStack name in matching stacks, and it pushes a
 * stack's deletion or rename into the conditions and TelStack builders of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telcapis.TelcapisOptions;
import de.galberex.xzwo.telcapis.TelcapisStack;

import java.util.HashSet;

public final class TelcapisStackTable extends CsSortObjectTable<TelcapisStack> {

	/**
	 * Shares the record type's sort so table, Builder and records agree.
	 */
	public static final PbSort SORT = TelcapisStack.SORT;

	private TelcapisStackTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * TEL Stacks, die einen der CAPI-S Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            CAPI-S Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * @param builder
	 *            Builder, dem die nachfolgenden Objekte hinzugefuegt werden.
	 */
	public void addByBackendNameReferencingTelStacks(final TelcapisStack object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Scans every TelStack of the enclosing table. Those without a backend name are skipped,
		// and each one whose backend name equals this stack's name is added to the caller's
		// builder.
		for (final TelStack referencingObject : table.telStacks()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * TEL Stacks, die einen der CAPI-S Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            CAPI-S Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * 
	 * @return Nachfolgende Objekte
	 */
	public CsObjectTable getByBackendNameReferencingTelStacks(final TelcapisStack object) {
		// A fresh builder keeps the result to just the matching TelStacks. With no match, the
		// built table has no TelStacks.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		addByBackendNameReferencingTelStacks(object, builder);

		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TelcapisStack object, final CsObjectTable.Builder builder) {
		// The base class's referencing objects come first, then the TelStacks using this stack as
		// backend.
		super.addReferencingObjects(object, builder);

		addByBackendNameReferencingTelStacks(object, builder);
	}

	/**
	 * Traversiere ueber sich selbst hinausreichende Referenzen.
	 * 
	 * @param object
	 *            TEL CAPI-S Stack.
	 * @param parent
	 *            Objekt, dessen Traversierung auf object gefuehrt hat.
	 * @param visitedObjects
	 *            Besuchte Objekte.
	 * @param visitor
	 *            Objekt-Besucher.
	 */
	@Override
	public void traverse(final TelcapisStack object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The shared visited set stops a second visit over another path and keeps reference cycles
		// finite.
		if (visitedObjects.contains(object.getName())) {
			return;
		}

		visitedObjects.add(object.getName());

		// The name is already marked, so a rejected stack is neither visited again nor expanded.
		if (!visitor.visit(parent, object)) {
			return;
		}

		// The base name is optional. Only a CapisStack found in the table is traversed, with this
		// stack as its parent.
		final PbOptional<CapisStack> baseCapisStack = table.capisStacks().get(
				object.getConfig().getBaseCapisStackName());
		if (baseCapisStack.isPresent()) {
			table.capisStacks().traverse(baseCapisStack.get(), PbOptional.of(object), visitedObjects, visitor);
		}
	}

	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<TelcapisStack> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelcapisStackTable source) {
			// Seeds the Builder with the given table's stacks and binds it to the table builder
			// used for cross-sort updates.
			return new Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final TelcapisStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return TelcapisStackTable.SORT;
		}

		public void replaceBaseCapisStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Identical optionals, including two empty ones, leave every stack unchanged.
			if (newName.equals(oldName)) {
				return;
			}

			// Each stack whose base name equals oldName is rebuilt with newName as base name and
			// put in place through replace. An empty oldName therefore fills in stacks that have
			// no base stack.
			for (TelcapisStack object : this) {
				if (object.getConfig().getBaseCapisStackName().equals(oldName)) {
					final TelcapisOptions options = object.getConfig().newBuilder().setBaseCapisStackName(newName)
							.build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeBaseCapisStackName(final CsObjectRecordName name) {
			// Deleting CapisStack "S1" turns every base name "S1" in this builder into an empty
			// name rather than removing the stack.
			replaceBaseCapisStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
		}

		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// The stack's name is dropped from rule operands A and B, in normal and hysteresis
			// rulesets, and from the TelStacks' backend stack name, which are the records that
			// hold a stack by name.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telStacks().removeBackendStackName(name);
		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Names are wrapped as present optionals to fit the sibling replace methods, so a
			// rename always leaves a name in place.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		TelcapisStackTable build(final CsObjectTable table) {
			// Builds the immutable table view over this builder's records, linked to the enclosing
			// table.
			return new TelcapisStackTable(table, this);
		}

	}

}
