/*
 * Table of scheduler records inside a CsObjectTable that finds and updates the records referring
 * to a scheduler. The referencing lookup scans SIP UA registrations whose config names the
 * scheduler, and addReferencingObjects adds these to whatever the superclass collects. Its Builder
 * propagates deletion or renaming of a scheduler into the operands of the condition rulesets and
 * into the registrations' scheduler name. traverse marks a scheduler visited and hands it to the
 * visitor without following any child records.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;

import java.util.HashSet;

public final class CsSchedulerTable extends CsSortObjectTable<CsScheduler> {

	public static final PbSort SORT = CsScheduler.SORT;

	private CsSchedulerTable(CsObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds matches to the caller's builder, so results from several lookups can be merged into one
	 * table; a registration matches when its scheduler name equals this scheduler's name, and
	 * registrations with no name are skipped.
	 */
	public void addByCsConditionNameReferencingSipuaRegistration(CsScheduler object,
			CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Linear scan over all SIP UA registrations.
		for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
			PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig().getCsSchedulerName();
			if (name.isPresent()) {
				if (object.getName().equals(name.get())) {
					builder.sipuaRegistrations().add(referencingObject);
				}
			}
		}
	}

	/**
	 * Uses a fresh builder, so the resulting table holds only the matching registrations.
	 */
	public CsObjectTable getByCsConditionNameReferencingSipuaRegistration(CsScheduler object) {
		CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByCsConditionNameReferencingSipuaRegistration(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(CsScheduler object, CsObjectTable.Builder builder) {
		super.addReferencingObjects(object, builder);

		addByCsConditionNameReferencingSipuaRegistration(object, builder);
	}

	@Override
	public void traverse(CsScheduler object, PbOptional<CsObjectRecord<?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The visited set is keyed by name, so a scheduler already reached through another path is
		// neither visited nor added again.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			if (visitor.visit(parent, object)) {
			}
		}
	}

	/**
	 * Starts a builder that holds a copy of this table's records and is tied to the given table
	 * builder.
	 */
	Builder newBuilder(CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends CsSortObjectTable.Builder<CsScheduler> {

		static Builder newInstance(CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(CsObjectTable.Builder tableBuilder, CsSchedulerTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(CsObjectTable.Builder tableBuilder, CsSchedulerTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Removing a scheduler clears its name from operands A and B of both the plain and the
			// hysteresis rulesets of every condition, and from the SIP UA registrations.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.sipuaRegistrations().removeCsSchedulerName(name);
		}

		/**
		 * Both names are wrapped because the replace methods take optionals; the same five places
		 * that removeReferences clears are rewritten here, so the two lists must stay in step.
		 */
		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.sipuaRegistrations().replaceCsSchedulerName(optOldName, optNewName);
		}

		/**
		 * Called with the finished CsObjectTable so the new table can reach its sibling tables.
		 */
		@Override
		CsSchedulerTable build(CsObjectTable table) {
			return new CsSchedulerTable(table, this);
		}
	}
}
