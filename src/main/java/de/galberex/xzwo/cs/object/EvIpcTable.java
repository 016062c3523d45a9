package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.ipc.EvIpc;

import java.util.HashSet;

/**
 * Sort-specific table of EV_IPC objects.
 */
public final class EvIpcTable
		extends
			CsSortObjectTable<EvIpc> {

	/** the sort of the objects in this table */
	public static final PbSort SORT =
			EvIpc.SORT;

	/**
	 * Constructor.
	 * 
	 * @param csObjectTable
	 *            the parent object table (not <b>null</b>)
	 * @param builder
	 *            the builder from which to derive this object (not <b>null</b>)
	 */
	private EvIpcTable(
			CsObjectTable csObjectTable,
			final EvIpcTable.Builder builder) {
		super(csObjectTable, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Add all EV objects whose options contain an IPC backend name matching
	 * <code>object</code>.
	 * 
	 * @param object
	 *            the backend object (not <b>null</b>)
	 * @param result
	 *            the builder to which all hit objects get added (not
	 *            <b>null</b>)
	 */
	public void addByEvTransportOptionsBackendNameReferencingEvTransport(
			final EvIpc object,
			final CsObjectTable.Builder result) {
		PbArguments.checkNotNull(
				object,
				"object");
		PbArguments.checkNotNull(
				result,
				"builder");

		// Scans every EV object in the parent table, not just this sort, because the reference
		// runs from the EV options to the backend and there is no reverse index. Cost grows with
		// the number of EV objects.
		for ( final Ev referencingObject : this.table.evTransports() ) {
			final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig()
							.getBackendName();
			// An EV without a backend name has an empty optional and never matches. Only a present
			// name equal to this object's name counts.
			if ( name.isPresent()
					&& object.getName().equals(
							name.get()) ) {
				result.evTransports().add(
						referencingObject);
			}
		}
	}

	/**
	 * Get all EV objects whose options contain an IPC backend name matching
	 * <code>object</code>.
	 * 
	 * @param object
	 *            the backend object (not <b>null</b>)
	 * @return the result set of all hit objects (not <b>null</b>)
	 */
	public CsObjectTable getByEvTransportOptionsBackendNameReferencingEvTransport(
			final EvIpc object) {
		final CsObjectTable.Builder tableBuilder =
				CsObjectTable.Builder.newInstance();
		// A fresh builder isolates this lookup, so the returned table holds only the EV objects
		// that reference this object.
		addByEvTransportOptionsBackendNameReferencingEvTransport(
				object,
				tableBuilder);
		return tableBuilder.build();
	}

	@Override
	public void addReferencingObjects(
			final EvIpc object,
			final CsObjectTable.Builder result) {
		// The generic references found by the base class come first, then the EV objects whose
		// backend name points here. Both land in the same builder.
		super.addReferencingObjects(
				object,
				result);
		addByEvTransportOptionsBackendNameReferencingEvTransport(
				object,
				result);
	}

	@Override
	public void traverse(
			final EvIpc object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(
				object,
				"object");
		PbArguments.checkNotNull(
				parent,
				"parent");
		PbArguments.checkNotNull(
				visitedObjects,
				"visitedObjects");
		PbArguments.checkNotNull(
				visitor,
				"visitor");

		// Names, not object identity, mark a node as visited. Two objects with the same name are
		// treated as one, and a cycle of references stops here instead of recursing forever.
		if ( visitedObjects.contains(object.getName()) ) {
			// visited object already - end of recursion
			return;
		}

		// The name is marked before the visitor runs, so a re-entrant traversal reached from the
		// visitor sees this object as already done.
		visitedObjects.add(object.getName());
		// The visitor's return value is ignored because there are no children to descend into.
		visitor.visit(
				parent,
				object);

		// EV IPC has no further references so far
	}

	EvIpcTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		return EvIpcTable.Builder.copyOf(
				tableBuilder,
				this);
	}

	/**
	 * Builder for {@link EvIpcTable} objects.
	 */
	public static final class Builder
			extends
				CsSortObjectTable.Builder<EvIpc> {

		/**
		 * Create an empty builder.
		 * 
		 * @param csObjectTable
		 *            the parent table of the objects in this table (not
		 *            <b>null</b>)
		 */
		static EvIpcTable.Builder newInstance(
				final CsObjectTable.Builder csObjectTable) {
			return new EvIpcTable.Builder(
					csObjectTable);
		}

		/**
		 * Create a builder initialized from a source table.
		 * 
		 * @param tableBuilder
		 *            the parent table of the objects in this table (not
		 *            <b>null</b>)
		 * @param csTable
		 *            the source table (not <b>null</b>)
		 */
		static EvIpcTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final EvIpcTable csTable) {
			return new EvIpcTable.Builder(
					tableBuilder,
					csTable);
		}

		/** {@link #newInstance(CsObjectTable.Builder)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable) {
			super(csObjectTable);
		}

		/** {@link #copyOf(CsObjectTable.Builder, EvIpcTable)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable,
				final EvIpcTable csTable) {
			super(
					csObjectTable,
					csTable);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public void removeReferences(
				final CsObjectRecordName name) {
			// Operands A and B of plain rulesets and of hysteresis rulesets can each name this
			// object. All four must be cleared, or a condition keeps a dangling name after
			// removal.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
					name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
					name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(
					name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(
					name);
		}

		@Override
		public void replaceReferences(
				final CsObjectRecordName oldName,
				final CsObjectRecordName newName) {
			// The condition API takes optionals. Wrapping both names means a rename always
			// replaces with a present name and never clears.
			final PbOptional<CsObjectRecordName> optOldName =
					PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName =
					PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(
					optOldName,
					optNewName);
		}

		@Override
		EvIpcTable build(
				final CsObjectTable csObjectTable) {
			return new EvIpcTable(
					csObjectTable,
					this);
		}
	}
}
