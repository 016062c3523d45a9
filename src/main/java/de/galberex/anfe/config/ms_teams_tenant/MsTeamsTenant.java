/*
 * Models an MS Teams tenant as a configuration record that holds MsTeamsTenantOptions and
 * MsTeamsTenantAnynodefeMetaData, and is always built through its nested Builder. A builder can
 * start from a name, from a copy of an existing record, from a PbStore, or from a TelteamsTenant.
 * Each table operation (membership, add, replace, references, traversal) is passed to the table's
 * msTeamsTenants() collection with this record as the subject. Conversion in both directions with
 * TelteamsTenant goes through one static XzwoConverter, which supplies the type-specific builder
 * factories to its generic base.
 */
package de.galberex.anfe.config.ms_teams_tenant;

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
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions;

import java.util.HashSet;

public final class MsTeamsTenant extends ConfigStatusObjectRecord< MsTeamsTenantOptions, MsTeamsTenantAnynodefeMetaData>
{
	/**
	 * Sort key for this record type. getSort returns it, and the restoring Builder constructor
	 * passes it to the superclass along with the store.
	 */
	public final static PbSort SORT = PbSort.newInstance( MsTeamsTenant.class);
	
	/**
	 * A single converter shared by toXzwoObjectBuilder and Builder.fromXzwoObject; its class
	 * declares no fields of its own.
	 */
	private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();
	
	/**
	 * Builds straight from a fresh named builder with no setters applied.
	 */
	public static MsTeamsTenant newInstance( CsObjectRecordName name )
	{
		return Builder.newInstance(name).build();
	}
	
	/**
	 * Any PbRestorationException from reading the store comes from the Builder constructor and is
	 * passed on to the caller.
	 */
	public static MsTeamsTenant restore( CsObjectRecordName name, PbStore store ) throws PbRestorationException
	{
		return Builder.restore( name, store ).build();
	}
	
	/**
	 * The converter creates the builder through newBuilderInstance, and build then freezes it into
	 * a record.
	 */
	public static MsTeamsTenant fromXzwoObject( de.galberex.xzwo.telteams.tenant.TelteamsTenant object, MsTeamsTenantOptions config )
	{
		return Builder.fromXzwoObject( object, config ).build();
	}
	
	private MsTeamsTenant( Builder builder )
	{
		super(builder);
	}
	
	@Override
	public PbSort getSort()
	{
		return SORT;
	}
	
	/**
	 * Membership is checked only in the table's msTeamsTenants() collection, so a record held in
	 * another collection of the same table counts as not contained.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );
		
		return objectTable.msTeamsTenants().contains(this);
	}
	
	/**
	 * Same check as the table overload, but against a table that is still being built.
	 */
	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		
		return objectTableBuilder.msTeamsTenants().contains(this);
	}
	
	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		
		objectTableBuilder.msTeamsTenants().add(this);
	}
	
	/**
	 * oldName may differ from this record's name, which allows a rename. The returned optional is
	 * whatever the collection's replace yields.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?,?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences)
	{
		PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );
		
		return objectTableBuilder.msTeamsTenants().replace(oldName, this, replaceReferences);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );
		
		return objectTable.msTeamsTenants().getReferencedObjects(this);
	}
	
	/**
	 * Adds results into the given builder instead of returning a new table. Only objectTable is
	 * null-checked here.
	 */
	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder)
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );
		
		objectTable.msTeamsTenants().addReferencingObjects(this, builder);
	}
	
	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );
		
		return objectTable.msTeamsTenants().getReferencingObject(this);
	}
	
	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull( visitor, "visitor" );
		
		visitor.visit(this);
	}
	
	/**
	 * parent, visitedObjects and visitor are passed on unchanged, and the collection decides how
	 * they are used. Only objectTable is null-checked here.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?,?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		PbArguments.checkNotNull( objectTable, "objectTable" );
		
		objectTable.msTeamsTenants().traverse(this, parent, visitedObjects, visitor);
	}
	
	/**
	 * Same as toXzwoObjectBuilder followed by build. Use the builder variant to adjust the result
	 * before building.
	 */
	public final de.galberex.xzwo.telteams.tenant.TelteamsTenant toXzwoObject( TelteamsTenantOptions config, AnynodeCsConfigurationGenerationOptions options )
	{
		return toXzwoObjectBuilder( config, options ).build();
	}
	
	public final de.galberex.xzwo.telteams.tenant.TelteamsTenant.Builder toXzwoObjectBuilder( TelteamsTenantOptions config, AnynodeCsConfigurationGenerationOptions options )
	{
		return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, options );
	}


	
	/**
	 * Returns a builder preloaded with this record's state, so edits produce a new record and
	 * leave this one unchanged.
	 */
	@Override
	public MsTeamsTenant.Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	/**
	 * Only includeDefaults reaches the options store; includePrivateData is not passed to
	 * getConfig().store.
	 */
	@Override
	protected PbStore storeConfig( boolean includeDefaults, boolean includePrivateData )
	{
		return getConfig().store( includeDefaults );
	}

	/**
	 * Mutable counterpart of MsTeamsTenant. Each setter override calls the base setter and casts
	 * the result back to this Builder, so chained calls keep this type.
	 */
	public final static class Builder extends ConfigStatusObjectRecord.Builder<MsTeamsTenantOptions,MsTeamsTenantAnynodefeMetaData>
	{
		public static Builder newInstance( CsObjectRecordName name )
		{
			return new Builder(name);
		}
		
		public static Builder copyOf( MsTeamsTenant source )
		{
			return new Builder(source);
		}
		
		public static Builder restore( CsObjectRecordName name, PbStore store ) throws PbRestorationException
		{
			return new Builder( name, store );
		}
		
		/**
		 * Unlike the other factories, this one does not call a constructor directly; it is
		 * delegated to the shared converter.
		 */
		public static Builder fromXzwoObject( de.galberex.xzwo.telteams.tenant.TelteamsTenant object, MsTeamsTenantOptions config )
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject( object, config );
		}
		
		private Builder( CsObjectRecordName name )
		{
			super(name);
		}

		private Builder( MsTeamsTenant source )
		{
			super(source);
		}

		/**
		 * Passes SORT so the base builder restores from the store under this record type's sort.
		 */
		private Builder( CsObjectRecordName name, PbStore store ) throws PbRestorationException
		{
			super(name, SORT, store);
		}

		@Override
		public Builder setName(CsObjectRecordName name)
		{
			return (Builder)super.setName(name);
		}
		
		@Override
		public Builder setEnabled(boolean enabled)
		{
			return (Builder)super.setEnabled(enabled);
		}
		
		@Override
		public Builder setDisabledHere(boolean disabledHere)
		{
			return (Builder)super.setDisabledHere(disabledHere);
		}
		
		@Override
		public Builder setFallback(boolean fallback)
		{
			return (Builder)super.setFallback(fallback);
		}
		
		@Override
		public Builder setVisible(boolean visible)
	{
			return (Builder)super.setVisible(visible);
		}
		
		@Override
		public Builder setProtected(boolean value)
		{
			return (Builder)super.setProtected(value);
		}
		
		@Override
		public Builder setTrMark(boolean trMark)
		{
			return (Builder)super.setTrMark(trMark);
		}
		
		@Override
		public Builder setName(String name)
		{
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(String comment)
		{
			return (Builder)super.setComment(comment);
		}
		
		@Override
		public Builder setMetaData(PbStore metaData)
		{
			return (Builder)super.setMetaData(metaData);
		}
		
		@Override
		public Builder setConfig( MsTeamsTenantOptions config )
		{
			return (Builder)super.setConfig(config);
		}
		
		@Override
		public Builder setAnynodefeMetaData(MsTeamsTenantAnynodefeMetaData anynodefeMetaData)
		{
			return (Builder)super.setAnynodefeMetaData(anynodefeMetaData);
		}
		
		@Override
		public Builder setReplication(ReplicationOptions replication)
		{
			return (Builder)super.setReplication(replication);
		}
		
		/**
		 * Returns this without changing any state.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated()
		{
			return this;
		}

		/**
		 * The private MsTeamsTenant constructor hands this builder to the superclass, so the
		 * record takes the builder's state at this point.
		 */
		@Override
		public MsTeamsTenant build()
		{
			return new MsTeamsTenant(this);
		}
		
		/**
		 * Hook for the base builder: options used when none have been set.
		 */
		@Override
		protected MsTeamsTenantOptions getConfigDefault()
		{
			return MsTeamsTenantOptions.getDefaultInstance();
		}
		
		/**
		 * Hook for the base builder: rebuilds the options from their sub-store.
		 */
		@Override
		protected MsTeamsTenantOptions restoreConfig( PbStore store )
		{
			return MsTeamsTenantOptions.restore( store );
		}

		/**
		 * Hook for the base builder: metadata used when none has been set.
		 */
		@Override
		protected MsTeamsTenantAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MsTeamsTenantAnynodefeMetaData.getDefaultInstance();
		}
		
		@Override
		protected MsTeamsTenantAnynodefeMetaData restoreAnynodefeMetaData( PbStore store )
		{
			return MsTeamsTenantAnynodefeMetaData.restore( store );
		}
	}
	
	/**
	 * Supplies the type-specific hooks of the generic converter: metadata default and restore, a
	 * new MsTeamsTenant.Builder for the incoming direction, and a new TelteamsTenant.Builder for
	 * the outgoing one.
	 */
	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<MsTeamsTenant.Builder, MsTeamsTenantOptions, MsTeamsTenantAnynodefeMetaData, de.galberex.xzwo.telteams.tenant.TelteamsTenant.Builder, de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions>
	{
		@Override
		protected MsTeamsTenantAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return MsTeamsTenantAnynodefeMetaData.getDefaultInstance();
		}
		
		@Override
		protected MsTeamsTenantAnynodefeMetaData restoreAnynodefeMetaData( PbStore anynodefeMetaDataStore )
		{
			return MsTeamsTenantAnynodefeMetaData.restore( anynodefeMetaDataStore );
		}
		
		@Override
		protected Builder newBuilderInstance( CsObjectRecordName name )
		{
			return Builder.newInstance(name);
		}

		/**
		 * Starts the outgoing builder from the record name and the TelteamsTenantOptions config
		 * given to toXzwoObjectBuilder.
		 */
		@Override
		protected de.galberex.xzwo.telteams.tenant.TelteamsTenant.Builder newXzwoBuilderInstance( CsObjectRecordName name, de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions config)
		{
			return de.galberex.xzwo.telteams.tenant.TelteamsTenant.Builder.newInstance( name, config );
		}
	}
	
}
