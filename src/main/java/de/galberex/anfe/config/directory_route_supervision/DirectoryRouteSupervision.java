/*
 * Configuration record for a route supervision of the USRRT_ROUTE_SV sort, with
 * DirectoryRouteSupervisionOptions as its config and its own anynodefe metadata type. Every
 * factory goes through the nested Builder: newInstance starts from a name, restore reads a store
 * checked against SORT, fromXzwoObject converts a UsrrtRouteSv through the shared XzwoConverter,
 * and copyOf backs newBuilder. Membership, adding, replacing, reference lookup and traversal each
 * null-check the table or builder argument and then delegate to its directoryRouteSupervisions
 * collection. toXzwoObject goes the other way, turning the record back into a UsrrtRouteSv through
 * the same converter.
 */
package de.galberex.anfe.config.directory_route_supervision;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;

import java.util.HashSet;

/**
 * Route supervision record whose options carry directory-route settings. It maps to the
 * USRRT_ROUTE_SV object sort.
 */
public final class DirectoryRouteSupervision extends RouteSupervision< DirectoryRouteSupervisionOptions, DirectoryRouteSupervisionAnynodefeMetaData >
{
  // CLASS
  //============================================================================
  public static final PbSort SORT = PbSort.newInstance( "USRRT_ROUTE_SV" );
  /**
   * Stateless converter shared by all instances and builders.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Shortcut for a record that has only a name. The config falls back to getConfigDefault, and the
   * metadata falls back to getAnynodefeMetaDataDefault.
   */
  public static DirectoryRouteSupervision newInstance( CsObjectRecordName name )
  {
    return Builder.newInstance( name ).build();
  }

  /**
   * Fails with PbRestorationException if the stored data cannot be restored under SORT.
   */
  public static DirectoryRouteSupervision restore(CsObjectRecordName name,
                                                  PbStore store )
    throws PbRestorationException
  {
    return Builder.restore(name, store ).build();
  }

  /**
   * The options come in as a separate argument rather than being read here from the object. Both
   * the options and the object go to the converter through Builder.fromXzwoObject.
   */
  public static DirectoryRouteSupervision fromXzwoObject(
    UsrrtRouteSv object,
    DirectoryRouteSupervisionOptions config )
  {
    return Builder.fromXzwoObject( object, config ).build();
  }

  // CONSTRUCTOR
  //============================================================================
  private DirectoryRouteSupervision( Builder builder )
  {
    // The constructor is private, so a record can only come from Builder.build(), and every
    // instance passes through a builder first.
    super( builder );
  }

  // OVERWRITE
  //============================================================================
  @Override
  public PbSort getSort()
  {
    // Returns the single static SORT instance. Callers that compare sorts by identity, as
    // DirectoriesUtils does with ==, depend on this.
    return SORT;
  }

  /**
   * Membership is checked only in the directory-route-supervision collection of the table.
   */
  @Override
  public boolean containedIn( ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.directoryRouteSupervisions().contains( this );
  }

  @Override
  public boolean containedIn( ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    // Checks the builder's collection, so a record added earlier with addTo on the same builder is
    // found before any table is built.
    return objectTableBuilder.directoryRouteSupervisions().contains( this );
  }

  @Override
  public void addTo( ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    // Adds to the same builder collection that containedIn(Builder) checks.
    objectTableBuilder.directoryRouteSupervisions().add( this );
  }

  @Override
  public PbOptional< ? extends ConfigStatusObjectRecord< ?, ? > > replaceIn(
    CsObjectRecordName oldName,
    ConfigStatusObjectTable.Builder objectTableBuilder,
    boolean replaceReferences )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    // Swaps the entry named oldName for this record. The collection decides, according to
    // replaceReferences, whether references to oldName are rewritten, and what the returned
    // optional holds.
    return objectTableBuilder.directoryRouteSupervisions().replace( oldName, this, replaceReferences );
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects( ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    // Objects this record points to, as resolved by the collection. This is the opposite direction
    // to getReferencingObjects.
    return objectTable.directoryRouteSupervisions().getReferencedObjects( this );
  }

  @Override
  public void addReferencingObjects( ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    // Adds results to the caller's builder instead of returning a table, so the referencing
    // objects of several records can be gathered into one builder.
    objectTable.directoryRouteSupervisions().addReferencingObjects( this, builder );
  }

  /**
   * The table's collection computes referencing objects; this record only delegates.
   */
  @Override
  public ConfigStatusObjectTable getReferencingObjects( ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.directoryRouteSupervisions().getReferencingObject( this );
  }

  @Override
  public void visit( ConfigStatusObjectRecordVisitor visitor )
  {
    PbArguments.checkNotNull( visitor, "visitor" );

    // Double dispatch: passing this statically typed record selects the visitor overload for
    // DirectoryRouteSupervision at compile time.
    visitor.visit( this );
  }

  /**
   * The visitedObjects set is passed through so shared or cyclic references are handled once by
   * the collection's traversal.
   */
  @Override
  public void traverse(
    ConfigStatusObjectTable objectTable,
    PbOptional< ConfigStatusObjectRecord< ?, ? > > parent,
    HashSet< CsObjectRecordName > visitedObjects,
    ConfigStatusObjectRecordTraverseVisitor visitor )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    objectTable.directoryRouteSupervisions().traverse( this, parent, visitedObjects, visitor );
  }

  // METHODS
  //============================================================================
  public final UsrrtRouteSv toXzwoObject( UsrrtOptions config, AnynodeCsConfigurationGenerationOptions options )
  {
    // Both conversion methods are final, so subclasses cannot change how the record becomes a
    // UsrrtRouteSv.
    return toXzwoObjectBuilder( config, options ).build();
  }

  /**
   * Builds the USRRT form from this record plus the surrounding options. Callers may amend the
   * builder before build.
   */
  public final UsrrtRouteSv.Builder toXzwoObjectBuilder( UsrrtOptions config, AnynodeCsConfigurationGenerationOptions options )
  {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, options );
  }

  @Override
  public Builder newBuilder()
  {
    // Returns a Builder seeded from this record. Setting values on it and calling build() yields a
    // separate DirectoryRouteSupervision.
    return Builder.copyOf( this );
  }

  /**
   * Both flags are accepted but only includeDefaults is forwarded to the options store.
   */
  @Override
  protected PbStore storeConfig( boolean includeDefaults, boolean includePrivateData )
  {
    return getConfig().store( includeDefaults );
  }

  // SUB CLASSES
  //============================================================================
  public static final class Builder extends RouteSupervision.Builder< DirectoryRouteSupervisionOptions, DirectoryRouteSupervisionAnynodefeMetaData >
  {
    /**
     * All Builder constructors are private, so these static factories are the only way to get a
     * builder.
     */
    public static Builder newInstance( CsObjectRecordName name )
    {
      return new Builder( name );
    }

    public static Builder copyOf( DirectoryRouteSupervision source )
    {
      return new Builder( source );
    }

    public static Builder restore( CsObjectRecordName name,
                                   PbStore store )
      throws PbRestorationException
    {
      return new Builder( name, store );
    }

    public static Builder fromXzwoObject( UsrrtRouteSv object, DirectoryRouteSupervisionOptions config )
    {
      // The converter returns the generic builder type; the cast holds because newBuilderInstance
      // below always creates this Builder.
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject( ( CsObjectRecord ) object, config );
    }

    private Builder( final CsObjectRecordName name )
    {
      super( name );
    }

    private Builder( final DirectoryRouteSupervision source )
    {
      super( source );
    }

    /**
     * Passes SORT so restoring a record stored under another sort is rejected.
     */
    private Builder( CsObjectRecordName name,
                     PbStore store )
      throws PbRestorationException
    {
      super( name, SORT, store );
    }

    /**
     * Each setter below overrides the RouteSupervision.Builder setter with this Builder as the
     * return type. Chained calls therefore still end in a build() that returns
     * DirectoryRouteSupervision.
     */
    @Override
    public Builder setName( CsObjectRecordName name )
    {
      return ( Builder ) super.setName( name );
    }

    @Override
    public Builder setEnabled( boolean enabled )
    {
      return ( Builder ) super.setEnabled( enabled );
    }

    @Override
    public Builder setDisabledHere( boolean disabledHere )
    {
      return ( Builder ) super.setDisabledHere( disabledHere );
    }

    @Override
    public Builder setFallback( boolean fallback )
    {
      return ( Builder ) super.setFallback( fallback );
    }

    @Override
    public Builder setVisible( boolean visible )
    {
      return ( Builder ) super.setVisible( visible );
    }

    @Override
    public Builder setProtected( boolean value )
    {
      return ( Builder ) super.setProtected( value );
    }

    @Override
    public Builder setTrMark( boolean trMark )
    {
      return ( Builder ) super.setTrMark( trMark );
    }

    @Override
    public Builder setName( String name )
    {
      return ( Builder ) super.setName( name );
    }

    @Override
    public Builder setComment( String comment )
    {
      return ( Builder ) super.setComment( comment );
    }

    @Override
    public Builder setMetaData( PbStore metaData )
    {
      return ( Builder ) super.setMetaData( metaData );
    }

    @Override
    public Builder setConfig( DirectoryRouteSupervisionOptions config )
    {
      // The class's generic parameters narrow the argument to DirectoryRouteSupervisionOptions; no
      // conversion happens here.
      return ( Builder ) super.setConfig( config );
    }

    @Override
    public Builder setAnynodefeMetaData( DirectoryRouteSupervisionAnynodefeMetaData anynodefeMetaData )
    {
      return ( Builder ) super.setAnynodefeMetaData( anynodefeMetaData );
    }

    @Override
    public Builder setReplication( ReplicationOptions replication )
    {
      return ( Builder ) super.setReplication( replication );
    }

    /**
     * Returns this builder unchanged; the config is read but nothing is removed.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated()
    {
      DirectoryRouteSupervisionOptions config = getConfig();

      return this;
    }

    @Override
    public DirectoryRouteSupervision build()
    {
      // Hands this builder to the private record constructor, which passes it up to
      // RouteSupervision for the field values.
      return new DirectoryRouteSupervision( this );
    }

    /**
     * Used when no config is set or restored.
     */
    @Override
    protected DirectoryRouteSupervisionOptions getConfigDefault()
    {
      return DirectoryRouteSupervisionOptions.getDefaultInstance();
    }

    @Override
    protected DirectoryRouteSupervisionOptions restoreConfig( PbStore store )
    {
      // Counterpart of getConfigDefault on the restore path: the options are read from the store
      // instead of taken from the default instance.
      return DirectoryRouteSupervisionOptions.restore( store );
    }

    @Override
    protected DirectoryRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      // XzwoConverter declares an identical pair of metadata hooks, so any change to the default
      // or restore logic must be made in both places.
      return DirectoryRouteSupervisionAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected DirectoryRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData( PbStore store )
    {
      // Restore path for metadata, matching restoreConfig for the options.
      return DirectoryRouteSupervisionAnynodefeMetaData.restore( store );
    }
  }

  /**
   * Supplies the type-specific factories and metadata defaults the generic converter needs for
   * USRRT route supervision objects.
   */
  private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter< Builder,  DirectoryRouteSupervisionOptions, DirectoryRouteSupervisionAnynodefeMetaData, UsrrtRouteSv.Builder, UsrrtOptions >
  {
    @Override
    protected DirectoryRouteSupervisionAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      return DirectoryRouteSupervisionAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected DirectoryRouteSupervisionAnynodefeMetaData restoreAnynodefeMetaData( PbStore anynodefeMetaDataStore )
    {
      return DirectoryRouteSupervisionAnynodefeMetaData.restore( anynodefeMetaDataStore );
    }

    /**
     * Must return this record's Builder, since fromXzwoObject casts the result to it.
     */
    @Override
    protected Builder newBuilderInstance( CsObjectRecordName name )
    {
      // Gives the converter a fresh named builder to fill when converting from a USRRT object.
      return Builder.newInstance( name );
    }

    @Override
    protected UsrrtRouteSv.Builder newXzwoBuilderInstance( CsObjectRecordName name, UsrrtOptions config )
    {
      // Factory for the USRRT builder, given the record name and UsrrtOptions. On the
      // record-to-USRRT path, toXzwoObjectBuilder passes those options to the converter.
      return UsrrtRouteSv.Builder.newInstance( name, config );
    }
  }
}
