/*
 * Holds the AnStandbyMaster objects of one CsObjectTable and keeps each object's four references
 * consistent: a condition, a link IPC client, a handover condition and a recovery condition.
 * Traversal reports an object, then walks depth-first into those references in that fixed order,
 * all sharing one visited-name set. Each reference has a replace method that rebuilds matching
 * objects with the new name and a remove method that clears it through replace. Edits run on a
 * Builder obtained from newBuilder and become a table again through build.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.ipc.client.IpcClient;

import java.util.HashSet;
import java.util.Iterator;

public final class AnStandbyMasterTable extends
		CsSortObjectTable<AnStandbyMaster> {

	// SORT

	public static final PbSort SORT = AnStandbyMaster.SORT;

	@Override
	public PbSort getSort() {
		return AnStandbyMasterTable.SORT;
	}

	// CONSTRUCTION

	private AnStandbyMasterTable(
			final CsObjectTable table,
			final AnStandbyMasterTable.Builder builder) {
		super(table, builder);
	}

	// TRAVERSING

	@Override
	public void traverse(
			final AnStandbyMaster object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// Marking the name before the visitor runs stops cycles and keeps an object reached
		// through several parents from being reported twice.
		if (visitedObjects.contains(object.getName())) {
			return;

		} else {
			visitedObjects.add(object.getName());
		}

		// A false result skips all four references; each lookup that finds no object under the
		// configured name is skipped without error.
		if (visitor.visit(parent, object)) {
			{
				// Because the visited set is shared, a condition referenced both here and as
				// handover or recovery condition is reported only under this first reference.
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
				// The link client lives in the IPC client table, not the conditions table, so its
				// lookup and traversal go through ipcClients.
				final PbOptional<IpcClient> linkIpcClient = table
						.ipcClients()
						.get(object
								.getConfig()
								.getLinkIpcClientName());

				if (linkIpcClient.isPresent()) {
					table
							.ipcClients()
							.traverse(
									linkIpcClient.get(),
									PbOptional.of(object),
									visitedObjects,
									visitor);
				}
			}

			{
				final PbOptional<CsCondition> handoverCsCondition = table
						.csConditions()
						.get(object
								.getConfig()
								.getHandoverCsConditionName());

				if (handoverCsCondition.isPresent()) {
					// This object is passed as parent for every reference, so the visitor sees
					// each child under the master that reached it first.
					table
							.csConditions()
							.traverse(
									handoverCsCondition.get(),
									PbOptional.of(object),
									visitedObjects,
									visitor);
				}
			}

			{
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

	AnStandbyMasterTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		// Seeds a builder with this table's objects and binds it to the table builder whose
		// conditions builder the reference methods edit.
		return Builder.copyOf(tableBuilder, AnStandbyMasterTable.this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<AnStandbyMaster> {

		// CONSTRUCTION

		static AnStandbyMasterTable.Builder newInstance(
				final CsObjectTable.Builder tableBuilder) {
			// Starts a builder with no source table, unlike copyOf.
			return new AnStandbyMasterTable.Builder(tableBuilder);
		}

		static AnStandbyMasterTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbyMasterTable source) {
			return new AnStandbyMasterTable.Builder(tableBuilder, source);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder,
				final AnStandbyMasterTable source) {
			super(tableBuilder, source);
		}

		// SORT

		@Override
		public PbSort getSort() {
			return AnStandbyMasterTable.SORT;
		}

		// REFERENCES

		public void replaceCsConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would change nothing, so the loop and any rebuilding are skipped.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnStandbyMaster> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyMaster object = iterator
						.next();

				// The whole optional is compared, so an empty oldName matches objects with no
				// condition set.
				if (object
						.getConfig()
						.getCsConditionName()
						.equals(oldName)) {

					final AnStandbyMasterOptions options = object
							.getConfig()
							.newBuilder()
							.setCsConditionName(newName)
							.build();

					// The config and then the object are rebuilt, since the object is not edited
					// in place, and replace swaps the rebuilt one in.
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

			// For example, removing condition C sets the field to empty on every object whose
			// condition name equals C.
			replaceCsConditionName(
					PbOptional.<CsObjectRecordName> of(name),
					PbOptional.<CsObjectRecordName> empty());
		}

		public void replaceLinkIpcClientName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnStandbyMaster> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyMaster object = iterator
						.next();

				// Same pattern as the condition rename, applied to the link IPC client name only.
				if (object
						.getConfig()
						.getLinkIpcClientName()
						.equals(oldName)) {

					final AnStandbyMasterOptions options = object
							.getConfig()
							.newBuilder()
							.setLinkIpcClientName(newName)
							.build();

					object = object
							.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		public void removeLinkIpcClientName(
				final CsObjectRecordName name) {

			replaceLinkIpcClientName(
					PbOptional.<CsObjectRecordName> of(name),
					PbOptional.<CsObjectRecordName> empty());
		}

		public void replaceHandoverCsConditionName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnStandbyMaster> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyMaster object = iterator
						.next();

				// Matches on the handover condition field alone, so an object whose main condition
				// has the same name is not touched by this method.
				if (object
						.getConfig()
						.getHandoverCsConditionName()
						.equals(oldName)) {

					final AnStandbyMasterOptions options = object
							.getConfig()
							.newBuilder()
							.setHandoverCsConditionName(newName)
							.build();

					object = object
							.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		public void removeHandoverCsConditionName(
				final CsObjectRecordName name) {

			replaceHandoverCsConditionName(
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

			final Iterator<AnStandbyMaster> iterator = iterator();
			while (iterator.hasNext()) {
				AnStandbyMaster object = iterator
						.next();

				// Matches on the recovery condition field alone; a name used in several fields
				// needs each matching rename or remove method.
				if (object
						.getConfig()
						.getRecoveryCsConditionName()
						.equals(oldName)) {

					final AnStandbyMasterOptions options = object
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

			// Removes the given name from operands A and B of plain and hysteresis ruleset rules;
			// the master objects in this table are not changed here.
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

			// Both names are wrapped as present, so this only renames operands and cannot clear
			// them.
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
		AnStandbyMasterTable build(
				final CsObjectTable table) {
			// Hands this builder's state to the private constructor and links the new table to its
			// parent.
			return new AnStandbyMasterTable(table, this);
		}
	}
}
