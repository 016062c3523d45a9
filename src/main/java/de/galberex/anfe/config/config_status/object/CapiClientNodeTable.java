/*
 * Holds the CapiClientNode records of a config status table and links them both to the records
 * they point to and to the records that point back at them. traverse walks from a node to its base
 * CapiClient and to its incoming and outgoing rewrite domains. It shares a visited-name set, so
 * each record is offered to the visitor once. Referencing lookups add the telephony stacks whose
 * backend stack name equals the node's name. The nested Builder creates nodes with fresh UUID
 * names and rewrites the fields that hold a changed name. When a node is removed or renamed, it
 * clears or rewrites that name in conditions and telephony stacks.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeAnynodefeMetaData;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class CapiClientNodeTable extends ConfigStatusSortObjectTable<CapiClientNode> {
	public static final PbSort SORT = CapiClientNode.SORT;

	private CapiClientNodeTable(ConfigStatusObjectTable table, CapiClientNodeTable.Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Scans every telephony stack in the enclosing table and adds each one whose backend stack
	 * name is present and equals the node's name; stacks without a backend name are skipped.
	 * Matches go into the caller's builder, so several lookups can share one.
	 */
	public void addByBackendNameReferencingTelephonyStacks(CapiClientNode object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		for (TelephonyStack referencingObject : table.telephonyStacks()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telephonyStacks().add(referencingObject);
			}
		}
	}

	/**
	 * Runs the add variant on a fresh builder; when no stack matches, the returned table is empty.
	 */
	public ConfigStatusObjectTable getByBackendNameReferencingTelephonyStacks(CapiClientNode object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByBackendNameReferencingTelephonyStacks(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(CapiClientNode object, ConfigStatusObjectTable.Builder builder) {
		// Keeps whatever the base lookup adds, then appends the telephony stacks matched by
		// backend name.
		super.addReferencingObjects(object, builder);
		addByBackendNameReferencingTelephonyStacks(object, builder);
	}

	@Override
	public void traverse(CapiClientNode object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		// The name is marked visited before the visitor runs, so a cycle that leads back to this
		// node stops here instead of recursing.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			// Children are walked only when the visitor accepts this node, and each child receives
			// this node as its parent.
			if (visitor.visit(parent, object)) {
				PbOptional<CapiClient> baseCapiClient = table.capiClients().get(object.getConfig().getBaseCapiClientName());
				// When the lookup finds no matching client, this branch is skipped.
				if (baseCapiClient.isPresent()) {
					table.capiClients().traverse(baseCapiClient.get(), PbOptional.of((ConfigStatusObjectRecord<?, ?>) object), visitedObjects, visitor);
				}
				PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainIncoming = table.telephonyRewriteDomains().get(object.getConfig().getMapAddress().getRewriteTableIncoming());
				if (telephonyRewriteDomainIncoming.isPresent()) {
					table.telephonyRewriteDomains().traverse(telephonyRewriteDomainIncoming.get(), PbOptional.of((ConfigStatusObjectRecord<?, ?>) object), visitedObjects, visitor);
				}
				// If incoming and outgoing name the same domain, the second traverse finds it
				// already visited and does nothing.
				PbOptional<TelephonyRewriteDomain> telephonyRewriteDomainOutgoing = table.telephonyRewriteDomains().get(object.getConfig().getMapAddress().getRewriteTableOutgoing());
				if (telephonyRewriteDomainOutgoing.isPresent()) {
					table.telephonyRewriteDomains().traverse(telephonyRewriteDomainOutgoing.get(), PbOptional.of((ConfigStatusObjectRecord<?, ?>) object), visitedObjects, visitor);
				}
			}
		}
	}

	@Override
	CapiClientNodeTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return CapiClientNodeTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends ConfigStatusSortObjectTable.Builder<CapiClientNode> {
		static CapiClientNodeTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new CapiClientNodeTable.Builder(tableBuilder);
		}

		static CapiClientNodeTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, CapiClientNodeTable source) {
			return new CapiClientNodeTable.Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, CapiClientNodeTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return CapiClientNodeTable.SORT;
		}

		@Override
		public CapiClientNode createGraph(ObjectGraphOptions options) {
			// Passing the default marker makes the overload below create a fresh base CapiClient
			// graph for the node.
			return createGraph(options, PbDefaultable.<PbOptional<CsObjectRecordName>> getDefault());
		}

		public CapiClientNode createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> baseCapiClientName) {
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(baseCapiClientName, "baseCapiClientName");
			CapiClientNodeOptions.Builder config = CapiClientNodeOptions.Builder.newInstance();
			// Default means no name was chosen, so a new base client is built with the same
			// options. A given name, even an empty one, is used as it is, with no check that it
			// exists.
			if (baseCapiClientName.isDefault()) {
				CapiClient baseCapiClient = tableBuilder.capiClients().createGraph(options);
				config.setBaseCapiClientName(baseCapiClient.getName());
			}
			else {
				config.setBaseCapiClientName(baseCapiClientName.get());
			}
			// The node gets a fresh UUID name and takes its comment, visibility, enabled state and
			// generating source from options.
			CapiClientNode object = CapiClientNode.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment()).setVisible(options.isVisible()).setEnabled(options.isEnabled())
					.setAnynodefeMetaData(CapiClientNodeAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
					.setConfig(config.build()).build();
			// The node is added to this builder before it is returned, so the caller receives a
			// node that is already part of the table being built.
			add(object);
			return object;
		}

		@Override
		public CapiClientNode createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			// Unlike createGraph, this sets no config or meta data and creates no base client.
			CapiClientNode object = CapiClientNode.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment).setVisible(visible).setEnabled(enabled).build();
			add(object);
			return object;
		}

		public void replaceBaseCapiClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			// Equal names would only rebuild matching nodes unchanged, so the method returns
			// early.
			if (newName.equals(oldName)) {
				return;
			}
			for (CapiClientNode object : this) {
				if (object.getConfig().getBaseCapiClientName().equals(oldName)) {
					// Each node whose base name equals oldName is rebuilt with newName and
					// replaced; an empty newName clears the reference.
					CapiClientNodeOptions options = object.getConfig().newBuilder().setBaseCapiClientName(newName).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeBaseCapiClientName(CsObjectRecordName name) {
			replaceBaseCapiClientName(PbOptional.of(name), PbOptional.empty());
		}

		public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			if (newName.equals(oldName)) {
				return;
			}
			for (CapiClientNode object : this) {
				// Incoming and outgoing are tested separately, so a node that uses oldName for
				// both gets two replacements.
				if (object.getConfig().getMapAddress().getRewriteTableIncoming().equals(oldName)) {
					CapiClientNodeMapAddress mapAddress = object.getConfig().getMapAddress().newBuilder().setRewriteTableIncoming(newName).build();
					CapiClientNodeOptions options = object.getConfig().newBuilder().setMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
				// This test runs on the node rebuilt above, so the outgoing change keeps the
				// incoming one. Example: with both fields set to A, renaming A to B leaves both as
				// B.
				if (object.getConfig().getMapAddress().getRewriteTableOutgoing().equals(oldName)) {
					CapiClientNodeMapAddress mapAddress = object.getConfig().getMapAddress().newBuilder().setRewriteTableOutgoing(newName).build();
					CapiClientNodeOptions options = object.getConfig().newBuilder().setMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeRewriteTableName(CsObjectRecordName name) {
			replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Clears the removed node's name from both operands of ruleset and hysteresis ruleset
			// rules, and from telephony stack backend names.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telephonyStacks().removeBackendStackName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// The names are wrapped because the other builders compare them against optional
			// fields; the same five places as in removeReferences are rewritten.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telephonyStacks().replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		CapiClientNodeTable build(ConfigStatusObjectTable table) {
			return new CapiClientNodeTable(table, this);
		}
	}
}
