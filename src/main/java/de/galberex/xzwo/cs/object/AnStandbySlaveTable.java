/*
 * Holds the AnStandbySlave objects of one CsObjectTable and keeps their two condition references,
 * main and recovery, consistent. Traversal reports an object and then walks into the main
 * condition before the recovery condition, sharing one visited-name set so each object is reported
 * once. Builder methods rewrite either reference by rebuilding matching objects, and
 * removeReferences and replaceReferences forward name changes to the conditions builder's rule
 * operands.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.condition.CsCondition;

import java.util.HashSet;
import java.util.Iterator;

public final class AnStandbySlaveTable extends
		CsSortObjectTable<AnStandbySlave> {

	// SORT

	public static final PbSort SORT = AnStandbySlave.SORT;

	@Override
	public PbSort getSort() {
		return AnStandbySlaveTable.SORT;
	}

	// CONSTRUCTION

	private AnStandbySlaveTable(
			final CsObjectTable table,
			final AnStandbySlaveTable.Builder builder) {
		super(table, builder);
	}

	// TRAVERSING

	@Override
	public void traverse(
			final AnStandbySlave object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is added before the visitor runs, so cycles end here and the object stays
		// marked even if the visitor stops the descent.
		if (visitedObjects.contains(object.getName())) {
			return;

		} else {
			visitedObjects.add(object.getName());
		}

		// A false result skips both conditions; a configured name with no condition in the table
		// is passed over.
		if (visitor.visit(parent, object)) {
			{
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
				// If the recovery condition is the same object as the main one, it was already
				// visited above and is not reported again.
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

	AnStandbySlaveTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		// Seeds a builder with this table's objects, tied to the table builder used for cross-sort
		// edits.
		return Builder.copyOf(tableBuilder, AnStandbySlaveTable.this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<AnStandbySlave> {

		// CONSTRUCTION

		static AnStandbySlaveTable.Builder newInstance(
				final CsObjectTable.Builder tableBuilder) {
			// Builds without a source table, unlike copyOf.
			return new AnStandbySlaveTable.Builder(tableBuilder);
		}

		static AnStandbySlaveTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbySlaveTable source) {
			return new AnStandbySlaveTable.Builder(tableBuilder, source);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbySlaveTable source) {
			super(tableBuilder, source);
		}

		// SORT

		@Override
		public PbSort getSort() {
			return AnStandbySlaveTable.SORT;
		}

		// REFERENCES

		public void replaceCsConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would change nothing, so no object is rebuilt.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnStandbySlave> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbySlave object = iterator
						.next();

				// The whole optional is compared, so an empty oldName selects slaves with no
				// condition set.
				if (object
						.getConfig()
						.getCsConditionName()
						.equals(oldName)) {

					final AnStandbySlaveOptions options = object
							.getConfig()
							.newBuilder()
							.setCsConditionName(newName)
							.build();

					// Objects are rebuilt rather than changed: new config, new object, then
					// replace swaps it in.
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

			// For example, removing condition C leaves every slave whose condition name was C with
			// an empty one.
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

			final Iterator<AnStandbySlave> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbySlave object = iterator
						.next();

				// Only the recovery field is compared, so a slave whose main condition has the
				// same name is left to replaceCsConditionName.
				if (object
						.getConfig()
						.getRecoveryCsConditionName()
						.equals(oldName)) {

					final AnStandbySlaveOptions options = object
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

		@Override
		public void removeReferences(
				final CsObjectRecordName name) {

			// Strips the name from operands A and B of plain and hysteresis ruleset rules; no
			// slave object is changed by this method.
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

			// Both optionals are present, so operands are renamed but never cleared.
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
		AnStandbySlaveTable build(
				final CsObjectTable table) {
			// Hands this builder's state to the private constructor, linking the table to its
			// parent.
			return new AnStandbySlaveTable(table, this);
		}
	}
}
