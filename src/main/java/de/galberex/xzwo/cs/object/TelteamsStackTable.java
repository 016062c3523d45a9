/*
 * Holds the TelteamsStack records of a CsObjectTable and keeps the name links around them
 * consistent. Reads go through the shared parent table. Tenants that reference a stack are found
 * by matching their stack name. traverse walks from a stack to the routes and Telsip stacks its
 * config names, sharing one visited-name set so each record is reached once. The nested Builder
 * changes a record by rebuilding its options and replacing it. Its removeReferences and
 * replaceReferences carry a removed or renamed stack name into condition operands and tenant stack
 * names through the parent table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.stack.TelteamsStackOptions;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;

import java.util.HashSet;
import java.util.Iterator;

public final class TelteamsStackTable extends CsSortObjectTable<TelteamsStack> {

	/**
	 * Reuses the record type's sort, so the table and its Builder report the same sort as the
	 * records they hold.
	 */
	public static final PbSort SORT = TelteamsStack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds every TelteamsTenant whose stack name equals this stack's name. A tenant with no such
	 * name set is never added, and a tenant is added at most once per call.
	 */
	public void addByStackNameReferencingTelteamsTenants(final TelteamsStack object,
			final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		// This is a linear scan over every tenant in the parent table, so the cost grows with the
		// tenant count.
		for (final TelteamsTenant referencingObject : this.table.telteamsTenants()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
					.getStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telteamsTenants().add(referencingObject);
			}
		}
	}

	/**
	 * Collects into a fresh builder, so the returned table holds only the referencing tenants and
	 * none of this table's stacks.
	 */
	public CsObjectTable getByStackNameReferencingTelteamsTenants(final TelteamsStack object) {
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByStackNameReferencingTelteamsTenants(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TelteamsStack object, final CsObjectTable.Builder builder) {
		// References known to the superclass are gathered first, and tenants linked by stack name
		// are then added to the same builder.
		super.addReferencingObjects(object, builder);
		addByStackNameReferencingTelteamsTenants(object, builder);
	}

	@Override
	public void traverse(final TelteamsStack object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The name is recorded before the visitor runs. A cycle back to this stack, or a second
		// path to it, therefore stops here instead of recursing or visiting twice.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// A false result from the visitor prunes the walk: none of the four linked records is
			// visited from here, yet this stack stays marked as visited.
			if (visitor.visit(parent, object)) {
				// Each link is looked up by its optional name and traversed only when a record is
				// found, with this stack as parent. The order is cloud route, cloud Telsip stack,
				// sba route, sba Telsip stack. Because the visited set is shared, a record named
				// by two links is visited under the first one only.
				final PbOptional<SiprtRoute> cloudExplicitRoute = this.table.siprtRoutes().get(object.getConfig().getCloudExplicitRouteName());
				if (cloudExplicitRoute.isPresent()) {
					this.table.siprtRoutes().traverse(cloudExplicitRoute.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}

				final PbOptional<TelsipStack> cloudTelsipStack = this.table.telsipStacks().get(object.getConfig().getCloudTelsipStackName());
				if (cloudTelsipStack.isPresent()) {
					this.table.telsipStacks().traverse(cloudTelsipStack.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}

				final PbOptional<SiprtRoute> sbaExplicitRoute = this.table.siprtRoutes().get(object.getConfig().getSbaExplicitRouteName());
				if (sbaExplicitRoute.isPresent()) {
					this.table.siprtRoutes().traverse(sbaExplicitRoute.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}

				final PbOptional<TelsipStack> sbaTelsipStack = this.table.telsipStacks().get(object.getConfig().getSbaTelsipStackName());
				if (sbaTelsipStack.isPresent()) {
					this.table.telsipStacks().traverse(sbaTelsipStack.get(), PbOptional.of(object), visitedObjects,
							visitor);
				}
			}
		}
	}

	/**
	 * Starts a builder pre-filled with this table's records and attached to the given parent
	 * builder, so its reference updates reach the other tables.
	 */
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	private TelteamsStackTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	public static final class Builder extends CsSortObjectTable.Builder<TelteamsStack> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelteamsStackTable source) {
			return new Builder(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Rewrites the cloud Telsip stack name on every stack whose current value equals oldName.
		 * Both are optionals, so an empty oldName matches stacks with the field unset, and an
		 * empty newName clears it. For example, oldName "a" with an empty newName turns every "a"
		 * into an unset field.
		 */
		public void replaceCloudTelsipStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names would rebuild records with identical values, so the call returns without
			// touching anything.
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsStack> iterator = iterator(); iterator.hasNext();) {
				TelteamsStack object = iterator.next();
				if (object.getConfig().getCloudTelsipStackName().equals(oldName)) {
					// Records are not edited in place: the options are rebuilt with the one field
					// changed, then the stack is rebuilt around them, and replace swaps the new
					// record in.
					final TelteamsStackOptions options = object.getConfig().newBuilder()
							.setCloudTelsipStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the cloud Telsip stack name on each stack that currently points at name.
		 */
		public void removeCloudTelsipStackName(final CsObjectRecordName name) {
			replaceCloudTelsipStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Uses the same match, rebuild and replace steps as replaceCloudTelsipStackName, applied
		 * to the sba Telsip stack name.
		 */
		public void replaceSbaTelsipStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsStack> iterator = iterator(); iterator.hasNext();) {
				TelteamsStack object = iterator.next();
				if (object.getConfig().getSbaTelsipStackName().equals(oldName)) {
					final TelteamsStackOptions options = object.getConfig().newBuilder()
							.setSbaTelsipStackName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the sba Telsip stack name wherever it equals name.
		 */
		public void removeSbaTelsipStackName(final CsObjectRecordName name) {
			replaceSbaTelsipStackName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Uses the same match, rebuild and replace steps, applied to the cloud explicit route
		 * name.
		 */
		public void replaceCloudExplicitRouteName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsStack> iterator = iterator(); iterator.hasNext();) {
				TelteamsStack object = iterator.next();
				if (object.getConfig().getCloudExplicitRouteName().equals(oldName)) {
					final TelteamsStackOptions options = object.getConfig().newBuilder()
							.setCloudExplicitRouteName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the cloud explicit route name wherever it equals name.
		 */
		public void removeCloudExplicitRouteName(final CsObjectRecordName name) {
			replaceCloudExplicitRouteName(PbOptional.of(name), PbOptional.empty());
		}

		/**
		 * Uses the same match, rebuild and replace steps, applied to the sba explicit route name.
		 */
		public void replaceSbaExplicitRouteName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (Iterator<TelteamsStack> iterator = iterator(); iterator.hasNext();) {
				TelteamsStack object = iterator.next();
				if (object.getConfig().getSbaExplicitRouteName().equals(oldName)) {
					final TelteamsStackOptions options = object.getConfig().newBuilder()
							.setSbaExplicitRouteName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}

		/**
		 * Clears the sba explicit route name wherever it equals name.
		 */
		public void removeSbaExplicitRouteName(final CsObjectRecordName name) {
			replaceSbaExplicitRouteName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// Clears name wherever it is operand A or B of a condition's ruleset or hysteresis
			// ruleset rules. It then unsets the stack name of each tenant that pointed to it, so
			// no tenant keeps a link to the removed stack.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

			this.tableBuilder.telteamsTenants().removeStackName(name);

		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Both names are wrapped as present optionals, so the callees skip work only when
			// oldName equals newName and never match unset fields.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

			this.tableBuilder.telteamsTenants().replaceStackName(optOldName, optNewName);

		}

		@Override
		TelteamsStackTable build(final CsObjectTable table) {
			return new TelteamsStackTable(table, this);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final TelteamsStackTable source) {
			super(tableBuilder, source);
		}

	}

}
