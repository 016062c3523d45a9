/*
 * Holds one named configuration record of sort MSTEL_PROVIDER, made up of
 * TelephonyBasedMediaSourcesOptions plus metadata of the matching type, and converts it to and
 * from an MstelProvider object. Instances are immutable from outside and come only from the nested
 * Builder: new by name, restored from a PbStore, copied from an existing record, or filled by
 * conversion. Every table operation (membership, adding, replacing, reference lookups and
 * traversal) is handed to the object table's telephonyBasedMediaSourcesProviders collection,
 * passing this record along. Both conversion directions go through one shared converter instance,
 * whose hooks supply this type's builders and metadata defaults.
 */
package de.galberex.anfe.config.telephony_based_media_sources;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class TelephonyBasedMediaSourcesProvider extends
		MediaSourcesProvider<TelephonyBasedMediaSourcesOptions, TelephonyBasedMediaSourcesProviderAnynodefeMetaData> {

	/**
	 * Returned by getSort and passed to the base builder when restoring, so stored and restored
	 * records of this type carry the same sort value.
	 */
	public final static PbSort SORT = PbSort.newInstance("MSTEL_PROVIDER");

	/**
	 * A single converter instance is shared by every conversion in both directions, from instance
	 * methods and static builder factories alike.
	 */
	private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * Shortcut for building straight from a fresh named builder with no setters applied.
	 */
	public static TelephonyBasedMediaSourcesProvider newInstance(final CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * Propagates PbRestorationException from the builder constructor when the store cannot be read
	 * as this sort.
	 */
	public static TelephonyBasedMediaSourcesProvider restore(final CsObjectRecordName name, final PbStore source)
			throws PbRestorationException {
		return Builder.restore(name, source).build();
	}

	/**
	 * The options are passed in separately, so the resulting record's config comes from the
	 * caller, alongside what the converter reads from the MstelProvider.
	 */
	public static TelephonyBasedMediaSourcesProvider fromXzwoObject(final MstelProvider object,
			final TelephonyBasedMediaSourcesOptions config) {

		return Builder.fromXzwoObject(object, config).build();
	}

	/**
	 * Private, so Builder.build is the only way to obtain an instance.
	 */
	private TelephonyBasedMediaSourcesProvider(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telephonyBasedMediaSourcesProviders().contains(this);
	}

	/**
	 * Same membership test as the table variant, but against a table still being built, so records
	 * added earlier in the same build are found.
	 */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.telephonyBasedMediaSourcesProviders().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.telephonyBasedMediaSourcesProviders().add(this);
	}

	/**
	 * The collection swaps the entry under oldName for this record; the optional it returns is
	 * passed back unchanged to the caller.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {

		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.telephonyBasedMediaSourcesProviders().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telephonyBasedMediaSourcesProviders().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.telephonyBasedMediaSourcesProviders().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.telephonyBasedMediaSourcesProviders().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");

		visitor.visit(this);
	}

	/**
	 * The caller's visitedObjects set is handed on as is, so whatever the collection records in it
	 * during this call stays visible to the caller afterwards.
	 */
	@Override
	public void traverse(final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {

		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.telephonyBasedMediaSourcesProviders().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Convenience wrapper; use toXzwoObjectBuilder instead when the MstelProvider needs changes
	 * before it is built.
	 */
	public final MstelProvider toXzwoObject(final MstelOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {

		return toXzwoObjectBuilder(config, options).build();
	}

	public final MstelProvider.Builder toXzwoObjectBuilder(final MstelOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {

		// The converter starts from a builder made by newXzwoBuilderInstance with this record's
		// name and the given MstelOptions.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * Returns a builder seeded from this record, so changes produce a new record rather than
	 * altering this one.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only the options are serialised here, through their own store method.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		return getConfig().store();
	}

	/**
	 * Each setter override below only narrows the return type so chained calls keep this Builder
	 * type; the cast holds as long as the base setter returns the builder it was called on.
	 */
	public static final class Builder
			extends MediaSourcesProvider.Builder<TelephonyBasedMediaSourcesOptions, TelephonyBasedMediaSourcesProviderAnynodefeMetaData> {

		public static Builder newInstance(final CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(TelephonyBasedMediaSourcesProvider source) {
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore source)
				throws PbRestorationException {

			return new Builder(name, source);
		}

		public static Builder fromXzwoObject(final MstelProvider object,
				final TelephonyBasedMediaSourcesOptions config) {

			// Casting to CsObjectRecord selects the converter's generic entry point; the builder
			// is returned unbuilt so callers can still adjust it.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final TelephonyBasedMediaSourcesProvider source) {
			super(source);
		}

		/**
		 * Passes SORT so the base class restores the store as a record of this type.
		 */
		private Builder(final CsObjectRecordName name, final PbStore source) throws PbRestorationException {
			super(name, SORT, source);
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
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
		public Builder setConfig(TelephonyBasedMediaSourcesOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				final TelephonyBasedMediaSourcesProviderAnynodefeMetaData anynodefeMetaData) {

			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Supplies the shared default options for the base builder to fall back on.
		 */
		@Override
		protected TelephonyBasedMediaSourcesOptions getConfigDefault() {
			return TelephonyBasedMediaSourcesOptions.getDefaultInstance();
		}

		/**
		 * Restores the options from the config part of a stored record.
		 */
		@Override
		protected TelephonyBasedMediaSourcesOptions restoreConfig(final PbStore source) {
			return TelephonyBasedMediaSourcesOptions.restore(source);
		}

		@Override
		protected TelephonyBasedMediaSourcesProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return TelephonyBasedMediaSourcesProviderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyBasedMediaSourcesProviderAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore source) {

			return TelephonyBasedMediaSourcesProviderAnynodefeMetaData.restore(source);
		}

		/**
		 * Clears the stored name of the generated provider object. The options are only rebuilt
		 * and set again when a name is present, so a config without one is left as the same
		 * instance. Options are immutable, hence the round trip through newBuilder.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {

			TelephonyBasedMediaSourcesOptions config = getConfig();
			if (config.getXzwoProviderName().isPresent()) {
				config = config.newBuilder().setXzwoProviderName(PbOptional.<CsObjectRecordName> empty()).build();
				setConfig(config);
			}

			return this;
		}

		@Override
		public TelephonyBasedMediaSourcesProvider build() {
			return new TelephonyBasedMediaSourcesProvider(this);
		}
	}

	/**
	 * Plugs this type into the generic converter: metadata defaults and restore, plus factories
	 * for both the record builder and the MstelProvider builder.
	 */
	private static final class XzwoConverter extends
			ConfigStatusObjectRecord.XzwoConverter<Builder, TelephonyBasedMediaSourcesOptions, TelephonyBasedMediaSourcesProviderAnynodefeMetaData, MstelProvider.Builder, MstelOptions> {

		@Override
		protected TelephonyBasedMediaSourcesProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return TelephonyBasedMediaSourcesProviderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyBasedMediaSourcesProviderAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore anynodefeMetaDataStore) {

			return TelephonyBasedMediaSourcesProviderAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name) {
			return Builder.newInstance(name);
		}

		/**
		 * Creates the target builder from the record name and the MstelOptions passed to
		 * toXzwoObjectBuilder.
		 */
		@Override
		protected MstelProvider.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
				final MstelOptions config) {

			return MstelProvider.Builder.newInstance(name, config);
		}
	}
}
