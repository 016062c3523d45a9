package de.galberex.anfe.config.xcapi_controller_domain;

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
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.capis.domain.CapisDomainOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Immutable class holding a complete XCAPI domain.
 * <p>
 * This class holds all information required to describe, store, restore, and replicate an XCAPI domain.
 */
public final class XcapiControllerDomain
  extends ConfigStatusObjectRecord<XcapiControllerDomainOptions, XcapiControllerDomainAnynodefeMetaData>
{

  /**
   * The sort of {@link XcapiControllerDomain} represents the value {@code CAPIS_DOMAIN}.
   */
  public static final PbSort SORT = PbSort.newInstance( "CAPIS_DOMAIN" );

  /**
   * One shared converter serves every conversion. It holds no per-call state in the methods shown.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Creates a new {@link XcapiControllerDomain} with the specified name.
   *
   * @param name the name of the {@link XcapiControllerDomain} to be created. May not be {@code null}.
   *
   * @return a created {@link XcapiControllerDomain}. Never {@code null} .
   *
   * @throws NullPointerException if {@code name} is {@code null}
   */
  public static XcapiControllerDomain newInstance( final CsObjectRecordName name )
  {
    return Builder.newInstance( name ).build();
  }

  /**
   * Restores the {@link XcapiControllerDomain} from the specified name and {@link Store}.
   *
   * @param name  the name of the domain to be restored. May not be {@code null}.
   * @param store the {@link Store} containing the data. May not be {@code null}.
   *
   * @return a restored {@link XcapiControllerDomain}. Never {@code null} .
   *
   * @throws NullPointerException     if {@code name} or {@code store} is {@code null}
   * @throws PbRestorationException if restoration fails due to creation restriction violation, etc.
   */
  public static XcapiControllerDomain restore( final CsObjectRecordName name, final PbStore store )
    throws PbRestorationException
  {
    return Builder.restore( name, store ).build();
  }

  /**
   * Creates a {@link XcapiControllerDomain} initialized with the values from the specified Xzwo object and ANFE information.
   *
   * @param object representing the data of the returned object. May not be {@code null}.
   * @param anynodefeOptions representing additional data for extending the config by the data required by ANFE. May not be {@code null}.
   *
   * @return the created {@link XcapiControllerDomain} initialized with the specified arguments. Never {@code null}.
   */
  public static XcapiControllerDomain fromXzwoObject( final CapisDomain object, final XcapiControllerDomainOptions anynodefeOptions)
  {
    return Builder.fromXzwoObject( object, anynodefeOptions ).build();
  }

  private XcapiControllerDomain( final Builder builder )
  {
    super( builder );
  }

  /**
   * {@inheritDoc}
   *
   * Always returns {@link #SORT}
   */
  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  /** {@inheritDoc} */
  @Override
  public boolean containedIn( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    // Membership is decided by the table's xcapiControllerDomains collection, the same collection
    // that addTo writes to.
    return objectTable.xcapiControllerDomains().contains( this );
  }

  /** {@inheritDoc} */
  @Override
  public boolean containedIn( final ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    return objectTableBuilder.xcapiControllerDomains().contains( this );
  }

  /** {@inheritDoc} */
  @Override
  public void addTo( final ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    objectTableBuilder.xcapiControllerDomains().add( this );
  }

  /** {@inheritDoc} */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn( final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder,
    final boolean replaceReferences )
  {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    // Replacement is keyed by oldName, so a rename is handled by passing the previous name.
    // replaceReferences is not passed on.
    return objectTableBuilder.xcapiControllerDomains().replace( oldName, this );
  }

  /** {@inheritDoc} */
  @Override
  public ConfigStatusObjectTable getReferencedObjects( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.xcapiControllerDomains().getReferencedObjects( this );
  }

  /** {@inheritDoc} */
  @Override
  public void addReferencingObjects( final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );
    // Only objectTable is null-checked here; builder is handed on as it is.
    objectTable.xcapiControllerDomains().addReferencingObjects( this, builder );
  }

  /** {@inheritDoc} */
  @Override
  public ConfigStatusObjectTable getReferencingObjects( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.xcapiControllerDomains().getReferencingObject( this );
  }

  /** {@inheritDoc} */
  @Override
  public void visit( final ConfigStatusObjectRecordVisitor visitor )
  {
    PbArguments.checkNotNull( visitor, "visitor" );

    visitor.visit( this );
  }

  /** {@inheritDoc} */
  @Override
  public void traverse( final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor )
  {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    objectTable.xcapiControllerDomains().traverse( this, parent, visitedObjects, visitor );
  }

  /**
   * Creates an Xzwo object representing this object and the specified data.
   *
   * @param config defining de non replica relevant data of the resulting Xzwo object. May not be {@code null}.
   * @param options Options defining some additional configuration data. May not be {@code null}.
   *
   * @return an Xzwo object representing this object and the specified data. Never {@code null}.
   */
  public final CapisDomain toXzwoObject( final CapisDomainOptions config, final AnynodeCsConfigurationGenerationOptions options )
  {
    return toXzwoObjectBuilder( config, options ).build();
  }

  /**
   * Creates a builder for an Xzwo object representing this object and the specified data.
   *
   * @param config defining de non replica relevant data of the resulting Xzwo object. May not be {@code null}.
   * @param options Options defining some additional configuration data. May not be {@code null}.
   *
   * @return a builder for an Xzwo object representing this object and the specified data. Never {@code null}.
   */
  public final CapisDomain.Builder toXzwoObjectBuilder( final CapisDomainOptions config, final AnynodeCsConfigurationGenerationOptions options )
  {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, options );
  }

  /** {@inheritDoc} */
  @Override
  public Builder newBuilder()
  {
    return Builder.copyOf( this );
  }

  @Override
  protected PbStore storeConfig( final boolean includeDefaults, boolean includePrivateData )
  {
    // The output is always getConfig().store() with no arguments. Neither includeDefaults nor
    // includePrivateData changes what is written.
    return getConfig().store();
  }

  /**
   * Mutable builder class for creating an immutable {@link XcapiControllerDomain} instance.
   */
  @SuppressWarnings( "QuickBuild" )
  public static final class Builder
    extends ConfigStatusObjectRecord.Builder<XcapiControllerDomainOptions, XcapiControllerDomainAnynodefeMetaData>
  {

    /**
     * Creates a new {@link Builder} initialized with the specified name.
     *
     * @param name the name of the {@link Builder} to be created. May not be {@code null}.
     *
     * @return the created {@link Builder} instance. Never {@code null}.
     *
     * @throws NullPointerException if {@code name} is {@code null}
     */
    public static Builder newInstance( final CsObjectRecordName name )
    {
      return new Builder( name );
    }

    /**
     * Creates a new {@link Builder} initialized with the values of the specified {@link XcapiControllerDomain}.
     *
     * @param source the {@link XcapiControllerDomain} initializing the builder. May not be {@code null}.
     *
     * @return the created builder instance. Never {@code null}.
     *
     * @throws NullPointerException if {@code source} is {@code null}
     */
    public static Builder copyOf( final XcapiControllerDomain source )
    {
      return new Builder( source );
    }

    /**
     * Restores the {@link Builder} from the specified name and {@link Store}.
     *
     * @param name  the name of the domain to be restored. May not be {@code null}.
     * @param store the {@link Store} containing the data. May not be {@code null}.
     *
     * @return a restored {@link Builder}. Never {@code null} .
     *
     * @throws NullPointerException     if {@code name} or {@code store} is {@code null}
     * @throws PbRestorationException if restoration fails due to creation restriction violation, etc.
     */
    public static Builder restore( final CsObjectRecordName name, final PbStore store )
      throws PbRestorationException
    {
      return new Builder( name, store );
    }

    /**
     * Creates a {@link XcapiControllerDomain.Builder} initialized with the values from the specified Xzwo object and ANFE information.
     *
     * @param object representing the data of the returned builder. May not be {@code null}.
     * @param anynodefeOptions representing additional data for extending the config by the data required by ANFE. May not be {@code null}.
     *
     * @return the created {@link XcapiControllerDomain.Builder} initialized with the specified arguments. Never {@code null}.
     */
    public static XcapiControllerDomain.Builder fromXzwoObject( final CapisDomain object, final XcapiControllerDomainOptions anynodefeOptions  )
    {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject( object, anynodefeOptions );
    }

    private Builder( final CsObjectRecordName name )
    {
      super( name );
    }

    private Builder( final XcapiControllerDomain source )
    {
      super( source );
    }

    private Builder( final CsObjectRecordName name, final PbStore store )
      throws PbRestorationException
    {
      // SORT is passed to the superclass so the restored record is tied to the CAPIS_DOMAIN sort.
      super( name, SORT, store );
    }

    /**
     * The setter overrides below only narrow the return type to this Builder so that calls can be
     * chained. Each cast holds because the superclass setters return this.
     */
    @Override
    public Builder setName( final CsObjectRecordName name )
    {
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
    public Builder setConfig( final XcapiControllerDomainOptions config )
    {
      return (Builder) super.setConfig( config );
    }

    @Override
    public Builder setAnynodefeMetaData( final XcapiControllerDomainAnynodefeMetaData anynodefeMetaData )
    {
      return (Builder) super.setAnynodefeMetaData( anynodefeMetaData );
    }

    @Override
    public Builder setReplication( final ReplicationOptions replication )
    {
      return (Builder) super.setReplication( replication );
    }

    /**
     * This record type has no generated object names to remove, so the builder is returned
     * unchanged.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated()
    {
      return this;
    }

    @Override
    public XcapiControllerDomain build()
    {
      return new XcapiControllerDomain( this );
    }

    @Override
    protected XcapiControllerDomainOptions getConfigDefault()
    {
      return XcapiControllerDomainOptions.getDefaultInstance();
    }

    /**
     * Config is restored through XcapiControllerDomainOptions.restore, which the superclass calls
     * when restoring from a Store.
     */
    @Override
    protected XcapiControllerDomainOptions restoreConfig( final PbStore store )
    {
      return XcapiControllerDomainOptions.restore(  store );
    }

    @Override
    protected XcapiControllerDomainAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      return XcapiControllerDomainAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected XcapiControllerDomainAnynodefeMetaData restoreAnynodefeMetaData( final PbStore store )
    {
      return XcapiControllerDomainAnynodefeMetaData.restore( store );
    }
  }

  private static final class XzwoConverter
    extends ConfigStatusObjectRecord.XzwoConverter<XcapiControllerDomain.Builder, XcapiControllerDomainOptions, XcapiControllerDomainAnynodefeMetaData, CapisDomain.Builder, CapisDomainOptions>
  {

    @Override
    protected XcapiControllerDomainAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      return XcapiControllerDomainAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected XcapiControllerDomainAnynodefeMetaData restoreAnynodefeMetaData( final PbStore anynodefeMetaDataStore )
    {
      return XcapiControllerDomainAnynodefeMetaData.restore(  anynodefeMetaDataStore );
    }

    @Override
    protected XcapiControllerDomain.Builder newBuilderInstance( final CsObjectRecordName name )
    {
      return XcapiControllerDomain.Builder.newInstance( name );
    }

    /**
     * The Xzwo-side CapisDomain builder takes both the record name and the non-replica config
     * supplied by toXzwoObject.
     */
    @Override
    protected CapisDomain.Builder newXzwoBuilderInstance( final CsObjectRecordName name, final CapisDomainOptions config )
    {
      return CapisDomain.Builder.newInstance( name, config );
    }
  }
}
