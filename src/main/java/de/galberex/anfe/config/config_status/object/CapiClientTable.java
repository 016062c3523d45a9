/*
 * Holds the capi client records, reports which nodes point at a given client, and treats each
 * client as a leaf when the object graph is walked. Its Builder creates clients, either with
 * generated-by metadata for graph creation or as plain detached records. When a client is removed
 * or renamed, the Builder also edits the condition tables and the capi client node tables so their
 * references stay consistent.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client.CapiClientAnynodefeMetaData;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table of capi clients; the only objects that point at a client are nodes, through their base
 * capi client name, plus conditions.
 */
public final class CapiClientTable extends ConfigStatusSortObjectTable<CapiClient> {
	public static final PbSort SORT = CapiClient.SORT;

	private CapiClientTable(ConfigStatusObjectTable table, CapiClientTable.Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Only nodes whose base client name is present and equal to this client's name are added.
	 */
	public void addByBaseCapiClientNameReferencingCapiClientNodes(CapiClient object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		// Each node in the table is checked, so the cost grows with the number of nodes.
		for (CapiClientNode referencingObject : table.capiClientNodes()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBaseCapiClientName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.capiClientNodes().add(referencingObject);
			}
		}
	}

	public ConfigStatusObjectTable getByBaseCapiClientNameReferencingCapiClientNodes(CapiClient object) {
		// A client that no node references yields an empty table, not an error.
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByBaseCapiClientNameReferencingCapiClientNodes(object, builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(CapiClient object, ConfigStatusObjectTable.Builder builder) {
		// The base class first adds the references it knows about, and the nodes are then appended
		// to the same builder.
		super.addReferencingObjects(object, builder);
		addByBaseCapiClientNameReferencingCapiClientNodes(object, builder);
	}

	@Override
	public void traverse(CapiClient object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		if (!visitedObjects.contains(object.getName())) {
			// The name is marked before the visit, so a second path reaching the same client stops
			// here. For example, if nodes A and B both name client C, only the first traversal to
			// arrive visits C.
			visitedObjects.add(object.getName());
			// The visitor's answer is ignored because a client has no outgoing references to
			// follow, unlike a node, which descends only when visit returns true.
			visitor.visit(parent, object);
		}
	}

	@Override
	CapiClientTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		return CapiClientTable.Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends ConfigStatusSortObjectTable.Builder<CapiClient> {
		static CapiClientTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new CapiClientTable.Builder(tableBuilder);
		}

		static CapiClientTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, CapiClientTable source) {
			return new CapiClientTable.Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, CapiClientTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return CapiClientTable.SORT;
		}

		@Override
		public CapiClient createGraph(ObjectGraphOptions options) {
			PbArguments.checkNotNull(options, "options");
			// Each call makes a new UUID-based name and records the options' generated-by value in
			// the metadata.
			CapiClient object = CapiClient.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(options.getComment()).setVisible(options.isVisible()).setEnabled(options.isEnabled())
					.setAnynodefeMetaData(CapiClientAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build()).build();
			add(object);
			return object;
		}

		@Override
		public CapiClient createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");
			// Unlike createGraph, no metadata is set.
			CapiClient object = CapiClient.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment).setVisible(visible).setEnabled(enabled).build();
			add(object);
			return object;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Operands A and B are cleared in both the plain and hysteresis rulesets, and then
			// nodes naming this client lose their base client name.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.capiClientNodes().removeBaseCapiClientName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// Wrapping both names lets the node table compare optionals. If oldName equals
			// newName, its early return makes the node update a no-op.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			// For example, renaming client X to Y makes every node whose base name is X point at Y
			// instead.
			tableBuilder.capiClientNodes().replaceBaseCapiClientName(optOldName, optNewName);
		}

		@Override
		CapiClientTable build(ConfigStatusObjectTable table) {
			return new CapiClientTable(table, this);
		}
	}
}
