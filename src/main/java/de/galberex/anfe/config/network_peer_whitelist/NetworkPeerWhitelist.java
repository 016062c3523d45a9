/*
 * Represents a network peer whitelist as a configuration record whose own data is a
 * NetworkPeerWhitelistOptions config plus NetworkPeerWhitelistAnynodefeMetaData, and which maps to
 * an InFilter. Records are made only through the nested Builder: fresh by name, copied from a
 * record, restored from a PbStore, or converted from an InFilter, and then build() turns the
 * builder into the record. Work on the surrounding ConfigStatusObjectTable is handed to that
 * table's networkPeerWhitelists() collection: membership, adding, renaming, reference lookups and
 * traversal. A single static XzwoConverter does the conversion in both directions, using the
 * builder and metadata hooks declared at the end of the file.
 */
package de.galberex.anfe.config.network_peer_whitelist;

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
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NetworkPeerWhitelist
  extends ConfigStatusObjectRecord<NetworkPeerWhitelistOptions, NetworkPeerWhitelistAnynodefeMetaData>
{
  /**
   * Sort tag for this record kind; getSort returns it and the restoring Builder constructor passes
   * it to the superclass.
   */
  public static final PbSort SORT = PbSort.newInstance("IN_FILTER");

  /**
   * The nested converter has the same simple name as the superclass converter it extends, which is
   * what this suppression covers; the one instance declares no fields, so every conversion can
   * share it.
   */
  @SuppressWarnings("SameNameButDifferent")
  private final static XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  public static NetworkPeerWhitelist newInstance(CsObjectRecordName name)
  {
    return Builder.newInstance(name).build();
  }

  public static NetworkPeerWhitelist restore (CsObjectRecordName name, PbStore store)
    throws PbRestorationException
  {
    return Builder.restore(name, store).build();
  }

  /**
   * Conversion starts in Builder.fromXzwoObject, which hands the InFilter and options to the
   * shared converter.
   */
  public static NetworkPeerWhitelist fromXzwoObject(InFilter object, NetworkPeerWhitelistOptions config)
  {
    return Builder.fromXzwoObject(object, config).build();
  }

  private NetworkPeerWhitelist(Builder builder)
  {
    super(builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  /**
   * Membership is looked up only in the table's whitelist collection, not in the table as a whole.
   */
  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.networkPeerWhitelists().contains(this);
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.networkPeerWhitelists().contains(this);
  }

  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.networkPeerWhitelists().add(this);
  }

  /**
   * oldName picks the entry to replace; the result is whatever the collection's replace returns,
   * passed on unchanged.
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?,?>> replaceIn(
    CsObjectRecordName oldName,
    ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.networkPeerWhitelists().replace(oldName, this, replaceReferences);
  }

  /**
   * Reference lookups in both directions go through the whitelist collection, which works out
   * which objects are involved.
   */
  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.networkPeerWhitelists().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(
    ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.networkPeerWhitelists().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.networkPeerWhitelists().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor)
  {
    PbArguments.checkNotNull(visitor, "visitor");
    visitor.visit(this);
  }

  /**
   * visitedObjects and parent are passed on unchanged, and the collection's traverse does the
   * actual walk with the visitor.
   */
  @Override
  public void traverse(ConfigStatusObjectTable objectTable,
    PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
    HashSet<CsObjectRecordName> visitedObjects,
    ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.networkPeerWhitelists().traverse(this, parent, visitedObjects, visitor);
  }

  /**
   * Equivalent to toXzwoObjectBuilder followed by build; use the builder form to adjust the
   * InFilter before building it.
   */
  public final InFilter toXzwoObject(InFilterOptions config,
    AnynodeCsConfigurationGenerationOptions options)
  {
    return toXzwoObjectBuilder(config, options).build();
  }

  public final InFilter.Builder toXzwoObjectBuilder(
    InFilterOptions config, AnynodeCsConfigurationGenerationOptions options)
  {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  @Override
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  /**
   * Only the options config is stored here, and both flags are passed straight to its store
   * method.
   */
  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
  {
    return getConfig().store(includeDefaults, includePrivateData);
  }

  /**
   * Each setter below overrides the superclass setter only to narrow the return type, so that
   * chained calls keep this Builder type; the cast assumes the superclass setter returns this same
   * builder.
   */
  public static final class Builder
    extends ConfigStatusObjectRecord.Builder<NetworkPeerWhitelistOptions, NetworkPeerWhitelistAnynodefeMetaData>
  {
    public static Builder newInstance(CsObjectRecordName name)
    {
      return new Builder(name);
    }

    public static Builder copyOf(NetworkPeerWhitelist source)
    {
      return new Builder(source);
    }

    public static Builder restore (CsObjectRecordName name, PbStore store)
      throws PbRestorationException
    {
      return new Builder(name, store);
    }

    public static Builder fromXzwoObject(InFilter object, NetworkPeerWhitelistOptions config)
    {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name)
    {
      super(name);
    }

    private Builder(NetworkPeerWhitelist source)
    {
      super(source);
    }

    /**
     * Passing SORT lets the superclass restore from the store with this record kind's tag.
     */
    private Builder(CsObjectRecordName name, PbStore store)
      throws PbRestorationException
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
    public Builder setConfig(NetworkPeerWhitelistOptions config)
    {
      return (Builder)super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(NetworkPeerWhitelistAnynodefeMetaData anynodefeMetaData)
    {
      return (Builder)super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication)
    {
      return (Builder)super.setReplication(replication);
    }

    /**
     * The call still returns this builder so that it can be chained like the setters.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated()
    {
      // No generated object names to remove.
      return this;
    }

    @Override
    public NetworkPeerWhitelist build()
    {
      return new NetworkPeerWhitelist(this);
    }

    /**
     * Used as the config when none is set or restored.
     */
    @Override
    protected NetworkPeerWhitelistOptions getConfigDefault()
    {
      return NetworkPeerWhitelistOptions.getDefaultInstance();
    }

    @Override
    protected NetworkPeerWhitelistOptions restoreConfig(PbStore store)
    {
      return NetworkPeerWhitelistOptions.restore(store);
    }

    @Override
    protected NetworkPeerWhitelistAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      return NetworkPeerWhitelistAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected NetworkPeerWhitelistAnynodefeMetaData restoreAnynodefeMetaData(
      PbStore store)
    {
      return NetworkPeerWhitelistAnynodefeMetaData.restore(store);
    }
  }

  /**
   * Supplies the type-specific pieces the shared conversion needs: metadata defaults and
   * restoring, a new record builder by name, and a new InFilter builder from a name and options.
   */
  private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<
    Builder, NetworkPeerWhitelistOptions, NetworkPeerWhitelistAnynodefeMetaData,
    InFilter.Builder, InFilterOptions>
  {
    @Override
    protected NetworkPeerWhitelistAnynodefeMetaData getAnynodefeMetaDataDefault()
    {
      return NetworkPeerWhitelistAnynodefeMetaData.getDefaultInstance();
    }

    /**
     * Same metadata restore as Builder.restoreAnynodefeMetaData; keep the two in step.
     */
    @Override
    protected NetworkPeerWhitelistAnynodefeMetaData restoreAnynodefeMetaData(
      PbStore anynodefeMetaDataStore)
    {
      return NetworkPeerWhitelistAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    @Override
    protected Builder newBuilderInstance(CsObjectRecordName name)
    {
      return Builder.newInstance(name);
    }

    /**
     * The InFilter builder starts from the record name and the caller's InFilterOptions.
     */
    @Override
    protected InFilter.Builder newXzwoBuilderInstance(CsObjectRecordName name, InFilterOptions config)
    {
      return InFilter.Builder.newInstance(name, config);
    }
  }
}
