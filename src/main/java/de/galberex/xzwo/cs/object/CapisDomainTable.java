/*
 * Holds the capis domain records of a combined object table and walks from a domain to the records
 * it names. Traversal marks the domain visited and asks the visitor whether to descend. It then
 * recurses into each listed capis stack and the named IPC server through their own tables, passing
 * the domain as parent and sharing one visited set. The nested Builder rewrites domains when a
 * capis stack or IPC server they name is renamed or removed, and cleans condition rules when a
 * domain itself goes away.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.capis.domain.CapisDomainOptions;
import de.galberex.xzwo.ipc.server.IpcServer;

import java.util.HashSet;

public final class CapisDomainTable
	extends
	CsSortObjectTable<CapisDomain>

{
	public static final PbSort			SORT	=
		CapisDomain.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}


	@Override
	public void traverse(
		final CapisDomain object,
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

		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());

		// A false result from the visitor prunes the walk below this domain, while the domain
		// itself stays marked as visited.
		if (!visitor.visit(parent,
			object)) {
			return;
		}

		for (final CsObjectRecordName capisStackName :
			object.getConfig().getCapisStackNames()) {
			// Names with no matching capis stack in the table are skipped rather than failing the
			// walk.
			final PbOptional<CapisStack> optcapisStack =
				this.table.capisStacks().get(capisStackName);
			if (optcapisStack.isPresent()) {
				this.table.capisStacks().traverse(optcapisStack.get(),
					PbOptional.of(object),
					visitedObjects,
					visitor);
			}
		}

		// The IPC server is looked up after all capis stacks, so the visit order is stacks first,
		// then the server.
		final PbOptional<IpcServer> optIpcServer =
			this.table.ipcServers().get(object.getConfig().getIpcServerName());
		if (optIpcServer.isPresent()) {
			this.table.ipcServers().traverse(optIpcServer.get(),
				PbOptional.of(object),
				visitedObjects,
				visitor);
		}
	}


	CapisDomainTable.Builder newBuilder(
		final CsObjectTable.Builder tableBuilder) {
		return CapisDomainTable.Builder.copyOf(tableBuilder,
			this);
	}


	public static final class Builder
		extends
		CsSortObjectTable.Builder<CapisDomain>
	{
		static CapisDomainTable.Builder newInstance(
			final CsObjectTable.Builder tableBuilder) {
			return new CapisDomainTable.Builder(tableBuilder);
		}

		static CapisDomainTable.Builder copyOf(
			final CsObjectTable.Builder tableBuilder,
			final CapisDomainTable source) {
			return new CapisDomainTable.Builder(tableBuilder,
				source);
		}


		private Builder(
			final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
			final CsObjectTable.Builder tableBuilder,
			final CapisDomainTable source) {
			super(tableBuilder,
				source);
		}


		@Override
		public PbSort getSort() {
			return SORT;
		}


		/**
		 * Rewrites each domain whose capis stack names contain oldName: the name is removed and,
		 * if newName is present, newName is added, so an empty newName just drops the reference.
		 * For example, a domain listing {a, b} becomes {b, c} when a is renamed to c, and {b} when
		 * a is removed.
		 */
		public void replaceCapisStackName(
			final CsObjectRecordName oldName,
			final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName,
				"oldName");
			PbArguments.checkNotNull(newName,
				"newName");
			// A rename to the same name returns before any domain is rebuilt.
			if (newName.isPresent() && newName.get().equals(oldName)) {
				// no change
				return;
			}

			for (final CapisDomain object : this) {
				if (object.getConfig().getCapisStackNames().contains(oldName)) {
					final CsObjectRecordNameSet.Builder capisStackNamesBuilder =
						object.getConfig().getCapisStackNames().newBuilder();
					capisStackNamesBuilder.remove(oldName);
					if (newName.isPresent()) {
						capisStackNamesBuilder.add(newName.get());
					}

					// Records are rebuilt rather than changed in place: a new name set, then new
					// options, then a new domain that is handed to replace.
					CapisDomainOptions domainOptions =
						object.getConfig().newBuilder().setCapisStackNames(capisStackNamesBuilder.build()).build();
					CapisDomain updatedCapisDomain =
						object.newBuilder().setConfig(domainOptions).build();
					this.replace(updatedCapisDomain);
				}
			}
		}

		public void removeCapisStackName(
			final CsObjectRecordName name) {
			this.replaceCapisStackName(name,
				PbOptional.<CsObjectRecordName>empty());
		}


		/**
		 * Both names are optional because a domain's IPC server name is optional. Each domain
		 * whose IPC server name equals oldName gets newName, which may be empty.
		 */
		public void replaceIpcServerName(
			final PbOptional<CsObjectRecordName> oldName,
			final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName,
				"oldName");
			PbArguments.checkNotNull(newName,
				"newName");
			// Equal optionals, including two empty ones, mean nothing would change.
			if (newName.equals(oldName)) {
				// no change
				return;
			}

			for (final CapisDomain object : this) {
				if (object.getConfig().getIpcServerName().equals(oldName)) {

					CapisDomainOptions updatedDomainOptions =
						object.getConfig().newBuilder().setIpcServerName(newName).build();
					CapisDomain updatedCapisDomain =
						object.newBuilder().setConfig(updatedDomainOptions).build();
					this.replace(updatedCapisDomain);
				}
			}
		}

		/**
		 * Clears the IPC server reference in every domain that names it by replacing it with an
		 * empty name.
		 */
		public void removeIpcServerName(
			final CsObjectRecordName name) {
			this.replaceIpcServerName(PbOptional.of(name),
				PbOptional.<CsObjectRecordName>empty());
		}


		@Override
		public void removeReferences(
			final CsObjectRecordName name) {
			// Deleting a domain only touches condition rule operands A and B in plain and
			// hysteresis rule sets. No other table's references are changed here.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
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
		}


		@Override
		CapisDomainTable build(
			final CsObjectTable table) {
			return new CapisDomainTable(table,
				this);
		}
	}


	private CapisDomainTable(
		final CsObjectTable table,
		final CapisDomainTable.Builder builder) {
		super(table,
			builder);
	}
}
