package de.galberex.anfe.config.media_recording_multiplexer;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.recmux.RecmuxOptions;
import de.galberex.xzwo.recmux.RecmuxStack;

import java.util.HashSet;

/**
 * The <code>MediaRecordingMultiplexer</code> class represents media recording multiplexer CS Object records.
 */
public final class MediaRecordingMultiplexer
		extends MediaRecorderBackend<MediaRecordingMultiplexerOptions, MediaRecordingMultiplexerAnynodefeMetaData>
{
	/** The <code>PbSort</code> instance describing this class */
	public static final PbSort SORT = PbSort.newInstance("MEDIA_RECORDING_MULTIPLEXER");

	// Section: Instantiation

	/**
	 * Returns a new <code>MediaRecordingMultiplexer</code> instance with default field values.
	 *
	 * @param name The name to be used for the <code>MediaRecordingMultiplexer</code>.
	 *
	 * @return A new <code>MediaRecordingMultiplexer</code> instance with default field values.
	 */
	public static MediaRecordingMultiplexer newInstance(CsObjectRecordName name)
	{
		// The result is built from a default builder, so config and metadata come from the default
		// hooks below.
		return Builder.newInstance(name).build();
	}

	/**
	 * Restores an instance of <code>MediaRecordingMultiplexer</code> with the given values.
	 *
	 * @param name  The name to restore an instance of <code>MediaRecordingMultiplexer</code> with.
	 * @param store The option store to restore an instance of <code>MediaRecordingMultiplexer</code> with.
	 *
	 * @return An instance of <code>MediaRecordingMultiplexer</code> restored with the given values.
	 *
	 * @throws PbRestorationException In case of a restoration error.
	 */
	public static MediaRecordingMultiplexer restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException
	{
		return Builder.restore(name, store).build();
	}

	/**
	 * Create a new <code>MediaRecordingMultiplexer</code> instance with the specified configuration values.
	 *
	 * @param config The default configuration of the media recording multiplexer.
	 * @param xzwoObject The CSObject configuration.
	 * @return A new <code>MediaRecordingMultiplexer</code>
	 */
	public static MediaRecordingMultiplexer fromXzwoObject(RecmuxStack xzwoObject, MediaRecordingMultiplexerOptions config)
	{
		return Builder.fromXzwoObject(xzwoObject, config).build();
	}

	/** The xzwo converter instance */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();


	// Section: Instance management

	/**
	 * Constructs an instance of <code>MediaRecordingMultiplexer</code> based on the given builder.
	 *
	 * @param builder The builder to build an instance of <code>MediaRecordingMultiplexer</code> with.
	 */
	private MediaRecordingMultiplexer(Builder builder)
	{
		super(builder);
	}
	
	// Section: Access - General

	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * All table operations use the mediaRecordingMultiplexers() section, so this record type is
	 * kept only in its own section of the object table. contains(this) relies on record equality.
	 */
	public boolean containedIn( ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		return objectTable.mediaRecordingMultiplexers().contains( this );
	}

	public boolean containedIn( ConfigStatusObjectTable.Builder objectTableBuilder )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		return objectTableBuilder.mediaRecordingMultiplexers().contains( this );
	}

	public void addTo( ConfigStatusObjectTable.Builder objectTableBuilder )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		objectTableBuilder.mediaRecordingMultiplexers().add( this );
	}

	public PbOptional< ? extends ConfigStatusObjectRecord< ?, ? > > replaceIn( CsObjectRecordName oldName,
	                                                                         ConfigStatusObjectTable.Builder objectTableBuilder,
	                                                                         boolean replaceReferences )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		// The entry to replace is found by its old name, so a renamed record replaces its previous
		// entry. replaceReferences is passed through unchanged.
		return objectTableBuilder.mediaRecordingMultiplexers().replace( oldName, this, replaceReferences );
	}

	public ConfigStatusObjectTable getReferencedObjects( ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		return objectTable.mediaRecordingMultiplexers().getReferencedObjects( this );
	}

	public void addReferencingObjects( ConfigStatusObjectTable objectTable,
	                                   ConfigStatusObjectTable.Builder builder )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		objectTable.mediaRecordingMultiplexers().addReferencingObjects( this, builder );
	}

	public void visit( ConfigStatusObjectRecordVisitor visitor )
	{
		PbArguments.checkNotNull( visitor, "visitor" );

		// This double dispatch calls the visitor's overload for MediaRecordingMultiplexer, because
		// the static type here is this class.
		visitor.visit(this);
	}

	public ConfigStatusObjectTable getReferencingObjects( ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		// Referencing objects are looked up in the multiplexer section for this record, unlike
		// getReferencedObjects(), which asks what this record points to.
		return objectTable.mediaRecordingMultiplexers().getReferencingObject( this );
	}

	/**
	 * The parent and the visitedObjects set are passed to the section's traverse unchanged. That
	 * traverse decides how the set is used across the walk.
	 */
	public void traverse( ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord< ?,?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		objectTable.mediaRecordingMultiplexers().traverse( this, parent, visitedObjects, visitor );
	}


	// Section: Configuration driver

	/**
	 * Creates a xzwo configuration representation of this CS object.
	 *
	 * @param config The configuration of the recorder multiplexer stack
	 * @param options The configuration generation options.
	 * @return The xzwo configuration representation of this CS object.
	 */
	public final RecmuxStack toXzwoObject(RecmuxOptions config, AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	/**
	 * Creates a xzwo configuration representation of this CS object.
	 *
	 * @param config The configuration of the recorder multiplexer stack
	 * @param options The configuration generation options.
	 * @return The xzwo configuration builder representation of this CS object.
	 */
	public final RecmuxStack.Builder toXzwoObjectBuilder(RecmuxOptions config, AnynodeCsConfigurationGenerationOptions options)
	{
		// Conversion to the xzwo builder is done entirely by the converter. config supplies the
		// stack options and options controls generation.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	// Section: Modification

	/**
	 * Returns a new <code>MediaRecordingMultiplexer</code> builder with this instance's field values.
	 *
	 * @return A new <code>MediaRecordingMultiplexer</code> builder with this instance's field values.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	// Section: Persistence

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
	{
		// The options are persisted in their own store form. Only includeDefaults is passed on.
		return getConfig().store(includeDefaults);
	}

	/**
	 * The builder for <code>MediaRecordingMultiplexer</code> instances.
	 */
	public static final class Builder
			extends MediaRecorderBackend.Builder<MediaRecordingMultiplexerOptions, MediaRecordingMultiplexerAnynodefeMetaData>
	{
		// Section: Instantiation

		/**
		 * Returns a new <code>MediaRecordingMultiplexer</code> builder with default field values.
		 *
		 * @param name The name to be used for the <code>MediaRecordingMultiplexer</code> to be built.
		 *
		 * @return A new <code>MediaRecordingMultiplexer</code> builder with default field values.
		 */
		public static Builder newInstance(CsObjectRecordName name)
		{
			return new Builder(name);
		}

		/**
		 * Creates a new <code>MediaRecordingMultiplexer</code> builder with the field values of the given
		 * <code>MediaRecordingMultiplexer</code>.
		 *
		 * @param source The <code>MediaRecordingMultiplexer</code> to get the field values of.
		 *
		 * @return A new <code>MediaRecordingMultiplexer</code> builder with the field values of the given
		 * <code>MediaRecordingMultiplexer</code>.
		 */
		public static Builder copyOf(MediaRecordingMultiplexer source)
		{
			return new Builder(source);
		}

		/**
		 * Restores a new <code>MediaRecordingMultiplexer</code> builder with the field values of the given option
		 * store.
		 *
		 * @param name  The name to restore an instance of <code>MediaRecordingMultiplexer</code> with.
		 * @param store The option store to restore from.
		 *
		 * @return A new <code>MediaRecordingMultiplexer</code> builder with the field values of the given option
		 * store.
		 *
		 * @throws PbRestorationException In case of a restoration error.
		 */
		public static Builder restore(CsObjectRecordName name, PbStore store)
				throws PbRestorationException
		{
			return new Builder(name, store);
		}

		/**
		 * Creates a new <code>MediaRecordingMultiplexer</code> builder with the field values of the given xzwo object configuration.
		 *
		 * @param xzwoObject The object to restore from.
		 * @param config The default configuration for the <code>MediaRecordingMultiplexer</code> to be built.
		 *
		 * @return A new <code>MediaRecordingMultiplexer</code> builder with the field values of the given
		 * xzwo object configuration.
		 */
		public static Builder fromXzwoObject(RecmuxStack xzwoObject, MediaRecordingMultiplexerOptions config)
		{
			// Building from an xzwo object goes through the converter. Its newBuilderInstance hook
			// creates a builder of this class, so the result can be returned without a cast.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(xzwoObject, config);
		}

		// Section: Instance management

		/**
		 * Constructs a new <code>MediaRecordingMultiplexer</code> builder.
		 *
		 * @param name The name to be used for the <code>MediaRecordingMultiplexer</code> to be built.
		 */
		private Builder(CsObjectRecordName name)
		{
			super(name);
		}

		/**
		 * Constructs a new <code>MediaRecordingMultiplexer</code> builder with the field values of the specified
		 * <code>MediaRecordingMultiplexer</code>.
		 *
		 * @param source The <code>MediaRecordingMultiplexer</code> to get the field values of.
		 */
		private Builder(MediaRecordingMultiplexer source)
		{
			super(source);
		}

		/**
		 * Constructs a new <code>MediaRecordingMultiplexer</code> builder with the field values of the specified
		 * option store.
		 *
		 * @param name  The name to restore an instance of <code>MediaRecordingMultiplexer</code> with.
		 * @param store The option store to restore from.
		 *
		 * @throws PbRestorationException In case of a restoration error.
		 */
		private Builder(CsObjectRecordName name, PbStore store)
				throws PbRestorationException
		{
			// SORT is handed to the superclass restore constructor together with the name and
			// store. Restoration errors from there are thrown out of restore().
			super(name, SORT, store);
		}

		// Section: Access - General (overriding general setter to narrow their returns)

		public MediaRecordingMultiplexer.Builder removeNamesOfObjectsToBeGenerated()
		{
			return this;
		}

		/**
		 * These overrides only narrow the return type so that setter chains stay typed as this
		 * Builder. The casts rely on each superclass setter returning this builder itself.
		 */
		public Builder setName(CsObjectRecordName name)
		{
			return (Builder) super.setName(name);
		}

		public Builder setEnabled(boolean enabled)
		{
			return (Builder) super.setEnabled(enabled);
		}

		public Builder setDisabledHere(boolean disabledHere)
		{
			return (Builder) super.setDisabledHere(disabledHere);
		}

		public Builder setFallback(boolean fallback)
		{
			return (Builder) super.setFallback(fallback);
		}

		public Builder setVisible(boolean visible)
		{
			return (Builder) super.setVisible(visible);
		}

		public Builder setProtected(boolean value)
		{
			return (Builder) super.setProtected(value);
		}

		public Builder setTrMark(boolean trMark)
		{
			return (Builder) super.setTrMark(trMark);
		}

		public Builder setName(String name)
		{
			return (Builder) super.setName(name);
		}

		public Builder setComment(String comment)
		{
			return (Builder) super.setComment(comment);
		}

		public Builder setMetaData(PbStore metaData)
		{
			return (Builder) super.setMetaData(metaData);
		}

		public Builder setConfig(MediaRecordingMultiplexerOptions config)
		{
			return (Builder) super.setConfig(config);
		}

		public Builder setReplication(ReplicationOptions replication)
		{
			return (Builder) super.setReplication(replication);
		}

		public Builder setAnynodefeMetaData(MediaRecordingMultiplexerAnynodefeMetaData anynodefeMetaData)
		{
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		// Section: Build

		/**
		 * Builds a <code>MediaRecordingMultiplexer</code> based on this builder's field values.
		 *
		 * @return A <code>MediaRecordingMultiplexer</code> based on this builder's field values.
		 */
		public MediaRecordingMultiplexer build()
		{
			return new MediaRecordingMultiplexer(this);
		}

		// Section: Auxiliary methods

		protected MediaRecordingMultiplexerOptions getConfigDefault()
		{
			return MediaRecordingMultiplexerOptions.getDefaultInstance();
		}

		/**
		 * The superclass calls this with the config substore while restoring. Parsing rules belong
		 * to MediaRecordingMultiplexerOptions.restore().
		 */
		protected MediaRecordingMultiplexerOptions restoreConfig(PbStore configStore)
		{
			return MediaRecordingMultiplexerOptions.restore(configStore);
		}

		/**
		 * Default metadata used when none is supplied or restored.
		 */
		protected MediaRecordingMultiplexerAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MediaRecordingMultiplexerAnynodefeMetaData.getDefaultInstance();
		}

		/**
		 * Restores metadata from its own substore during the builder's restore path.
		 */
		protected MediaRecordingMultiplexerAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
		{
			return MediaRecordingMultiplexerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

	}

	// Section: Utility type "Xzwo converter"

	/**
	 * Provides xzwo configuration conversion utility methods for <code>MediaRecordingMultiplexer</code> instances.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<Builder, MediaRecordingMultiplexerOptions, MediaRecordingMultiplexerAnynodefeMetaData, RecmuxStack.Builder, RecmuxOptions>
	{
		// Section: Auxiliary methods

		@Override
		protected MediaRecordingMultiplexerAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MediaRecordingMultiplexerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaRecordingMultiplexerAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
		{
			return MediaRecordingMultiplexerAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name)
		{
			return MediaRecordingMultiplexer.Builder.newInstance(name);
		}

		/**
		 * Each xzwo stack builder is created from the record name together with the stack options
		 * passed to toXzwoObject().
		 */
		@Override
		protected RecmuxStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, RecmuxOptions config)
		{
			return RecmuxStack.Builder.newInstance(name, config);
		}
	}
}
