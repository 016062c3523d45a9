/*
 * Represents a SIPREC media recorder as a record in the config-status object table. Instances are
 * immutable and are made only through the nested Builder: a new one from a name, a copy of an
 * existing record, one restored from a PbStore, or one converted from a RecsiprecStack. Every
 * table operation passes straight to the table's (or table builder's) siprecMediaRecorders
 * collection, so membership, replacement, reference lookup and traversal are all decided there.
 * Conversion both ways between this record and RecsiprecStack goes through one shared
 * XzwoConverter, whose hooks create the Builders and supply default or restored metadata.
 */
package de.galberex.anfe.config.siprec_media_recorder;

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
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecStack;

import java.util.HashSet;

public final class SiprecMediaRecorder
extends MediaRecorderBackend<SiprecMediaRecorderOptions, SiprecMediaRecorderAnynodefeMetaData> {

	/**
	 * Identifies this record kind. getSort returns it, and the restoring Builder constructor
	 * passes it to the base class together with the store.
	 */
	public static final PbSort SORT = PbSort.newInstance( "RECSIPREC_STACK" );

	/**
	 * Builds at once with whatever defaults the Builder starts with, so the only caller-chosen
	 * value is the name.
	 */
	public static SiprecMediaRecorder
	newInstance(
			final CsObjectRecordName name
	) {
		return Builder.newInstance( name ).build();
	}

	/**
	 * A PbRestorationException thrown while the Builder reads the store reaches the caller
	 * unchanged, and no record is built.
	 */
	public static SiprecMediaRecorder
	restore(
			final CsObjectRecordName name,
			final PbStore store
	) throws PbRestorationException {
		return Builder.restore( name, store ).build();
	}

	/**
	 * Goes through the shared converter via Builder.fromXzwoObject and builds at once. Use the
	 * Builder factory instead when fields must be adjusted before building.
	 */
	public static SiprecMediaRecorder
	fromXzwoObject(
			final RecsiprecStack object,
			final SiprecMediaRecorderOptions config
	) {
		return Builder.fromXzwoObject( object, config ).build();
	}

	/**
	 * Private, so Builder.build is the only way to get an instance.
	 */
	private SiprecMediaRecorder(
			final Builder builder
	) {
		super( builder );
	}

	@Override
	public PbSort
	getSort() {
		return SORT;
	}

	/**
	 * @param objectTable must not be null
	 * @return true if this {@link ConfigStatusObjectRecord} has been added to
	 * the corresponding {@link ConfigStatusObjectTable}
	 */
	@Override
	public boolean
	containedIn(
			final ConfigStatusObjectTable objectTable
	) {
		// Checks the finished table. The overload below checks a table builder that is still being
		// assembled. Both throw through checkNotNull on a null argument before any lookup.
		PbArguments.checkNotNull( objectTable, "objectTable" );
		return objectTable.siprecMediaRecorders().contains( this );
	}

	/**
	 * @param objectTableBuilder must not be null
	 * @return true if this {@link ConfigStatusObjectRecord} has been added to
	 * the corresponding {@link ConfigStatusObjectTable.Builder}
	 */
	@Override
	public boolean
	containedIn(
			final ConfigStatusObjectTable.Builder objectTableBuilder
	) {
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" ); 
		return objectTableBuilder.siprecMediaRecorders().contains( this );
	}

	/**
	 * Adds this {@link ConfigStatusObjectRecord} to the
	 * {@link ConfigStatusObjectTable.Builder}.
	 * 
	 * @param objectTableBuilder must not be null
	 */
	@Override
	public void
	addTo(
			final ConfigStatusObjectTable.Builder objectTableBuilder
	) {
		// Adds to the builder's siprecMediaRecorders collection. How duplicates are handled is up
		// to that collection.
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		objectTableBuilder.siprecMediaRecorders().add( this );
	}

	/**
	 * Replaces the {@link CsObjectRecord} having the specified old name with
	 * this {@link CsObjectRecord} in the specified {@link ConfigStatusObjectTable.Builder}.
	 * 
	 * @param objectTableBuilder must not be null
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>>
	replaceIn(
			final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences
	) {
		// Only the builder is null-checked here; oldName and replaceReferences go unchanged to the
		// collection, which decides whether references to oldName are rewritten and what the
		// returned optional holds.
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		return objectTableBuilder.siprecMediaRecorders().replace( oldName, this, replaceReferences );
	}

	/**
	 * @return subset of objectTable containing the {@link CsObjectRecord}s
	 * which are referenced by this {@link CsObjectRecord}.
	 */
	@Override
	public ConfigStatusObjectTable
	getReferencedObjects(
			final ConfigStatusObjectTable objectTable
	) {
		PbArguments.checkNotNull( objectTable, "objectTable" );
		return objectTable.siprecMediaRecorders().getReferencedObjects( this );
	}

	/**
	 * Adds the {@link CsObjectRecord}s which are referencing
	 * this {@link CsObjectRecord} to the {@link ConfigStatusObjectTable.Builder}
	 */
	@Override
	public void
	addReferencingObjects(
			final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder
	) {
		// Only objectTable is checked; builder is handed on unchecked, and the collection adds the
		// referencing records to it.
		PbArguments.checkNotNull( objectTable, "objectTable" );
		objectTable.siprecMediaRecorders().addReferencingObjects( this, builder );
	}

	/**
	 * @return subset of objectTable containing the referencing
	 * {@link CsObjectRecord}s.
	 */
	@Override
	public ConfigStatusObjectTable
	getReferencingObjects(
			final ConfigStatusObjectTable objectTable
	) {
		PbArguments.checkNotNull( objectTable, "objectTable" );
		return objectTable.siprecMediaRecorders().getReferencingObject( this );
	}

	/**
	 * Double dispatch: calling visitor.visit with this static type selects the visitor overload
	 * for SiprecMediaRecorder.
	 */
	@Override
	public void
	visit(
			final ConfigStatusObjectRecordVisitor visitor
	) {
		PbArguments.checkNotNull( visitor, "visitor" );
		visitor.visit( this );
	}

	/**
	 * The same visitedObjects set and parent are passed through so the collection can track names
	 * it has already reached across the whole traversal; the set is shared, not copied, here.
	 */
	@Override
	public void
	traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional< ConfigStatusObjectRecord< ?, ? > > parent,
			final HashSet< CsObjectRecordName > visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor
	) {
		PbArguments.checkNotNull( objectTable, "objectTable" );
		objectTable.siprecMediaRecorders().traverse( this, parent, visitedObjects, visitor );
	}

	/**
	 * Binds the generic base converter to this record's Builder, options and metadata, and to
	 * RecsiprecStack.Builder with RecsiprecOptions. The base converter calls these hooks to create
	 * builders on each side and to fill metadata with a default or a restored value.
	 */
	private static final class XzwoConverter
	extends
	ConfigStatusObjectRecord.XzwoConverter< Builder,
	SiprecMediaRecorderOptions,
	SiprecMediaRecorderAnynodefeMetaData,
	RecsiprecStack.Builder,
	RecsiprecOptions
	> {

		@Override
		protected SiprecMediaRecorderAnynodefeMetaData
		getAnynodefeMetaDataDefault() {
			return SiprecMediaRecorderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected SiprecMediaRecorderAnynodefeMetaData
		restoreAnynodefeMetaData(
				final PbStore anynodefeMetaDataStore
		) {
			return SiprecMediaRecorderAnynodefeMetaData.restore( anynodefeMetaDataStore );
		}

		@Override
		protected Builder
		newBuilderInstance(
				final CsObjectRecordName name
		) {
			return Builder.newInstance( name );
		}

		@Override
		protected RecsiprecStack.Builder
		newXzwoBuilderInstance(
				final CsObjectRecordName name,
				final RecsiprecOptions config
		) {
			return RecsiprecStack.Builder.newInstance( name, config );
		}

	}

	/**
	 * One instance serves both directions: toXzwoObjectBuilder and Builder.fromXzwoObject.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public final RecsiprecStack 
	toXzwoObject(
			final RecsiprecOptions config,
			final AnynodeCsConfigurationGenerationOptions options
	) {
		return toXzwoObjectBuilder( config, options ).build();
	}

	/**
	 * Returns the unbuilt RecsiprecStack.Builder so callers can adjust it before building;
	 * toXzwoObject is this call followed by build.
	 */
	public final RecsiprecStack.Builder 
	toXzwoObjectBuilder(
			final RecsiprecOptions config,
			final AnynodeCsConfigurationGenerationOptions options
	) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, options );
	}

	/**
	 * Records are immutable, so changing one means copying it into a Builder, editing, and
	 * building a new record.
	 */
	@Override
	public SiprecMediaRecorder.Builder
	newBuilder() {
		return Builder.copyOf( this );
	}

	/**
	 * Only includeDefaults reaches the config store; includePrivateData is not used by this
	 * method.
	 */
	@Override
	protected PbStore
	storeConfig(
			final boolean includeDefaults,
			final boolean includePrivateData
	) {
		return getConfig().store( includeDefaults );
	}

	/**
	 * Each setter overrides the base one only to narrow the return type, so chained calls keep
	 * this Builder type. Each cast assumes the base setter returns this same builder.
	 */
	public static final class Builder
	extends MediaRecorderBackend.Builder< SiprecMediaRecorderOptions, SiprecMediaRecorderAnynodefeMetaData > {

		public static Builder
		newInstance(
				final CsObjectRecordName name
		) {
			return new Builder( name );
		}

		public static Builder
		copyOf(
				final SiprecMediaRecorder source
		) {
			return new Builder( source );
		}

		public static Builder
		restore(
				final CsObjectRecordName name,
				final PbStore store
		) throws PbRestorationException {
			return new Builder( name, store );
		}

		public static Builder
		fromXzwoObject(
				final RecsiprecStack object,
				final SiprecMediaRecorderOptions config
		) {
			// Delegates to the shared converter, which makes the Builder through
			// newBuilderInstance and fills it from the RecsiprecStack and the given options.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject( object, config );
		}

		private Builder(
				final CsObjectRecordName name
		) {
			super( name );
		}

		private Builder(
				final SiprecMediaRecorder source
		) {
			super( source );
		}

		/**
		 * Passes SORT with the store so the base class restores it as this record kind;
		 * restoration failures surface as PbRestorationException.
		 */
		private Builder(
				final CsObjectRecordName name,
				final PbStore store
		) throws PbRestorationException {
			super( name, SORT, store );
		}

		@Override
		public Builder
		setName(
				final CsObjectRecordName name
		) {
			return (Builder) super.setName( name );
		}

		@Override
		public Builder
		setEnabled(
				final boolean enabled
		) {
			return (Builder) super.setEnabled( enabled );
		}

		@Override
		public Builder
		setDisabledHere(
				final boolean disabledHere
		) {
			return (Builder) super.setDisabledHere( disabledHere );
		}

		@Override
		public Builder
		setFallback(
				final boolean fallback
		) {
			return (Builder) super.setFallback( fallback );
		}

		@Override
		public Builder
		setVisible(
				final boolean visible
		) {
			return (Builder) super.setVisible( visible );
		}

		@Override
		public Builder
		setProtected(
				final boolean value
		) {
			return (Builder) super.setProtected( value );
		}

		@Override
		public Builder
		setTrMark(
				final boolean trMark
		) {
			return (Builder) super.setTrMark( trMark );
		}

		@Override
		public Builder
		setName(
				final String name
		) {
			return (Builder) super.setName( name );
		}

		@Override
		public Builder
		setComment(
				final String comment
		) {
			return (Builder) super.setComment( comment );
		}

		@Override
		public Builder
		setMetaData(
				final PbStore metaData
		) {
			return (Builder) super.setMetaData( metaData );
		}

		@Override
		public Builder
		setConfig(
				final SiprecMediaRecorderOptions config
		) {
			return (Builder) super.setConfig( config );
		}

		@Override
		public Builder
		setAnynodefeMetaData(
				final SiprecMediaRecorderAnynodefeMetaData anynodefeMetaData
		) {
			return (Builder) super.setAnynodefeMetaData( anynodefeMetaData );
		}

		@Override
		public Builder
		setReplication(
				final ReplicationOptions replication
		) {
			return (Builder) super.setReplication( replication );
		}

		/**
		 * Makes no change and returns this builder unchanged.
		 */
		@Override
		public Builder
		removeNamesOfObjectsToBeGenerated() {
			/* nothing to do */
			return this;
		}

		@Override
		public SiprecMediaRecorder
		build() {
			return new SiprecMediaRecorder( this );
		}

		/**
		 * Hooks the base Builder uses for the config: the shared default options, or options
		 * restored from a store.
		 */
		@Override
		protected SiprecMediaRecorderOptions
		getConfigDefault() {
			return SiprecMediaRecorderOptions.getDefaultInstance();
		}

		@Override
		protected SiprecMediaRecorderOptions
		restoreConfig(
				final PbStore store
		) {
			return SiprecMediaRecorderOptions.restore( store );
		}

		/**
		 * Same hooks as in XzwoConverter, used here for building and restoring rather than
		 * conversion.
		 */
		@Override
		protected SiprecMediaRecorderAnynodefeMetaData
		getAnynodefeMetaDataDefault() {
			return SiprecMediaRecorderAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected SiprecMediaRecorderAnynodefeMetaData
		restoreAnynodefeMetaData(
				final PbStore store
		) {
			return SiprecMediaRecorderAnynodefeMetaData.restore( store );
		}

	}

}
