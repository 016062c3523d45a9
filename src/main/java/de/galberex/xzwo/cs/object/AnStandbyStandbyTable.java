/*
 * Holds the standby records of the object table, walks from each record to the conditions it
 * names, and keeps those names current when conditions are renamed or removed. Traversal checks
 * and fills the shared visited set, reports the record to the visitor, and on a true answer
 * descends into the conditions table, first for the primary condition and then for the recovery
 * condition. The builder rewrites records whose condition names match. When a standby record
 * itself is removed or renamed, the builder forwards that name to the four operand name lists of
 * the conditions table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandby;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandbyOptions;
import de.galberex.xzwo.cs.condition.CsCondition;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of AnStandbyStandby records, each naming up to two conditions.
 */
public final class AnStandbyStandbyTable extends
		CsSortObjectTable<AnStandbyStandby> {

	// SORT

	public static final PbSort SORT = AnStandbyStandby.SORT;

	@Override
	public PbSort getSort() {
		return AnStandbyStandbyTable.SORT;
	}

	// CONSTRUCTION

	private AnStandbyStandbyTable(
			final CsObjectTable table,
			final AnStandbyStandbyTable.Builder builder) {
		super(table, builder);
	}

	// TRAVERSING

	@Override
	public void traverse(
			final AnStandbyStandby object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// A name already in the set ends the call before the visitor runs. Otherwise the name is
		// recorded first, so a later loop back to this record stops here.
		if (visitedObjects.contains(object.getName())) {
			return;

		} else {
			visitedObjects.add(object.getName());
		}

		// A false answer skips both condition lookups, which prunes the walk below this record.
		if (visitor.visit(parent, object)) {
			{
				// An empty or unknown condition name gives an empty lookup, and nothing is
				// traversed for it.
				final PbOptional<CsCondition> csCondition = table
						.csConditions()
						.get(object
								.getConfig()
								.getCsConditionName());

				if (csCondition.isPresent()) {
					table
							.csConditions()
							.traverse(
									csCondition.get(),
									PbOptional.of(object),
									visitedObjects,
									visitor);
				}
			}

			{
				// The recovery condition is walked after the primary one and gets the same visited
				// set, so both branches share one record of names already seen.
				final PbOptional<CsCondition> recoveryCsCondition = table
						.csConditions()
						.get(object
								.getConfig()
								.getRecoveryCsConditionName());

				if (recoveryCsCondition.isPresent()) {
					table
							.csConditions()
							.traverse(
									recoveryCsCondition.get(),
									PbOptional.of(object),
									visitedObjects,
									visitor);
				}
			}
		}
	}

	// BUILDER

	AnStandbyStandbyTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		// Seeds a builder with this table's records, tied to the given parent builder so that
		// reference updates reach the conditions table builder.
		return Builder.copyOf(tableBuilder, AnStandbyStandbyTable.this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<AnStandbyStandby> {

		// CONSTRUCTION

		static AnStandbyStandbyTable.Builder newInstance(
				final CsObjectTable.Builder tableBuilder) {
			return new AnStandbyStandbyTable.Builder(tableBuilder);
		}

		static AnStandbyStandbyTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbyStandbyTable source) {
			return new AnStandbyStandbyTable.Builder(tableBuilder, source);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbyStandbyTable source) {
			super(tableBuilder, source);
		}

		// SORT

		@Override
		public PbSort getSort() {
			return AnStandbyStandbyTable.SORT;
		}

		// REFERENCES

		public void replaceCsConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would rewrite records to what they already hold. Otherwise, if oldName
			// is empty and newName is set, every record with no condition gets newName; if oldName
			// is set and newName is empty, matching records lose their condition.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnStandbyStandby> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyStandby object = iterator
						.next();

				if (object
						.getConfig()
						.getCsConditionName()
						.equals(oldName)) {

					// Records change only through copies: the options are rebuilt with the new
					// name, the record is rebuilt with those options, and replace puts the copy
					// into the builder.
					final AnStandbyStandbyOptions options = object
							.getConfig()
							.newBuilder()
							.setCsConditionName(newName)
							.build();

					object = object
							.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		public void removeCsConditionName(
				final CsObjectRecordName name) {

			// Removal is a replacement with an empty name, so the record stays and only its
			// primary condition reference is cleared.
			replaceCsConditionName(
					PbOptional.<CsObjectRecordName> of(name),
					PbOptional.<CsObjectRecordName> empty());
		}

		public void replaceRecoveryCsConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			// This is the same scan as the primary one, but it compares and rewrites only the
			// recovery name and leaves the primary name as it is.
			final Iterator<AnStandbyStandby> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyStandby object = iterator
						.next();

				if (object
						.getConfig()
						.getRecoveryCsConditionName()
						.equals(oldName)) {

					final AnStandbyStandbyOptions options = object
							.getConfig()
							.newBuilder()
							.setRecoveryCsConditionName(newName)
							.build();

					object = object
							.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		public void removeRecoveryCsConditionName(
				final CsObjectRecordName name) {

			replaceRecoveryCsConditionName(
					PbOptional.<CsObjectRecordName> of(name),
					PbOptional.<CsObjectRecordName> empty());
		}

		/**
		 * Only the four operand name lists of the conditions table can refer to a standby system,
		 * so only those are cleared.
		 */
		@Override
		public void removeReferences(
				final CsObjectRecordName name) {

			tableBuilder
					.csConditions()
					.removeRulesetRulesOperandAObjectName(name);

			tableBuilder
					.csConditions()
					.removeRulesetRulesOperandBObjectName(name);

			tableBuilder
					.csConditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);

			tableBuilder
					.csConditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public void replaceReferences(
				final CsObjectRecordName oldName,
				final CsObjectRecordName newName) {

			// Both names are wrapped as present optionals, so this path sets matching operands to
			// the new name and never clears them.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder
					.csConditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		// BUILD

		@Override
		AnStandbyStandbyTable build(
				final CsObjectTable table) {
			// The new table keeps the finished parent table, through which traverse resolves
			// condition names.
			return new AnStandbyStandbyTable(table, this);
		}
	}
}
