/*
 * Holds an immutable record for an IN stack object, with its options, meta data and status item
 * table. Records are made through the nested Builder in one of three ways: from a bare name, from
 * a PbStore, or from an InStack object plus options. The shared XzwoConverter handles conversion
 * in both directions between this record and InStack. Table membership, replacement, reference
 * lookups and traversal are all handed to the networkControllers() collection of the given
 * ConfigStatusObjectTable or its builder, so this record only picks which collection to use.
 */
package de.galberex.anfe.config.network_controller;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ipc.access.IpcAccessToolInitialize;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * <i>[Immutable]</i>
 */
public final class NetworkController
	extends ConfigStatusObjectRecord< NetworkControllerOptions, NetworkControllerAnynodefeMetaData >
{
	/**
	 * Sort key that getSort returns. The restoring Builder constructor also passes it on, so
	 * restored records and freshly built ones report the same sort.
	 */
	public static final PbSort SORT = PbSort.newInstance( "IN_STACK" );

	/**
	 * Reuses the InStack table, so this record reports the same status item names and types as the
	 * InStack object it converts to.
	 */
	public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = InStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

	/**
	 * A single converter instance is created when the class loads and is shared by every record
	 * and every builder for both conversion directions.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();



	/**
	 * Only the name is set here; every other field keeps whatever the base builder starts with.
	 */
	public static NetworkController newInstance( final CsObjectRecordName name )
	{
		return Builder.newInstance( name ).build();
	}

	/**
	 * PbRestorationException comes from the Builder(name, store) constructor when the store cannot
	 * be restored.
	 */
	public static NetworkController restore( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
	{
		return Builder.restore( name, store ).build();
	}

	/**
	 * Goes through the shared converter, which gets its builder from newBuilderInstance with the
	 * stack's name and then fills it from the options.
	 */
	public static NetworkController fromXzwoObject( final InStack IN_STACK, final NetworkControllerOptions config )
	{
		return Builder.fromXzwoObject( IN_STACK, config ).build();
	}



	/////////////////
	// Constructor //
	/////////////////

	private NetworkController( final Builder builder )
	{
		super( builder );
	}



	////////////
	// Access //
	////////////

	////////////////////
	// Access - PbSort //
	////////////////////

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	///////////////////////////////
	// Access - CsStatusItemName //
	///////////////////////////////

	@Override
	public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
	{
		return STATUS_ITEM_NAME_AND_TYPE_TABLE;
	}

	/////////////////////////////////////
	// Access - ConfigStatusObjectRecord  //
	/////////////////////////////////////

	@Override
	public boolean containedIn( final ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		// Checks membership in the same collection that addTo fills, so a record added through
		// addTo is looked up there.
		return objectTable.networkControllers().contains( this );
	}



	//////////////
	// Handling //
	//////////////

	///////////////////////////////
	// Handling - ConfigStatusObjectRecord  //
	///////////////////////////////

	@Override
	public boolean containedIn( final ConfigStatusObjectTable.Builder objectTableBuilder )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		// Works on a table that is still being built, so membership can be tested before build is
		// called.
		return objectTableBuilder.networkControllers().contains( this );
	}

	@Override
	public void addTo( final ConfigStatusObjectTable.Builder objectTableBuilder )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		// Adds without checking for duplicates; what a second add does is up to the collection.
		objectTableBuilder.networkControllers().add( this );
	}

	@Override
	public PbOptional< ? extends ConfigStatusObjectRecord< ?, ? > > replaceIn( final CsObjectRecordName oldName,
	                                                                     final ConfigStatusObjectTable.Builder objectTableBuilder,
	                                                                     final boolean replaceReferences )
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

		// Passes oldName and replaceReferences to the collection unchanged and returns what it
		// returns.
		return objectTableBuilder.networkControllers().replace( oldName, this, replaceReferences );
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects( final ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		// All three reference lookups pass this record to the networkControllers collection, which
		// does the actual search.
		return objectTable.networkControllers().getReferencedObjects( this );
	}

	@Override
	public void addReferencingObjects( final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		// Results are added to the supplied builder and not returned, so several records can add
		// into one result table.
		objectTable.networkControllers().addReferencingObjects( this, builder );
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects( final ConfigStatusObjectTable objectTable )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		return objectTable.networkControllers().getReferencingObject( this );
	}

	@Override
	public void visit( final ConfigStatusObjectRecordVisitor visitor )
	{
		PbArguments.checkNotNull( visitor, "visitor" );

		// Calls the visitor with the static type NetworkController, which selects the visitor's
		// overload for this record type.
		visitor.visit( this );
	}

	@Override
	public void traverse( final ConfigStatusObjectTable objectTable,
	                      final PbOptional< ConfigStatusObjectRecord< ?, ? > > parent,
	                      final HashSet< CsObjectRecordName > visitedObjects,
	                      final ConfigStatusObjectRecordTraverseVisitor visitor )
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );

		// visitedObjects is handed to the collection unchanged, so every record in one traversal
		// shares the same set of names already seen.
		objectTable.networkControllers().traverse( this, parent, visitedObjects, visitor );
	}



	////////
	// IN //
	////////

	public boolean isCreatedByIpcAccessTool()
	{
		// The answer depends only on the record's name; options and flags play no part.
		return IpcAccessToolInitialize.isInStack( getName() );
	}



	//////////////
	// Creators //
	//////////////

	public final InStack toXzwoObject( final InOptions config,
	                                  final AnynodeCsConfigurationGenerationOptions anynodeCsConfigurationGenerationOptions )
	{
		// Builds straight away; call toXzwoObjectBuilder instead to change the InStack builder
		// before building.
		return toXzwoObjectBuilder( config, anynodeCsConfigurationGenerationOptions ).build();
	}

	public final InStack.Builder toXzwoObjectBuilder( final InOptions config,
	                                                 final AnynodeCsConfigurationGenerationOptions anynodeCsConfigurationGenerationOptions )
	{
		// The converter returns a new InStack builder; this record is never changed.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, anynodeCsConfigurationGenerationOptions );
	}

	@Override
	public Builder newBuilder()
	{
		// The copy builder starts with this record's values; building it gives a new record and
		// leaves this one as it is.
		return Builder.copyOf( this );
	}



	///////////////
	// Overrides //
	///////////////

	@Override
	protected PbStore storeConfig( final boolean includeDefaults, final boolean includePrivateData )
	{
		// Only includeDefaults reaches the options store; includePrivateData is not passed on.
		return getConfig().store( includeDefaults );
	}




	/////////////
	// Builder //
	/////////////

	public static final class Builder
		extends ConfigStatusObjectRecord.Builder< NetworkControllerOptions, NetworkControllerAnynodefeMetaData >
	{
		/**
		 * Starts a builder with only a name; used by newInstance and by the converter's
		 * newBuilderInstance.
		 */
		public static Builder newInstance( final CsObjectRecordName name )
		{
			return new Builder( name );
		}

		public static Builder copyOf( final NetworkController source )
		{
			return new Builder( source );
		}

		public static Builder restore( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
		{
			return new Builder( name, store );
		}

		/**
		 * Gets the builder from the converter, which creates it through newBuilderInstance and
		 * then applies the stack and options.
		 */
		public static Builder fromXzwoObject( final InStack IN_STACK, final NetworkControllerOptions config )
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject( IN_STACK, config );
		}



		/////////////////
		// Constructor //
		/////////////////

		private Builder(
			final CsObjectRecordName name )
		{
			super( name );
		}

		private Builder( final NetworkController source )
		{
			super( source );
		}

		private Builder( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
		{
			// SORT is passed along with the store, so the base constructor restores the fields
			// under this record type's sort.
			super( name, SORT, store );
		}




		//////////////////
		// Setter Chain //
		//////////////////

		@Override
		public Builder setName( final CsObjectRecordName name )
		{
			// Each setter override changes only the return type so chained calls keep Builder
			// methods; the cast depends on the base setter returning this same builder.
			return (Builder) super.setName( name );
		}

		@Override
		public Builder setEnabled( final boolean enabled )
		{
			return (Builder) super.setEnabled( enabled );
		}

		@Override
		public Builder setDisabledHere( final boolean disabledHere )
		{
			return (Builder) super.setDisabledHere( disabledHere );
		}

		@Override
		public Builder setFallback( final boolean fallback )
		{
			return (Builder) super.setFallback( fallback );
		}

		@Override
		public Builder setVisible( final boolean visible )
		{
			return (Builder) super.setVisible( visible );
		}

		@Override
		public Builder setProtected( final boolean value )
		{
			return (Builder) super.setProtected( value );
		}

		@Override
		public Builder setTrMark( final boolean trMark )
		{
			return (Builder) super.setTrMark( trMark );
		}

		@Override
		public Builder setName( final String name )
		{
			// Overload for a plain String name next to the CsObjectRecordName version above.
			return (Builder) super.setName( name );
		}

		@Override
		public Builder setComment( final String comment )
		{
			return (Builder) super.setComment( comment );
		}

		@Override
		public Builder setMetaData( final PbStore metaData )
		{
			return (Builder) super.setMetaData( metaData );
		}

		@Override
		public Builder setConfig( final NetworkControllerOptions config )
		{
			return (Builder) super.setConfig( config );
		}

		@Override
		public Builder setAnynodefeMetaData( final NetworkControllerAnynodefeMetaData anynodefeMetaData )
		{
			return (Builder) super.setAnynodefeMetaData( anynodefeMetaData );
		}

		@Override
		public Builder setReplication( final ReplicationOptions replication )
		{
			return (Builder) super.setReplication( replication );
		}



		///////////////
		// Overrides //
		///////////////

		@Override
		public Builder removeNamesOfObjectsToBeGenerated()
		{
			// Returns the builder unchanged, with nothing removed.
			return this;
		}



		/////////////
		// Builder //
		/////////////

		@Override
		public NetworkController build()
		{
			// The record keeps the builder's current values through the base constructor.
			return new NetworkController( this );
		}



		////////////////////
		// EVC - Defaults //
		////////////////////

		@Override
		protected NetworkControllerOptions getConfigDefault()
		{
			// Used when no options were set or restored.
			return NetworkControllerOptions.getDefaultInstance();
		}

		@Override
		protected NetworkControllerOptions restoreConfig( final PbStore configStore )
		{
			// Called by the base builder while restoring from a PbStore to turn the options part
			// into NetworkControllerOptions.
			return NetworkControllerOptions.restore( configStore );
		}

		@Override
		protected NetworkControllerAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return NetworkControllerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkControllerAnynodefeMetaData restoreAnynodefeMetaData( final PbStore anynodefeMetaDataStore )
		{
			return NetworkControllerAnynodefeMetaData.restore( anynodefeMetaDataStore );
		}

	}



	//////////////////
	// XZWO-Convert //
	//////////////////

	private static final class XzwoConverter
		extends ConfigStatusObjectRecord.XzwoConverter< NetworkController.Builder, NetworkControllerOptions, NetworkControllerAnynodefeMetaData, InStack.Builder, InOptions >
	{

		////////////////////
		// EVC - Defaults //
		////////////////////

		@Override
		protected NetworkControllerAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			// Same default and restore paths as the Builder, so both conversion directions produce
			// the same kind of meta data.
			return NetworkControllerAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkControllerAnynodefeMetaData restoreAnynodefeMetaData( final PbStore anynodefeMetaDataStore )
		{
			return NetworkControllerAnynodefeMetaData.restore( anynodefeMetaDataStore );
		}



		////////////////////
		// Object Builder //
		////////////////////

		@Override
		protected NetworkController.Builder newBuilderInstance( final CsObjectRecordName name )
		{
			// Hooks the converter into this type's Builder, so fromXzwoObject returns a
			// NetworkController.Builder.
			return NetworkController.Builder.newInstance( name );
		}



		///////////////////////
		// XZWO Object Builder //
		///////////////////////

		@Override
		protected InStack.Builder newXzwoBuilderInstance( final CsObjectRecordName name, final InOptions in )
		{
			// Gives the converter an empty InStack builder named after the record, which it then
			// fills from the record.
			return InStack.Builder.newInstance( name, in );
		}

	}

}
