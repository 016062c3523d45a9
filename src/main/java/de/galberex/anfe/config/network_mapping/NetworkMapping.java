/*
 * Represents one network-mapping record in the configuration status object table, holding
 * NetworkMappingOptions as its config and NetworkMappingAnynodefeMetaData as front-end metadata.
 * The constructor is private, so every factory, whether it starts fresh from a name, copies a
 * record, restores from a PbStore or converts an InMapStack, ends in Builder.build(). The table
 * operations (membership, adding, replacing, reference lookup and traversal) each check their
 * table argument and then delegate to that table's networkMappings() collection. Conversion to and
 * from InMapStack goes through one shared XzwoConverter that supplies the builder and metadata
 * hooks.
 */
package de.galberex.anfe.config.network_mapping;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.map.InMapOptions;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NetworkMapping
		extends
		ConfigStatusObjectRecord<NetworkMappingOptions, NetworkMappingAnynodefeMetaData> {
	/**
	 * Sort key that getSort reports and that the Builder's restore constructor passes on, so a
	 * restored record carries the same sort it reports.
	 */
	public static final PbSort SORT = PbSort.newInstance("IN_MAP_STACK"); //$NON-NLS-1$

	/**
	 * One converter instance serves both directions: toXzwoObjectBuilder uses it for export and
	 * Builder.fromXzwoObject uses it for import.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static NetworkMapping newInstance(CsObjectRecordName name) {
		return NetworkMapping.Builder.newInstance(name).build();
	}

	public static NetworkMapping restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException {
		return NetworkMapping.Builder.restore(name, store).build();
	}

	public static NetworkMapping fromXzwoObject(InMapStack object,
			NetworkMappingOptions config) {
		return NetworkMapping.Builder.fromXzwoObject(object, config).build();
	}

	private NetworkMapping(NetworkMapping.Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Membership is decided by the table's network-mapping collection, not by fields of this
	 * record; the builder overload below asks the builder's collection in the same way.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$

		return objectTable.networkMappings().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$

		return objectTableBuilder.networkMappings().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$

		objectTableBuilder.networkMappings().add(this);
	}

	/**
	 * Replaces the entry stored under oldName in the builder's collection with this record;
	 * replaceReferences is forwarded unchanged, and the returned optional comes straight from that
	 * collection.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			CsObjectRecordName oldName,
			ConfigStatusObjectTable.Builder objectTableBuilder,
			boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder"); //$NON-NLS-1$

		return objectTableBuilder.networkMappings().replace(oldName, this,
				replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$

		return objectTable.networkMappings().getReferencedObjects(this);
	}

	/**
	 * Collects the records that refer to this mapping into builder, which receives the results
	 * instead of a new table being returned as in getReferencingObjects.
	 */
	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$

		objectTable.networkMappings()
			.addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(
			ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$

		return objectTable.networkMappings()
			.getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor"); //$NON-NLS-1$

		visitor.visit(this);
	}

	/**
	 * Parent and visitedObjects are passed through unchanged, so the collection, not this record,
	 * decides how the walk proceeds and how the visitor is called.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable,
			PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable"); //$NON-NLS-1$

		objectTable.networkMappings()
			.traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the InMapStack at once; use toXzwoObjectBuilder instead when the result must be
	 * adjusted before building.
	 */
	public final InMapStack toXzwoObject(InMapOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	public final InMapStack.Builder toXzwoObjectBuilder(InMapOptions config,
			AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * Returns a builder pre-filled from this record, so a change is made by editing the copy and
	 * calling build().
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * The stored config is exactly what NetworkMappingOptions.store produces, with both flags
	 * forwarded to it.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults,
			boolean includePrivateData) {
		return getConfig().store(includeDefaults, includePrivateData);
	}

	/**
	 * Each setter override only narrows the return type to this Builder, so chained calls keep a
	 * build() that returns NetworkMapping.
	 */
	public static final class Builder
			extends
			ConfigStatusObjectRecord.Builder<NetworkMappingOptions, NetworkMappingAnynodefeMetaData> {
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(NetworkMapping source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(InMapStack object,
				NetworkMappingOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(NetworkMapping source) {
			super(source);
		}

		/**
		 * Passes SORT to the superclass together with the store; a store that cannot be restored
		 * raises PbRestorationException here.
		 */
		private Builder(CsObjectRecordName name, PbStore store)
				throws PbRestorationException {
			super(name, SORT, store);
		}

		@Override
		public Builder setName(CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(NetworkMappingOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				NetworkMappingAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Returns this builder without changing it.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}

		@Override
		public NetworkMapping build() {
			return new NetworkMapping(this);
		}

		/**
		 * Supplies the config default and the config restoration from a store to the generic
		 * superclass builder, using NetworkMappingOptions.
		 */
		@Override
		protected NetworkMappingOptions getConfigDefault() {
			return NetworkMappingOptions.getDefaultInstance();
		}

		@Override
		protected NetworkMappingOptions restoreConfig(PbStore store) {
			return NetworkMappingOptions.restore(store);
		}

		/**
		 * Same hooks for the metadata part, backed by NetworkMappingAnynodefeMetaData.
		 */
		@Override
		protected NetworkMappingAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return NetworkMappingAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkMappingAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore store) {
			return NetworkMappingAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Binds the generic converter to this record's Builder, options and metadata types and to
	 * InMapStack.Builder with InMapOptions; the superclass does the mapping through these hooks.
	 */
	private static final class XzwoConverter
			extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, NetworkMappingOptions, NetworkMappingAnynodefeMetaData, InMapStack.Builder, InMapOptions> {
		@Override
		protected NetworkMappingAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return NetworkMappingAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkMappingAnynodefeMetaData restoreAnynodefeMetaData(
				PbStore anynodefeMetaDataStore) {
			return NetworkMappingAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		/**
		 * Creates the target InMapStack builder from the record name and the caller's
		 * InMapOptions.
		 */
		@Override
		protected InMapStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
				InMapOptions config) {
			return InMapStack.Builder.newInstance(name, config);
		}
	}
}
