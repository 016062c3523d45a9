/*
 * Holds the configuration record for a Microsoft Teams media-negotiation extension object, as an
 * immutable value built through its nested Builder. A record can be started from a name, restored
 * from a PbStore, or converted from a MnsTeamsDomain through a stateless XzwoConverter, and
 * toXzwoObject converts it back the other way. Each table operation checks its argument and then
 * hands the work to the table's mediaNegotiationMsTeamsExts collection, so the only thing this
 * class decides is which collection to use. Only the options object is written by storeConfig.
 */
package de.galberex.anfe.config.media_negotiation_ms_teams_ext;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaNegotiationMsTeamsExt extends
								ConfigStatusObjectRecord<MediaNegotiationMsTeamsExtOptions, MediaNegotiationMsTeamsExtAnynodefeMetaData>
{

	/**
	 * Sort tag for this record kind; getSort returns it and the restoring Builder constructor
	 * passes it to the base class.
	 */
	public static final PbSort SORT = PbSort.newInstance(MediaNegotiationMsTeamsExt.class);

	// Converter instances are thread-safe by definition - they do not have an internal state.
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * Creates a record that has only a name; every other field is whatever the base Builder
	 * constructor sets.
	 */
	public static MediaNegotiationMsTeamsExt newInstance(final CsObjectRecordName name)
	{
		return Builder.newInstance(name).build();
	}

	/**
	 * Any PbRestorationException from the Builder's restoring constructor reaches the caller
	 * unchanged.
	 */
	public static MediaNegotiationMsTeamsExt restore(final CsObjectRecordName name, final PbStore store)
	throws PbRestorationException
	{
		return Builder.restore(name, store).build();
	}

	/**
	 * Works in the opposite direction to toXzwoObject, and the shared converter does the field
	 * mapping.
	 */
	public static MediaNegotiationMsTeamsExt fromXzwoObject(final MnsTeamsDomain object, final MediaNegotiationMsTeamsExtOptions config)
	{
		return Builder.fromXzwoObject(object, config).build();
	}

	private MediaNegotiationMsTeamsExt(final Builder builder)
	{
		super(builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable)
	{
		// Fails fast on a null table before looking this record up in the extension collection.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaNegotiationMsTeamsExts().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.mediaNegotiationMsTeamsExts().contains(this );
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.mediaNegotiationMsTeamsExts().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// Returns whatever the collection's replace yields, and passes both oldName and the
		// replaceReferences flag on unchanged.
		return objectTableBuilder.mediaNegotiationMsTeamsExts().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaNegotiationMsTeamsExts().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.mediaNegotiationMsTeamsExts().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaNegotiationMsTeamsExts().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	@Override
	public void traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor)
			{
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The parent and the visitedObjects set go unchanged to the collection's traverse, which
		// does the walk.
		objectTable.mediaNegotiationMsTeamsExts().traverse(this, parent, visitedObjects, visitor);
			}

	public final MnsTeamsDomain toXzwoObject(final MnsTeamsDomainOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Returns the unfinished Xzwo builder so a caller can change it before building; toXzwoObject
	 * builds it at once.
	 */
	public final MnsTeamsDomain.Builder toXzwoObjectBuilder(final MnsTeamsDomainOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder()
	{
		// Edits go through a copy, because the record itself cannot be changed.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData)
	{
		// Packs the two flags into PbStoreOptions and serializes only the options object, which
		// then controls how defaults and private data are written.
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	/**
	 * Each setter override calls the base setter and casts its result to this Builder, so chained
	 * calls keep the subtype and can end in build().
	 */
	public final static class Builder
	extends ConfigStatusObjectRecord.Builder<MediaNegotiationMsTeamsExtOptions, MediaNegotiationMsTeamsExtAnynodefeMetaData>
	{

		public static Builder newInstance(final CsObjectRecordName name)
		{
			return new Builder(name);
		}

		public static Builder copyOf(final MediaNegotiationMsTeamsExt source)
		{
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store)
		throws PbRestorationException
		{
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(final MnsTeamsDomain object, final MediaNegotiationMsTeamsExtOptions config)
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name)
		{
			super(name);
		}

		private Builder(final MediaNegotiationMsTeamsExt source)
		{
			super(source);
		}

		private Builder(final CsObjectRecordName name, final PbStore store)
		throws PbRestorationException
		{
			// The restoring path is the only constructor that passes SORT to the base class.
			super(name, SORT, store);
		}

		@Override
		public Builder setName(final CsObjectRecordName name)
		{
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled)
		{
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere)
		{
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback)
		{
			return (Builder)super.setFallback(fallback);
		}
		@Override
		public Builder setVisible(final boolean visible)
		{
			return (Builder)super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value)
		{
			return (Builder)super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark)
		{
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name)
		{
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(final String comment)
		{
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData)
		{
			return (Builder)super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final MediaNegotiationMsTeamsExtOptions config)
		{
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(final MediaNegotiationMsTeamsExtAnynodefeMetaData anynodefeMetaData)
		{
			return (Builder)super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication)
		{
			return (Builder)super.setReplication(replication);
		}

		/**
		 * Clears xzwoIceStackName, which sits at internalNetworkOptions.iceOptions. If any level
		 * is empty, for example when no internal network options exist, the config stays as it
		 * was. Example: an ICE stack name is present, so a new IceOptions without it is built,
		 * then a new network options object holding that IceOptions, then a new config holding
		 * that network options object, and the new config is stored.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated()
		{
			// check for internalNetworkOptions, iceOptions, xzwoIceStackName
			MediaNegotiationMsTeamsExtOptions config = getConfig();

			if (config.getInternalNetworkOptions().isPresent()) {
				MediaNegotiationNetworkOptions internalNetworkOptions = config.getInternalNetworkOptions().get();

				if (internalNetworkOptions.getIceOptions().isPresent()) {
					IceOptions iceOptions = internalNetworkOptions.getIceOptions().get();

					if (iceOptions.getXzwoIceStackName().isPresent()) {
						// Rebuilds from the innermost level outward, because each options object
						// is changed only through its own newBuilder and build.
						iceOptions = iceOptions.newBuilder().setXzwoIceStackName(PbOptional.empty()).build();
						internalNetworkOptions = internalNetworkOptions.newBuilder().setIceOptions(iceOptions).build();
						config = config.newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();

						// setConfig runs only when a name was actually removed; otherwise the
						// Builder's config is not touched.
						setConfig(config);
					}
				}
			}

			return this;
		}

		@Override
		public MediaNegotiationMsTeamsExt build()
		{
			return new MediaNegotiationMsTeamsExt(this);
		}

		/**
		 * Supplies the type-specific defaults and restore routines for config and metadata, which
		 * the generic base Builder cannot create on its own.
		 */
		@Override
		protected MediaNegotiationMsTeamsExtOptions getConfigDefault()
		{
			return MediaNegotiationMsTeamsExtOptions.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationMsTeamsExtOptions restoreConfig(final PbStore store)
		{
			return MediaNegotiationMsTeamsExtOptions.restore(store);
		}

		@Override
		protected MediaNegotiationMsTeamsExtAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MediaNegotiationMsTeamsExtAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationMsTeamsExtAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store)
		{
			return MediaNegotiationMsTeamsExtAnynodefeMetaData.restore(store);
		}

	}

	/**
	 * Provides only the factory hooks for both builder types and for the metadata; the base
	 * converter maps the fields between the two sides.
	 */
	private final static class XzwoConverter
	extends ConfigStatusObjectRecord.XzwoConverter<MediaNegotiationMsTeamsExt.Builder, MediaNegotiationMsTeamsExtOptions, MediaNegotiationMsTeamsExtAnynodefeMetaData, MnsTeamsDomain.Builder, MnsTeamsDomainOptions>
	{

		@Override
		protected MediaNegotiationMsTeamsExtAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MediaNegotiationMsTeamsExtAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationMsTeamsExtAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore)
		{
			return MediaNegotiationMsTeamsExtAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected MediaNegotiationMsTeamsExt.Builder newBuilderInstance(final CsObjectRecordName name)
		{
			return MediaNegotiationMsTeamsExt.Builder.newInstance(name);
		}

		@Override
		protected MnsTeamsDomain.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final MnsTeamsDomainOptions config)
		{
			// The Xzwo builder is created with the same record name and with the caller's
			// MnsTeamsDomain options.
			return MnsTeamsDomain.Builder.newInstance(name, config);
		}
	}
}
