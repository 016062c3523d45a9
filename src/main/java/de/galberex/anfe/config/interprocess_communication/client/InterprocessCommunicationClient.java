/*
 * Config record for an IPC client, kept in the interprocessCommunicationClients collection of a
 * ConfigStatusObjectTable and tagged with the IPC_CLIENT sort. Every table operation (membership,
 * adding, replacing, reference lookups and traversal) checks its argument and hands this record to
 * that collection, which does the work. Conversion to and from IpcClient goes through one shared
 * XzwoConverter, whose conversion methods come from its base class and use the hooks supplied
 * here. The Builder narrows the base setters to its own type and supplies the defaults and restore
 * methods for the client options and anynodefe metadata.
 */
package de.galberex.anfe.config.interprocess_communication.client;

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
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class InterprocessCommunicationClient
                                                  extends
                                                    ConfigStatusObjectRecord<InterprocessCommunicationClientOptions, InterprocessCommunicationClientAnynodefeMetaData>
{
  /**
   * Returned by getSort and passed to the base builder when restoring from a store.
   */
  public static final PbSort SORT = PbSort.newInstance ( "IPC_CLIENT" );

  /**
   * One instance serves both conversion directions; its class as shown has no fields of its own.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter ();

  /**
   * Builds a record with only the name set; every other value comes from the base builder.
   */
  public static InterprocessCommunicationClient newInstance ( final CsObjectRecordName name )
  {
    return Builder.newInstance ( name ).build ();
  }

  /**
   * Any PbRestorationException from the base builder's restore propagates to the caller.
   */
  public static InterprocessCommunicationClient restore ( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
  {
    return Builder.restore ( name, store ).build ();
  }

  /**
   * The given config goes to the converter together with the IpcClient object.
   */
  public static InterprocessCommunicationClient fromXzwoObject ( final IpcClient object, final InterprocessCommunicationClientOptions config )
  {
    return Builder.fromXzwoObject ( object, config ).build ();
  }

  private InterprocessCommunicationClient ( final Builder builder )
  {
    super ( builder );
  }

  @Override
  public PbSort getSort ()
  {
    return SORT;
  }

  @Override
  public boolean containedIn ( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull ( objectTable, "objectTable" );

    // Membership is decided by the table's client collection, not by anything stored in this
    // record.
    return objectTable.interprocessCommunicationClients ().contains ( this );
  }

  @Override
  public boolean containedIn ( final ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull ( objectTableBuilder, "objectTableBuilder" );

    // Same check as above, but against a table that is still being built.
    return objectTableBuilder.interprocessCommunicationClients ().contains ( this );
  }

  @Override
  public void addTo ( final ConfigStatusObjectTable.Builder objectTableBuilder )
  {
    PbArguments.checkNotNull ( objectTableBuilder, "objectTableBuilder" );

    objectTableBuilder.interprocessCommunicationClients ().add ( this );
  }

  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn ( final CsObjectRecordName oldName,
                                                                        final ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        final boolean replaceReferences )
  {
    PbArguments.checkNotNull ( objectTableBuilder, "objectTableBuilder" );

    // The old name, this record and replaceReferences go to the collection unchanged, and its
    // result is returned as is.
    return objectTableBuilder.interprocessCommunicationClients ().replace ( oldName, this, replaceReferences );
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects ( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull ( objectTable, "objectTable" );

    // The collection answers the lookup for this record.
    return objectTable.interprocessCommunicationClients ().getReferencedObjects ( this );
  }

  @Override
  public void addReferencingObjects ( final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder )
  {
    PbArguments.checkNotNull ( objectTable, "objectTable" );

    // Results go into the given builder instead of a new table; only objectTable is null-checked
    // here.
    objectTable.interprocessCommunicationClients ().addReferencingObjects ( this, builder );
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects ( final ConfigStatusObjectTable objectTable )
  {
    PbArguments.checkNotNull ( objectTable, "objectTable" );

    // Unlike addReferencingObjects, this returns a new table built by the collection.
    return objectTable.interprocessCommunicationClients ().getReferencingObject ( this );
  }

  @Override
  public void visit ( final ConfigStatusObjectRecordVisitor visitor )
  {
    PbArguments.checkNotNull ( visitor, "visitor" );

    // Passing this with its concrete static type lets overload resolution pick the visitor method
    // for this record type.
    visitor.visit ( this );
  }

  @Override
  public void traverse ( final ConfigStatusObjectTable objectTable,
                         final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor )
  {
    PbArguments.checkNotNull ( objectTable, "objectTable" );

    // parent and visitedObjects are passed through unchanged; the collection performs the walk and
    // calls the visitor.
    objectTable.interprocessCommunicationClients ().traverse ( this, parent, visitedObjects, visitor );
  }

  public final IpcClient toXzwoObject ( final IpcClientOptions config, final AnynodeCsConfigurationGenerationOptions options )
  {
    return toXzwoObjectBuilder ( config, options ).build ();
  }

  /**
   * Returns the unbuilt IpcClient.Builder from the shared converter, which toXzwoObject then
   * builds.
   */
  public final IpcClient.Builder toXzwoObjectBuilder ( final IpcClientOptions config, final AnynodeCsConfigurationGenerationOptions options )
  {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject ( this, config, options );
  }

  @Override
  public Builder newBuilder ()
  {
    // The copy starts from all of this record's current values through the base copy constructor.
    return Builder.copyOf ( this );
  }

  @Override
  protected PbStore storeConfig ( final boolean includeDefaults, final boolean includePrivateData )
  {
    // The client options' store takes only the defaults flag, so includePrivateData has no effect
    // on this record's config.
    return getConfig ().store ( includeDefaults );
  }

  /**
   * Builder whose setters override the base ones only to return this subclass type, so chained
   * calls end in a build() that returns InterprocessCommunicationClient.
   */
  public static final class Builder
                                    extends
                                      ConfigStatusObjectRecord.Builder<InterprocessCommunicationClientOptions, InterprocessCommunicationClientAnynodefeMetaData>
  {
    public static Builder newInstance ( final CsObjectRecordName name )
    {
      return new Builder ( name );
    }

    public static Builder copyOf ( final InterprocessCommunicationClient source )
    {
      return new Builder ( source );
    }

    public static Builder restore ( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
    {
      return new Builder ( name, store );
    }

    public static Builder fromXzwoObject ( final IpcClient object, final InterprocessCommunicationClientOptions config )
    {
      // Conversion is done by the shared converter, not by a constructor of this class.
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject ( object, config );
    }

    private Builder ( final CsObjectRecordName name )
    {
      super ( name );
    }

    private Builder ( final InterprocessCommunicationClient source )
    {
      super ( source );
    }

    private Builder ( final CsObjectRecordName name, final PbStore store ) throws PbRestorationException
    {
      // Hands SORT to the base builder along with the store; any PbRestorationException from the
      // base restore propagates.
      super ( name, SORT, store );
    }

    @Override
    public Builder setName ( final CsObjectRecordName name )
    {
      // The cast narrows the base setter's result to this Builder, and the same pattern repeats in
      // each setter below; it holds as long as the base setter returns the same builder.
      return (Builder) super.setName ( name );
    }

    @Override
    public Builder setEnabled ( final boolean enabled )
    {
      return (Builder) super.setEnabled ( enabled );
    }

    @Override
    public Builder setDisabledHere ( final boolean disabledHere )
    {
      return (Builder) super.setDisabledHere ( disabledHere );
    }

    @Override
    public Builder setFallback ( final boolean fallback )
    {
      return (Builder) super.setFallback ( fallback );
    }

    @Override
    public Builder setVisible ( final boolean visible )
    {
      return (Builder) super.setVisible ( visible );
    }

    @Override
    public Builder setProtected ( final boolean value )
    {
      return (Builder) super.setProtected ( value );
    }

    @Override
    public Builder setTrMark ( final boolean trMark )
    {
      return (Builder) super.setTrMark ( trMark );
    }

    @Override
    public Builder setName ( final String name )
    {
      return (Builder) super.setName ( name );
    }

    @Override
    public Builder setComment ( final String comment )
    {
      return (Builder) super.setComment ( comment );
    }

    @Override
    public Builder setMetaData ( final PbStore metaData )
    {
      return (Builder) super.setMetaData ( metaData );
    }

    @Override
    public Builder setConfig ( final InterprocessCommunicationClientOptions config )
    {
      return (Builder) super.setConfig ( config );
    }

    @Override
    public Builder setAnynodefeMetaData ( final InterprocessCommunicationClientAnynodefeMetaData anynodefeMetaData )
    {
      return (Builder) super.setAnynodefeMetaData ( anynodefeMetaData );
    }

    @Override
    public Builder setReplication ( final ReplicationOptions replication )
    {
      return (Builder) super.setReplication ( replication );
    }

    @Override
    public Builder removeNamesOfObjectsToBeGenerated ()
    {
      // No-op that returns this builder with its state unchanged.
      return this;
    }

    @Override
    public InterprocessCommunicationClient build ()
    {
      // Each call creates a new record from the builder's current state.
      return new InterprocessCommunicationClient ( this );
    }

    @Override
    protected InterprocessCommunicationClientOptions getConfigDefault ()
    {
      // Hook for the base builder; returns the shared default client options instance.
      return InterprocessCommunicationClientOptions.getDefaultInstance ();
    }

    @Override
    protected InterprocessCommunicationClientOptions restoreConfig ( final PbStore store )
    {
      // Hook that turns a config sub-store into client options.
      return InterprocessCommunicationClientOptions.restore ( store );
    }

    @Override
    protected InterprocessCommunicationClientAnynodefeMetaData getAnynodefeMetaDataDefault ()
    {
      return InterprocessCommunicationClientAnynodefeMetaData.getDefaultInstance ();
    }

    @Override
    protected InterprocessCommunicationClientAnynodefeMetaData restoreAnynodefeMetaData ( final PbStore store )
    {
      return InterprocessCommunicationClientAnynodefeMetaData.restore ( store );
    }
  }

  /**
   * Converter bound to this record's builder, options, metadata and IpcClient types. It supplies
   * only the four hooks below; the conversion logic itself is inherited.
   */
  private static final class XzwoConverter
                                          extends
                                            ConfigStatusObjectRecord.XzwoConverter<Builder, InterprocessCommunicationClientOptions, InterprocessCommunicationClientAnynodefeMetaData, IpcClient.Builder, IpcClientOptions>
  {
    @Override
    protected InterprocessCommunicationClientAnynodefeMetaData getAnynodefeMetaDataDefault ()
    {
      // Returns the same default as Builder.getAnynodefeMetaDataDefault, so the converter and the
      // builder agree.
      return InterprocessCommunicationClientAnynodefeMetaData.getDefaultInstance ();
    }

    @Override
    protected InterprocessCommunicationClientAnynodefeMetaData restoreAnynodefeMetaData ( final PbStore anynodefeMetaDataStore )
    {
      // Restores metadata the same way Builder.restoreAnynodefeMetaData does.
      return InterprocessCommunicationClientAnynodefeMetaData.restore ( anynodefeMetaDataStore );
    }

    @Override
    protected Builder newBuilderInstance ( final CsObjectRecordName name )
    {
      // Record builders created by the converter start with only the name set.
      return Builder.newInstance ( name );
    }

    @Override
    protected IpcClient.Builder newXzwoBuilderInstance ( final CsObjectRecordName name, final IpcClientOptions config )
    {
      // The IpcClient builder is created from both the name and the IpcClientOptions config.
      return IpcClient.Builder.newInstance ( name, config );
    }
  }
}
