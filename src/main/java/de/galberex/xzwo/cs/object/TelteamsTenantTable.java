/*
 * Holds the TelteamsTenant records of a CsObjectTable and the name links between tenants and other
 * records. Tel stacks point at a tenant through their backend stack name, which
 * addReferencingObjects gathers. In the other direction, traverse follows the tenant's stack name,
 * its mpo MNS Teams domain name and each proxy site's Tel stack name through the shared table. The
 * nested Builder rebuilds and replaces tenants when one of those names changes. Its
 * removeReferences and replaceReferences carry a tenant's removal or rename into condition
 * operands and Tel stack backend stack names.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantSite;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantSiteList;

import java.util.HashSet;
import java.util.Iterator;

public final class TelteamsTenantTable extends CsSortObjectTable<TelteamsTenant> {

	public static final PbSort SORT = TelteamsTenant.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}

	public void addByBackendStackNameReferencingTelStacks(final TelteamsTenant object,
			final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		// A Tel stack is added when its backend stack name is set and equals this tenant's name.
		// For example, a stack with backend stack name "t1" is collected for tenant "t1" and
		// skipped for "t2" or when the name is unset.
		for (final TelStack referencingObject : this.table.telStacks()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Uses a fresh builder, so the result holds only the matching Tel stacks.
	 */
	public CsObjectTable getByBackendStackNameReferencingTelStacks(final TelteamsTenant object) {
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBackendStackNameReferencingTelStacks(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TelteamsTenant object, final CsObjectTable.Builder builder) {
		// Superclass references come first, then Tel stacks linked by backend stack name, all in
		// the same builder.
		super.addReferencingObjects(object, builder);
		addByBackendStackNameReferencingTelStacks(object, builder);
	}

	@Override
	public void traverse(final TelteamsTenant object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// Marking the name before the visit stops cycles and second paths from visiting this
		// tenant again.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result skips all three kinds of links below, while the tenant stays marked
			// as visited.
			if (visitor.visit(parent, object)) {
				// The stack name is looked up as a TelteamsStack and the MPO MNS Teams domain name as
				// an MnsTeamsDomain. Whichever lookups find a record are traversed, which can be
				// both.
				final PbOptional<TelteamsStack> connectivity = this.table.telteamsStacks().get(object.getConfig().getStackName());
				if (connectivity.isPresent()) {
					this.table.telteamsStacks().traverse(connectivity.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}

				final PbOptional<MnsTeamsDomain> mpoMnsTeamsDomain = this.table.mnsTeamsDomains().get(object.getConfig().getMpoMnsTeamsDomainName());
				if (mpoMnsTeamsDomain.isPresent()) {
					this.table.mnsTeamsDomains().traverse(mpoMnsTeamsDomain.get(), PbOptional.of(object),
							visitedObjects, visitor);
				}

				// Proxy sites are followed in list order. Several sites naming one Tel stack lead
				// to a single visit because the visited set is shared.
				for (final TelteamsTenantSite proxySite : object.getConfig().getProxySites()) {
					final PbOptional<TelStack> node = this.table.telStacks().get(proxySite.getTelStackName());
					if (node.isPresent()) {
						this.table.telStacks().traverse(node.get(), PbOptional.of(object), visitedObjects, visitor);
					}
				}
			}
		}
	}

	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	private TelteamsTenantTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	public static final class Builder extends CsSortObjectTable.Builder<TelteamsTenant> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelteamsTenantTable source) {
			return new Builder(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Sets the stack name to newName on every tenant whose value equals oldName.
		 * TelteamsStackTable.Builder reaches this through removeStackName and through
		 * replaceReferences, following a stack's removal or rename.
		 */
		public void replaceStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names would rebuild every matching tenant to the same value, so nothing is
			// done.
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsTenant> iterator = iterator(); iterator.hasNext();) {
				TelteamsTenant object = iterator.next();
				if (object.getConfig().getStackName().equals(oldName)) {
					final TelteamsTenantOptions options = object.getConfig().newBuilder()
							.setStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		public void removeStackName(final CsObjectRecordName name) {
			replaceStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Uses the same match, rebuild and replace steps, applied to the mpo MNS Teams domain
		 * name. An empty oldName matches tenants with the field unset.
		 */
		public void replaceMpoMnsTeamsDomainName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsTenant> iterator = iterator(); iterator.hasNext();) {
				TelteamsTenant object = iterator.next();
				if (object.getConfig().getMpoMnsTeamsDomainName().equals(oldName)) {
					final TelteamsTenantOptions options = object.getConfig().newBuilder()
							.setMpoMnsTeamsDomainName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the mpo MNS Teams domain name wherever it equals name.
		 */
		public void removeMpoMnsTeamsDomainName(final CsObjectRecordName name) {
			replaceMpoMnsTeamsDomainName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Rewrites the Tel stack name of each proxy site that equals oldName and keeps the other
		 * sites and their positions. For sites [A, B, A] and oldName A, indexes 0 and 2 get
		 * newName, B is left alone, and the tenant is replaced once.
		 */
		public void replaceProxySitesTelStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsTenant> iterator = iterator(); iterator.hasNext();) {
				TelteamsTenant object = iterator.next();
				// created only once a site actually refers to the old name
				TelteamsTenantSiteList.Builder proxySitesBuilder = null;
				// The loop reads the list of the unmodified record, so index i stays aligned with
				// the copy held in proxySitesBuilder.
				for (int i = 0; i < object.getConfig().getProxySites().size(); i++) {
					final TelteamsTenantSite proxySite = object.getConfig().getProxySites().get(i);
					if (proxySite.getTelStackName().equals(oldName)) {
						if (proxySitesBuilder == null) {
							proxySitesBuilder = object.getConfig().getProxySites()
									.newBuilder();
						}
						proxySitesBuilder.set(i, proxySite.newBuilder()
								.setTelStackName(newName)
								.build());
					}
				}
				// Only tenants with at least one matching site have a builder here. A tenant with
				// no match is neither rebuilt nor replaced.
				if (proxySitesBuilder != null) {
					final TelteamsTenantOptions options = object.getConfig().newBuilder()
							.setProxySites(proxySitesBuilder.build())
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * An empty newName leaves each matching site in the list with its Tel stack name unset; no
		 * site is dropped.
		 */
		public void removeProxySitesTelStackName(final CsObjectRecordName name) {
			replaceProxySitesTelStackName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// Clears name from operand A and B of condition ruleset and hysteresis ruleset rules,
			// then unsets the backend stack name of each Tel stack that pointed at this tenant.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			this.tableBuilder.telStacks().removeBackendStackName(name);

		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Present optionals on both sides mean unset fields are never matched, and the callees
			// return early only when the names are equal.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			this.tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);

		}

		@Override
		TelteamsTenantTable build(final CsObjectTable table) {
			return new TelteamsTenantTable(table, this);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final TelteamsTenantTable source) {
			super(tableBuilder, source);
		}

	}

}
