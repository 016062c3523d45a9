/*
 * Represents one wrapped-status record of the configuration status as an immutable value. It is
 * created through its Builder from a name, from a persisted PbStore or from a CsWrapped object,
 * and the shared converter turns it back into a CsWrapped builder. Membership, adding, replacing,
 * reference lookups and traversal are all delegated to the configStatusWrappeds() collection of a
 * ConfigStatusObjectTable or its builder, so the record keeps no table bookkeeping of its own.
 * Changes go through newBuilder(), which copies the record, followed by build().
 */
package de.galberex.anfe.config.config_status;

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
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.CsWrappedOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * The two type arguments fix the options type kept as the record's config and the metadata type
 * kept beside it.
 */
public final class ConfigStatusWrapped
		extends
		ConfigStatusObjectRecord<ConfigStatusWrappedOptions, ConfigStatusWrappedAnynodefeMetaData> {

	/**
	 * Type tag of this record kind. getSort reports it, and the store-restoring builder
	 * constructor passes it to the base constructor together with the store.
	 */
	public final static PbSort SORT = PbSort.newInstance("CS_WRAPPED");

	/**
	 * Creates a record carrying only the given name, with every other property left as a new
	 * Builder starts it.
	 */
	public static ConfigStatusWrapped newInstance(
			final CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * Rebuilds a record from persisted data. A PbRestorationException raised while the builder
	 * reads the store propagates unchanged, and no record is built.
	 */
	public static ConfigStatusWrapped restore(final CsObjectRecordName name,
			final PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * Converts an external CsWrapped into a record. The options come from the caller rather than
	 * from the object, and the shared XzwoConverter does the conversion.
	 */
	public static ConfigStatusWrapped fromXzwoObject(
			final CsWrapped object,
			final ConfigStatusWrappedOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	private ConfigStatusWrapped(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Membership is decided by the table's wrapped-record collection. A null table fails the
	 * argument check before any lookup.
	 */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusWrappeds().contains(this);
	}

	@Override
	public boolean containedIn(
			final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.configStatusWrappeds().contains(this);
	}

	/**
	 * Adds this record to the builder's wrapped-record collection. Any handling of an existing
	 * entry is left to that collection.
	 */
	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.configStatusWrappeds().add(this);
	}

	/**
	 * Swaps the entry registered under oldName for this record inside the builder and returns the
	 * optional result that the collection reports.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.configStatusWrappeds().replace(oldName, this);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(
			final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusWrappeds().getReferencedObjects(this);
	}

	/**
	 * Unlike getReferencingObjects below, this variant writes into the caller's builder instead of
	 * returning a new table, so results for several records can be gathered in one place.
	 */
	@Override
	public void addReferencingObjects(
			final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.configStatusWrappeds().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(
			final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.configStatusWrappeds().getReferencingObject(this);
	}

	/**
	 * Double dispatch: visitor.visit(this) selects the visitor overload for this record type.
	 */
	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * Forwards the caller-owned visitedObjects set unchanged, so the collection's walk shares its
	 * state with whoever started the traversal.
	 */
	@Override
	public void traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.configStatusWrappeds().traverse(this, parent, visitedObjects,
				visitor);
	}

	/**
	 * Builds at once over toXzwoObjectBuilder. Use the builder variant when the CsWrapped needs
	 * further changes before building.
	 */
	public final CsWrapped toXzwoObject(
			final CsWrappedOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	public final CsWrapped.Builder toXzwoObjectBuilder(
			final CsWrappedOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * Returns a Builder pre-filled from this record. The record itself stays unchanged, and
	 * build() on the builder yields a new instance.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only the record's options are serialized here, by ConfigStatusWrappedOptions.store with the
	 * caller's includeDefaults flag.
	 */
	@Override
	protected PbStore storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData) {
		return getConfig().store(includeDefaults);
	}

	/**
	 * Mutable counterpart of the record. Its setters override the base ones only to narrow the
	 * return type, so a chain such as newInstance(name).setEnabled(false).setComment(c).build()
	 * stays typed as this Builder. The casts rely on the base setters returning the same builder.
	 */
	public final static class Builder extends
			ConfigStatusObjectRecord.Builder<ConfigStatusWrappedOptions, ConfigStatusWrappedAnynodefeMetaData> {

		public static Builder newInstance(
				final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(
				final ConfigStatusWrapped source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name,
				final PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * Unlike the other factories, this one is not a direct constructor call. It delegates to
		 * the shared converter, which gets this class's factories through XzwoConverter's
		 * overrides.
		 */
		public static Builder fromXzwoObject(
				final CsWrapped object,
				final ConfigStatusWrappedOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final ConfigStatusWrapped source) {
			super(source);
		}

		/**
		 * Hands SORT and the store to the base builder. Any PbRestorationException from reading
		 * the store propagates to the caller.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			super(name, SORT, store);
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final ConfigStatusWrappedOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				final ConfigStatusWrappedAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Returns this builder untouched, since nothing is removed for this record kind.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			return this;
		}

		@Override
		public ConfigStatusWrapped build() {
			return new ConfigStatusWrapped(this);
		}

		/**
		 * Default and restore hooks for the generic base builder. Options default to the shared
		 * ConfigStatusWrappedOptions instance and are read back with its restore; the metadata
		 * hooks below follow the same pattern.
		 */
		@Override
		protected ConfigStatusWrappedOptions getConfigDefault() {
			return ConfigStatusWrappedOptions.getDefaultInstance();
		}

		@Override
		protected ConfigStatusWrappedOptions restoreConfig(final PbStore store) {
			return ConfigStatusWrappedOptions.restore(store);
		}

		@Override
		protected ConfigStatusWrappedAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ConfigStatusWrappedAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected ConfigStatusWrappedAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore store) {
			return ConfigStatusWrappedAnynodefeMetaData.restore(store);
		}

	}

	/**
	 * Supplies the base converter with the concrete types and factories it needs: starting a
	 * record builder from a name, starting a CsWrapped builder from a name and options, and
	 * defaulting or restoring the metadata.
	 */
	private final static class XzwoConverter
			extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, ConfigStatusWrappedOptions, ConfigStatusWrappedAnynodefeMetaData, CsWrapped.Builder, CsWrappedOptions> {

		@Override
		protected ConfigStatusWrappedAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return ConfigStatusWrappedAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected ConfigStatusWrappedAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore anynodefeMetaDataStore) {
			return ConfigStatusWrappedAnynodefeMetaData
					.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		@Override
		protected CsWrapped.Builder newXzwoBuilderInstance(
				final CsObjectRecordName name,
				final CsWrappedOptions config) {
			return CsWrapped.Builder.newInstance(name, config);
		}

	}

	/**
	 * One converter instance is shared by every conversion in both directions. As a static final
	 * field it is set during class initialisation, before any static factory can run.
	 */
	private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

}
