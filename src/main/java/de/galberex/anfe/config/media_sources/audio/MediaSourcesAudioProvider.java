/*
 * Models an audio provider record for the configuration status object table. Instances come only
 * from the nested Builder, which can start a new record by name, copy an existing record, or
 * restore one from a PbStore under the SORT key. Each table operation checks its argument for null
 * and then hands this record to the table's audio provider collection. That collection holds all
 * membership, replacement, reference and traversal logic for this kind of record. Conversion to
 * and from MsAudioProvider goes through one shared converter, whose hooks create the builders and
 * the default or restored metadata.
 */
package de.galberex.anfe.config.media_sources.audio;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ms.audio.MsAudioOptions;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Represents a MediaSources audio provider.
 * 
 */
public final class MediaSourcesAudioProvider extends MediaSourcesProvider<MediaSourcesAudioOptions, MediaSourcesAudioProviderAnynodefeMetaData> {

	/**
	 * Sort key for this record kind. getSort returns it, and the restoring Builder constructor
	 * passes it to the superclass together with the store.
	 */
	public static final PbSort SORT = PbSort.newInstance("MS_AUDIO_PROVIDER");


	/**
	 * Single converter instance shared by toXzwoObjectBuilder and Builder.fromXzwoObject. It
	 * declares no fields of its own.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();


	/**
	 * Same as Builder.newInstance(name).build(), so every value not given here comes from the
	 * Builder's defaults.
	 */
	public static MediaSourcesAudioProvider newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * A PbRestorationException thrown by the Builder constructor escapes before build runs, so a
	 * failed restore returns no record.
	 */
	public static MediaSourcesAudioProvider restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * Creates a new {@link MediaSourcesAudioProvider} from a XZWO audio provider.
	 *
	 * @param object XZWO audio provider to convert
	 *
	 * @return A new {@link MediaSourcesAudioProvider}.
	 */
	public static MediaSourcesAudioProvider fromXzwoObject(MsAudioProvider object, MediaSourcesAudioOptions config) {
		// The converter returns a builder, which is built at once. Call Builder.fromXzwoObject
		// instead to adjust fields before building.
		return Builder.fromXzwoObject(object, config).build();
	}


	/**
	 * Private, so Builder.build is the only way to create an instance; the superclass constructor
	 * takes the values from the builder.
	 */
	private MediaSourcesAudioProvider(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		// Membership is decided by the table's audio provider collection, not by this record.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaSourcesAudioProviders().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Same check against a table that is still being built, so a caller can test for
		// duplicates before calling addTo.
		return objectTableBuilder.mediaSourcesAudioProviders().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.mediaSourcesAudioProviders().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder,
			boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The collection performs the rename from oldName, optionally updating references, and its
		// optional result is returned unchanged.
		return objectTableBuilder.mediaSourcesAudioProviders().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaSourcesAudioProviders().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.mediaSourcesAudioProviders().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaSourcesAudioProviders().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		// Passing this statically typed receiver makes the visitor pick its overload for audio
		// providers.
		visitor.visit(this);
	}

	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
			ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// parent and visitedObjects are forwarded as given; how the set is read and updated is up
		// to the collection.
		objectTable.mediaSourcesAudioProviders().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Creates a corresponding XZWO audio provider.
	 *
	 * @return A new XZWO audio provider.
	 */
	public final MsAudioProvider toXzwoObject(MsAudioOptions config, AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Creates a corresponding XZWO audio provider builder.
	 *
	 * @return A XZWO audio provider builder.
	 */
	public final MsAudioProvider.Builder toXzwoObjectBuilder(MsAudioOptions config, AnynodeCsConfigurationGenerationOptions options) {
		// The audio options and generation options go to the converter, whose
		// newXzwoBuilderInstance hook below starts from MsAudioProvider.Builder.newInstance with a
		// name and the options.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder() {
		// The builder is seeded through Builder.copyOf, so the new builder starts with this
		// record's values.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		// Only the options are written. includeDefaults is passed on, and includePrivateData is
		// not, because the options' store call takes just one flag.
		return getConfig().store(includeDefaults);
	}


	/**
	 * Builder for a {@link MediaSourcesAudioProvider}.
	 */
	public static final class Builder extends MediaSourcesProvider.Builder<MediaSourcesAudioOptions, MediaSourcesAudioProviderAnynodefeMetaData> {

		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(MediaSourcesAudioProvider source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * Creates a new {@link MediaSourcesAudioProvider.Builder} from a XZWO audio provider.
		 *
		 * @param object XZWO audio provider to convert
		 *
		 * @return A new {@link MediaSourcesAudioProvider.Builder}.
		 */
		public static MediaSourcesAudioProvider.Builder fromXzwoObject(MsAudioProvider object, MediaSourcesAudioOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}


		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(MediaSourcesAudioProvider source) {
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			super(name, SORT, store);
		}


		@Override
		public Builder setName(CsObjectRecordName name) {
			// This override and the setters after it only narrow the return type, so chained calls
			// keep returning this Builder. The cast relies on the superclass setter returning the
			// same builder.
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
		public Builder setConfig(MediaSourcesAudioOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(MediaSourcesAudioProviderAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// Clears the options' XZWO provider name. If no name is present, the options are left
			// as they are and setConfig is not called. If a name is present, a copy of the options
			// with that name empty replaces the current options.
			MediaSourcesAudioOptions config = getConfig();
			if (config.getXzwoProviderName().isPresent()) {
				config = config.newBuilder().setXzwoProviderName(PbOptional.empty()).build();
				setConfig(config);
			}
			return this;
		}

		@Override
		public MediaSourcesAudioProvider build() {
			// Each call creates a new record from the builder's current values.
			return new MediaSourcesAudioProvider(this);
		}

		@Override
		protected MediaSourcesAudioOptions getConfigDefault() {
			// Hook that supplies the default options to the generic builder.
			return MediaSourcesAudioOptions.getDefaultInstance();
		}

		@Override
		protected MediaSourcesAudioOptions restoreConfig(PbStore store) {
			// Hook that reads the options from their stored form when a builder is restored.
			return MediaSourcesAudioOptions.restore(store);
		}

		@Override
		protected MediaSourcesAudioProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// Default metadata here matches the converter's getAnynodefeMetaDataDefault, so
			// records built directly and records converted from XZWO objects start alike.
			return MediaSourcesAudioProviderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaSourcesAudioProviderAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
			return MediaSourcesAudioProviderAnynodefeMetaData.restore(store);
		}
	}


	/**
	 * Gives the generic converter in ConfigStatusObjectRecord its type-specific hooks: the two
	 * builder factories plus the metadata default and restore. The metadata hooks repeat the
	 * Builder's so that both paths produce the same metadata.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<MediaSourcesAudioProvider.Builder, MediaSourcesAudioOptions, MediaSourcesAudioProviderAnynodefeMetaData, MsAudioProvider.Builder, MsAudioOptions> {

		@Override
		protected MediaSourcesAudioProviderAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return MediaSourcesAudioProviderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaSourcesAudioProviderAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			return MediaSourcesAudioProviderAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected MediaSourcesAudioProvider.Builder newBuilderInstance(CsObjectRecordName name) {
			// Converted records start from a plain builder with the given name, and the generic
			// converter fills in the rest.
			return MediaSourcesAudioProvider.Builder.newInstance(name);
		}

		@Override
		protected MsAudioProvider.Builder newXzwoBuilderInstance(CsObjectRecordName name, MsAudioOptions config) {
			// The XZWO builder is created with both the name and the audio options.
			return MsAudioProvider.Builder.newInstance(name, config);
		}
	}
}
