/*
 * Holds the TeldtmfStack records of an object table, with lookup, traversal and reference-fixing
 * logic. Lookups scan the enclosing table for TelStacks whose backend stack name equals a DTMF
 * stack's name. traverse goes the other way, from a DTMF stack to the TelStack named in its
 * config, guarded by a visited-name set shared across tables. The nested Builder rewrites or
 * clears that TelStack name, and it forwards a DTMF stack's deletion or rename to the conditions
 * and TelStack builders of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.teldtmf.TeldtmfOptions;
import de.galberex.xzwo.teldtmf.TeldtmfStack;

import java.util.HashSet;

public final class TeldtmfStackTable extends CsSortObjectTable<TeldtmfStack> {

	/**
	 * The table and its Builder report the records' own sort.
	 */
	public static final PbSort SORT = TeldtmfStack.SORT;

	private TeldtmfStackTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * TEL Stacks, die einen der DTMF Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            DTMF Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * @param builder
	 *            Builder, dem die nachfolgenden Objekte hinzugefuegt werden.
	 */
	public void addByBackendStackNameReferencingTelStacks(final TeldtmfStack object,
			final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Every TelStack of the enclosing table is checked. A present backend name equal to this
		// stack's name adds that TelStack to the given builder.
		for (final TelStack referencingObject : table.telStacks()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * TEL Stacks, die einen der DTMF Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            DTMF Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * 
	 * @return Nachfolgende Objekte
	 */
	public CsObjectTable getByBackendStackNameReferencingTelStacks(final TeldtmfStack object) {
		// Collects into a new builder, so the returned table holds only the referencing TelStacks.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		addByBackendStackNameReferencingTelStacks(object, builder);

		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TeldtmfStack object, final CsObjectTable.Builder builder) {
		// The inherited referencing objects are added first, then the TelStacks using this stack
		// as backend.
		super.addReferencingObjects(object, builder);

		addByBackendStackNameReferencingTelStacks(object, builder);
	}

	/**
	 * Traversiere ueber sich selbst hinausreichende Referenzen.
	 * 
	 * @param object
	 *            TEL DTMF Stack.
	 * @param parent
	 *            Objekt, dessen Traversierung auf object gefuehrt hat.
	 * @param visitedObjects
	 *            Besuchte Objekte.
	 * @param visitor
	 *            Objekt-Besucher.
	 */
	@Override
	public void traverse(final TeldtmfStack object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Because the set is shared, a walk that comes back to this stack through its TelStack
		// stops here instead of looping.
		if (visitedObjects.contains(object.getName())) {
			return;
		}

		visitedObjects.add(object.getName());

		// A false from the visitor keeps the stack marked but does not follow its TelStack.
		if (!visitor.visit(parent, object)) {
			return;
		}

		// The TelStack named in the config is traversed only when the lookup finds it, with this
		// DTMF stack as parent.
		final PbOptional<TelStack> telStack = table.telStacks().get(object.getConfig().getTelStackName());
		if (telStack.isPresent()) {
			table.telStacks().traverse(telStack.get(), PbOptional.of(object), visitedObjects, visitor);
		}
	}

	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<TeldtmfStack> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TeldtmfStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final TeldtmfStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return TeldtmfStackTable.SORT;
		}

		public void replaceTelStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal optionals mean no stack would change, so the loop is skipped.
			if (newName.equals(oldName)) {
				return;
			}

			// Matching stacks are rebuilt with newName as TelStack name in an otherwise unchanged
			// config, then swapped in with replace. An empty oldName matches stacks with no
			// TelStack name.
			for (TeldtmfStack object : this) {
				if (object.getConfig().getTelStackName().equals(oldName)) {
					final TeldtmfOptions options = object.getConfig().newBuilder().setTelStackName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeTelStackName(final CsObjectRecordName name) {
			// Removal clears the name. Deleting TelStack "T1" leaves its DTMF stacks in this
			// builder with an empty TelStack name.
			replaceTelStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
		}

		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// The deleted DTMF stack's name is removed from the four rule operand kinds in the
			// conditions and from the TelStacks' backend stack name.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telStacks().removeBackendStackName(name);
		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Present optionals on both sides match the sibling replace methods' signature, so a
			// rename never clears a reference.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		TeldtmfStackTable build(final CsObjectTable table) {
			// Creates the table from this builder's records, tied to the enclosing table for
			// lookups.
			return new TeldtmfStackTable(table, this);
		}

	}

}
