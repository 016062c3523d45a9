/*
 * Represents a CAPI client stack as a named configuration record carrying CapiClientOptions as its
 * config and CapiClientAnynodefeMetaData as its metadata. Every table operation (membership,
 * adding, replacing, references, traversal) is delegated to the capiClients collection of a
 * ConfigStatusObjectTable or its builder. Conversion to and from the CapicStack form goes through
 * one shared XzwoConverter, which supplies the record-specific builders and metadata defaults to
 * its base class. Records are created through the Builder, either empty from a name, copied,
 * restored from a PbStore with the CAPIC_STACK sort, or built from a CapicStack.
 */
package de.galberex.anfe.config.capi_client;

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
import de.galberex.xzwo.capic.CapicOptions;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * CAPI Client
 */
public final class CapiClient
  extends ConfigStatusObjectRecord<CapiClientOptions, CapiClientAnynodefeMetaData> {
  /**
   * Sort tag returned by getSort and handed to the base builder together with the store when a
   * record is restored.
   */
  public static final PbSort SORT = PbSort.newInstance( "CAPIC_STACK" );

  /* @formatter:off */

  // new / restore

  public static CapiClient newInstance( final CsObjectRecordName name ) {
    return Builder.newInstance( name ).build();
  }

  /**
   * Fails with PbRestorationException when the store cannot be turned into a record.
   */
  public static CapiClient restore( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException {
    return Builder.restore( name, store ).build();
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  // containedIn / addTo / replaceIn / get object references / get referencing objects / visit / traverse

  @Override
  public boolean containedIn( final ConfigStatusObjectTable objectTable ) {
    // Whether a record with the same name or only an equal record counts as present is decided by
    // the capiClients collection, not here.
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.capiClients().contains( this );
  }

  /**
   * Same check, but against a table that is still being built.
   */
  @Override
  public boolean containedIn( final ConfigStatusObjectTable.Builder objectTableBuilder ) {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    return objectTableBuilder.capiClients().contains( this );
  }

  /**
   * Handling of a record that is already present is left to the builder's capiClients collection.
   */
  @Override
  public void addTo( final ConfigStatusObjectTable.Builder objectTableBuilder ) {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    objectTableBuilder.capiClients().add( this );
  }

  /**
   * Swaps the entry held under oldName for this record and returns what the collection's replace
   * yields; replaceReferences is not used by this method.
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
    final CsObjectRecordName oldName,
    final ConfigStatusObjectTable.Builder objectTableBuilder,
    final boolean replaceReferences ) {
    PbArguments.checkNotNull( objectTableBuilder, "objectTableBuilder" );

    return objectTableBuilder.capiClients().replace( oldName, this );
  }

  /**
   * The collection works out which objects this record refers to and returns them as a table.
   */
  @Override
  public ConfigStatusObjectTable getReferencedObjects( final ConfigStatusObjectTable objectTable ) {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.capiClients().getReferencedObjects( this );
  }

  /**
   * Only objectTable is checked for null; builder is passed straight on, and the collection adds
   * the records that refer to this one into it.
   */
  @Override
  public void addReferencingObjects(
    final ConfigStatusObjectTable objectTable,
    final ConfigStatusObjectTable.Builder builder ) {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    objectTable.capiClients().addReferencingObjects( this, builder );
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects( final ConfigStatusObjectTable objectTable ) {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    return objectTable.capiClients().getReferencingObject( this );
  }

  /**
   * Double dispatch: calls the visitor overload that takes a CapiClient.
   */
  @Override
  public void visit( final ConfigStatusObjectRecordVisitor visitor ) {
    PbArguments.checkNotNull( visitor, "visitor" );

    visitor.visit( this );
  }

  /**
   * parent and the visitedObjects set are passed through as is; the collection's traverse decides
   * how they are used during the walk.
   */
  @Override
  public void traverse(
    final ConfigStatusObjectTable objectTable,
    final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
    final HashSet<CsObjectRecordName> visitedObjects,
    final ConfigStatusObjectRecordTraverseVisitor visitor
  ) {
    PbArguments.checkNotNull( objectTable, "objectTable" );

    objectTable.capiClients().traverse( this, parent, visitedObjects, visitor );
  }

  // to xzwo

  public final CapicStack toXzwoObject(
    final CapicOptions config,
    final AnynodeCsConfigurationGenerationOptions options ) {
    // Finishes the builder produced by toXzwoObjectBuilder.
    return toXzwoObjectBuilder( config, options ).build();
  }

  public final CapicStack.Builder toXzwoObjectBuilder(
    final CapicOptions config,
    final AnynodeCsConfigurationGenerationOptions options ) {
    // The converter starts from newXzwoBuilderInstance with this record's name and the given
    // CapicOptions; options steers the generation.
    return XZWO_CONVERTER_INSTANCE.toXzwoObject( this, config, options );
  }

  // from xzwo

  public static CapiClient fromXzwoObject( final CapicStack object, final CapiClientOptions config ) {
    // Inverse of toXzwoObject: the converter fills a Builder from the CapicStack, then it is
    // built.
    return Builder.fromXzwoObject( object, config ).build();
  }

  /* @formatter:on */

  private CapiClient( final CapiClient.Builder builder ) {
    super( builder );
  }

  /**
   * Returns a builder seeded with this record's values, so changes go into a new record.
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf( this );
  }

  @Override
  protected PbStore storeConfig( final boolean includeDefaults, final boolean includePrivateData ) {
    // Only the config is stored here, and only includeDefaults is passed on; includePrivateData
    // has no effect for this record.
    return getConfig().store( includeDefaults );
  }

  /**
   * Besides the factory methods, the Builder supplies the default and restore hooks for config and
   * metadata; setter overrides only narrow the return type.
   */
  public static final class Builder
    extends ConfigStatusObjectRecord.Builder<CapiClientOptions, CapiClientAnynodefeMetaData> {
    public static Builder newInstance( final CsObjectRecordName name ) {
      return new Builder( name );
    }

    public static Builder copyOf( final CapiClient source ) {
      return new Builder( source );
    }

    public static Builder restore( final CsObjectRecordName name, final PbStore store )
      throws PbRestorationException {
      return new Builder( name, store );
    }

    public static Builder fromXzwoObject( final CapicStack object, final CapiClientOptions config ) {
      // The cast matches the CsObjectRecord parameter of the shared converter; the converter
      // returns a Builder of this class.
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject( (CsObjectRecord) object, config );
    }

    private Builder( final CsObjectRecordName name ) {
      super( name );
    }

    private Builder( final CapiClient source ) {
      super( source );
    }

    private Builder( final CsObjectRecordName name, final PbStore store )
      throws PbRestorationException {
      // SORT goes along with the store to the base builder.
      super( name, SORT, store );
    }

    @Override
    public Builder setName( final CsObjectRecordName name ) {
      return (Builder) super.setName( name );
    }

    @Override
    public Builder setEnabled( final boolean enabled ) {
      return (Builder) super.setEnabled( enabled );
    }

    @Override
    public Builder setDisabledHere( final boolean disabledHere ) {
      return (Builder) super.setDisabledHere( disabledHere );
    }

    @Override
    public Builder setFallback( final boolean fallback ) {
      return (Builder) super.setFallback( fallback );
    }

    @Override
    public Builder setVisible( final boolean visible ) {
      return (Builder) super.setVisible( visible );
    }

    @Override
    public Builder setProtected( final boolean value ) {
      return (Builder) super.setProtected( value );
    }

    @Override
    public Builder setTrMark( final boolean trMark ) {
      return (Builder) super.setTrMark( trMark );
    }

    @Override
    public Builder setName( final String name ) {
      return (Builder) super.setName( name );
    }

    @Override
    public Builder setComment( final String comment ) {
      return (Builder) super.setComment( comment );
    }

    @Override
    public Builder setMetaData( final PbStore metaData ) {
      return (Builder) super.setMetaData( metaData );
    }

    @Override
    public Builder setConfig( final CapiClientOptions config ) {
      return (Builder) super.setConfig( config );
    }

    @Override
    public Builder setAnynodefeMetaData( final CapiClientAnynodefeMetaData anynodefeMetaData ) {
      return (Builder) super.setAnynodefeMetaData( anynodefeMetaData );
    }

    @Override
    public Builder setReplication( final ReplicationOptions replication ) {
      return (Builder) super.setReplication( replication );
    }

    /**
     * Returns this builder unchanged so chained calls continue.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      // nothing to remove
      return this;
    }

    @Override
    public CapiClient build() {
      return new CapiClient( this );
    }

    /**
     * Supplies the shared default CapiClientOptions instance.
     */
    @Override
    protected CapiClientOptions getConfigDefault() {
      return CapiClientOptions.getDefaultInstance();
    }

    /**
     * Rebuilds the options from their own sub-store.
     */
    @Override
    protected CapiClientOptions restoreConfig( final PbStore store ) {
      return CapiClientOptions.restore( store );
    }

    @Override
    protected CapiClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return CapiClientAnynodefeMetaData.getDefaultInstance();
    }

    /**
     * Mirrors the converter's metadata hooks so both paths read metadata the same way.
     */
    @Override
    protected CapiClientAnynodefeMetaData restoreAnynodefeMetaData( final PbStore store ) {
      return CapiClientAnynodefeMetaData.restore( store );
    }
  }

  /**
   * One stateless converter shared by all records and builders of this class.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Type parameters bind the converter to this record's Builder, options, metadata,
   * CapicStack.Builder and CapicOptions.
   */
  private static final class XzwoConverter
    extends ConfigStatusObjectRecord.XzwoConverter<
      Builder,
      CapiClientOptions,
      CapiClientAnynodefeMetaData,
      CapicStack.Builder,
      CapicOptions> {
    @Override
    protected CapiClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return CapiClientAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected CapiClientAnynodefeMetaData restoreAnynodefeMetaData( final PbStore anynodefeMetaDataStore ) {
      return CapiClientAnynodefeMetaData.restore( anynodefeMetaDataStore );
    }

    @Override
    protected Builder newBuilderInstance( final CsObjectRecordName name ) {
      return Builder.newInstance( name );
    }

    @Override
    protected CapicStack.Builder newXzwoBuilderInstance( final CsObjectRecordName name, final CapicOptions config ) {
      // Starts the CapicStack builder from the record name and the caller's CapicOptions.
      return CapicStack.Builder.newInstance( name, config );
    }
  }
}
