/*
 * Answers reverse-reference questions for static network mappings and keeps references to them
 * consistent while the configuration is edited. A lookup scans three kinds of referencing objects
 * in the enclosing table (network mappings, SDP media negotiation stacks and MS Teams media
 * negotiations) and collects those whose stored record name equals the mapping's name. The nested
 * Builder creates new mappings and, on removal or rename, rewrites the name at every place that
 * can hold it, including condition rule operands. addReferencingObjects runs the base-class step
 * first and then all three lookups, all adding into one caller-supplied table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingAnynodefeMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NetworkStaticMappingTable extends ConfigStatusSortObjectTable<NetworkStaticMapping> {
	/**
	 * Reuses the sort of the object type itself, so the table and its Builder both report the same
	 * sort as NetworkStaticMapping.
	 */
	public static final PbSort SORT = NetworkStaticMapping.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/** Adds all network mappings whose backend stack name references {@code object} to builder. */
	public void addByBackendStackNameReferencingNetworkMappings(NetworkStaticMapping object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Scans every network mapping of the enclosing table and matches by record-name equality;
		// a mapping with no backend stack name never matches. For example, a mapping whose backend
		// stack name is "A" is added only when object is named "A".
		for (NetworkMapping referencingObject : table.networkMappings()) {
			PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.networkMappings().add(referencingObject);
			}
		}
	}

	/** Returns a table of all network mappings whose backend stack name references {@code object}. */
	public ConfigStatusObjectTable getByBackendStackNameReferencingNetworkMappings(NetworkStaticMapping object) {
		// A fresh builder is used, so the returned table holds only the matches of this one
		// lookup.
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByBackendStackNameReferencingNetworkMappings(object, builder);
		return builder.build();
	}

	/** Adds all SDP media negotiation stacks whose ICE options reference {@code object} to builder. */
	public void addByNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationViaSdpStacks(
			NetworkStaticMapping object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (MediaNegotiationViaSdpStack referencingObject : table.mediaNegotiationViaSdpStacks()) {
			// Network options are read without a presence check, but the ICE options inside them
			// are optional; a stack without ICE options is skipped.
			PbOptional<IceOptions> iceOptions = referencingObject.getConfig().getNetworkOptions().getIceOptions();
			if (iceOptions.isPresent()) {
				PbOptional<CsObjectRecordName> name = iceOptions.get().getNetworkStaticMappingName();
				if (name.isPresent() && object.getName().equals(name.get())) {
					builder.mediaNegotiationViaSdpStacks().add(referencingObject);
				}
			}
		}
	}

	/** Returns a table of all SDP media negotiation stacks whose ICE options reference {@code object}. */
	public ConfigStatusObjectTable getByNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationViaSdpStacks(
			NetworkStaticMapping object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationViaSdpStacks(object, builder);
		return builder.build();
	}

	/** Adds all MS Teams media negotiations whose internal ICE options reference {@code object} to builder. */
	public void addByInternalNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationMsTeamsExts(
			NetworkStaticMapping object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (MediaNegotiationMsTeamsExt referencingObject : table.mediaNegotiationMsTeamsExts()) {
			PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = referencingObject.getConfig()
					.getInternalNetworkOptions();
			// Unlike the SDP stack lookup, the network options are themselves optional here, so
			// each missing level of the chain skips the object.
			if (!internalNetworkOptions.isPresent()) {
				continue;
			}
			PbOptional<IceOptions> iceOptions = internalNetworkOptions.get().getIceOptions();
			if (!iceOptions.isPresent()) {
				continue;
			}
			PbOptional<CsObjectRecordName> name = iceOptions.get().getNetworkStaticMappingName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.mediaNegotiationMsTeamsExts().add(referencingObject);
			}
		}
	}

	/** Returns a table of all MS Teams media negotiations whose internal ICE options reference {@code object}. */
	public ConfigStatusObjectTable getByInternalNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationMsTeamsExts(
			NetworkStaticMapping object) {
		ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
		addByInternalNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationMsTeamsExts(object,
				builder);
		return builder.build();
	}

	@Override
	public void addReferencingObjects(NetworkStaticMapping object, ConfigStatusObjectTable.Builder builder) {
		// The base-class referencing objects are collected first; then the three lookups of this
		// class add their matches into the same builder.
		super.addReferencingObjects(object, builder);

		addByBackendStackNameReferencingNetworkMappings(object, builder);
		addByNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationViaSdpStacks(object, builder);
		addByInternalNetworkOptionsIceOptionsNetworkStaticMappingNameReferencingMediaNegotiationMsTeamsExts(object,
				builder);
	}

	@Override
	public void traverse(NetworkStaticMapping object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The visited set is keyed by record name, so each mapping is passed to the visitor at
		// most once per traversal. No other object is traversed from here.
		if (!visitedObjects.contains(object.getName())) {
			visitedObjects.add(object.getName());
			visitor.visit(parent, object);
		}
	}

	/**
	 * Private, so instances are created only through Builder.build.
	 */
	private NetworkStaticMappingTable(ConfigStatusObjectTable table, Builder builder) {
		super(table, builder);
	}

	@Override
	Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
		// Starts a builder from this table's current contents, bound to the given table builder.
		return Builder.copyOf(tableBuilder, this);
	}

	public static final class Builder extends ConfigStatusSortObjectTable.Builder<NetworkStaticMapping> {

		static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, NetworkStaticMappingTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(ConfigStatusObjectTable.Builder tableBuilder, NetworkStaticMappingTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return NetworkStaticMappingTable.SORT;
		}

		@Override
		public NetworkStaticMapping createGraph(ObjectGraphOptions options) {
			PbArguments.checkNotNull(options, "options");

			// Gets a new UUID-based name and takes comment, flags and the generated-by value of
			// its metadata from options; it is added to this builder before being returned.
			NetworkStaticMapping object = NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(options.getComment())
					.setVisible(options.isVisible())
					.setEnabled(options.isEnabled())
					.setAnynodefeMetaData(
							NetworkStaticMappingAnynodefeMetaData.Builder.newInstance()
									.setGeneratedBy(options.getGeneratedBy())
									.build())
					.build();

			add(object);
			return object;
		}

		@Override
		public NetworkStaticMapping createDetached(String comment, boolean visible, boolean enabled) {
			PbArguments.checkNotNull(comment, "comment");

			// Unlike createGraph, no metadata is attached; only name, comment and flags are set.
			NetworkStaticMapping object = NetworkStaticMapping.Builder.newInstance(CsObjectRecordName.newUuidInstance())
					.setComment(comment)
					.setVisible(visible)
					.setEnabled(enabled)
					.build();

			add(object);
			return object;
		}

		@Override
		public void removeReferences(CsObjectRecordName name) {
			// Clears the name from seven places: four condition rule operands (plain and
			// hysteresis, operands A and B), the network mapping backend stack name and the ICE
			// options of both media negotiation kinds. replaceReferences touches the same seven
			// places, so the two lists must change together.
			tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.networkMappings().removeBackendStackName(name);
			tableBuilder.mediaNegotiationViaSdpStacks().removeNetworkOptionsIceOptionsNetworkStaticMappingName(name);
			tableBuilder.mediaNegotiationMsTeamsExts().removeInternalNetworkOptionsIceOptionsNetworkStaticMappingName(name);
		}

		@Override
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
			// The replace methods take optional names, so both names are wrapped as present
			// values.
			PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.networkMappings().replaceBackendStackName(optOldName, optNewName);
			tableBuilder.mediaNegotiationViaSdpStacks()
					.replaceNetworkOptionsIceOptionsNetworkStaticMappingName(optOldName, optNewName);
			tableBuilder.mediaNegotiationMsTeamsExts()
					.replaceInternalNetworkOptionsIceOptionsNetworkStaticMappingName(optOldName, optNewName);
		}

		@Override
		NetworkStaticMappingTable build(ConfigStatusObjectTable table) {
			// Ties the built table to the enclosing table so the lookups can scan its other object
			// kinds.
			return new NetworkStaticMappingTable(table, this);
		}
	}
}
