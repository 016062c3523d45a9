/*
 * Wraps a SIP/signalling stack as a configuration-and-status record, with SipOptions as its config
 * and SipStackAnynodefeMetaData as its ANFE metadata, and instances are made only through the
 * nested Builder. A record starts from a fresh name, from a PbStore restore, or from a SipstStack
 * through the shared XzwoConverter, and toXzwoObject runs that same converter in the other
 * direction. Each table operation (containment, adding, replacing, reference lookups, traversal)
 * null-checks its argument and then delegates to the sipStacks() collection of the given table or
 * table builder. The Builder's setters call the superclass and cast back, so chained calls keep
 * the SipStack.Builder type.
 */
package de.galberex.anfe.config.sip;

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
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipst.SipstOptions;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;

/**
 * This class represents the ANFE-specific data for an SIP/signalling stack.
 */
public final class SipStack
    extends ConfigStatusObjectRecord<SipOptions, SipStackAnynodefeMetaData> {
  
  /**
   * Sort tag for SIP stack records; the restoring Builder constructor passes it to the superclass
   * together with the store.
   */
  public static final PbSort SORT = PbSort.newInstance("SIPST_STACK");
  
  /**
   * Reuses the status item table of SipstStack, so this record and the converted stack object
   * share one set of status item names and types.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE =
      SipstStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;
  
  /**
   * One converter shared by the record and its Builder for both directions of conversion; being
   * static, it is created once when the class is initialized.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE =
      new XzwoConverter();
  
  public static SipStack newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }
  
  public static SipStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    return Builder.restore(name, store).build();
  }
  
  /**
   * The object and config both go to the shared converter, which yields the Builder that is then
   * built.
   */
  public static SipStack fromXzwoObject(SipstStack object, SipOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }
  
  /**
   * Private so that instances come only from Builder.build(); every field is taken over by the
   * superclass constructor.
   */
  private SipStack(Builder builder) {
    super(builder);
    // no functionality beyond super ctor
  }
  
  @Override
  public PbSort getSort() {
    return SORT;
  }
  
  @Override
  public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
    return STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }
  
  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Looks only in the SIP stack collection of the table; records of other kinds are never
    // consulted.
    return objectTable.sipStacks().contains(this);
  }
  
  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.sipStacks().contains(this);
  }
  
  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Adding goes through the builder's SIP stack collection, so handling of an already present
    // record is left to that collection.
    objectTableBuilder.sipStacks().add(this);
  }
  
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
      CsObjectRecordName oldName,
      ConfigStatusObjectTable.Builder objectTableBuilder,
      boolean replaceReferences) {
    
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // replaceReferences is passed through unchanged, and the returned optional comes directly from
    // the collection.
    return objectTableBuilder.sipStacks().replace(oldName, this, replaceReferences);
  }
  
  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.sipStacks().getReferencedObjects(this);
  }
  
  @Override
  public void addReferencingObjects(ConfigStatusObjectTable objectTable,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Results are written into the caller's builder instead of being returned; only objectTable is
    // null-checked here, not builder.
    objectTable.sipStacks().addReferencingObjects(this, builder);
  }
  
  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.sipStacks().getReferencingObject(this);
  }
  
  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");
    visitor.visit(this);
  }
  
  @Override
  public void traverse(ConfigStatusObjectTable objectTable,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // parent, visitedObjects and visitor go unchanged to the collection's traverse, with this
    // record passed as the current node.
    objectTable.sipStacks().traverse(this, parent, visitedObjects, visitor);
  }
  
  /**
   * Builds directly from the builder returned by toXzwoObjectBuilder; callers that must adjust the
   * SipstStack before building use that method instead.
   */
  public final SipstStack toXzwoObject(
      SipstOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }
  
  public final SipstStack.Builder toXzwoObjectBuilder(
      SipstOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }
  
  @Override
  public Builder newBuilder() {
    // The returned builder starts from this record's values via Builder.copyOf.
    return Builder.copyOf(this);
  }
  
  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    // Only the SipOptions config is serialized here, using includeDefaults; includePrivateData is
    // not passed on to it.
    return getConfig().store(includeDefaults);
  }
  
  
  public static final class Builder
      extends ConfigStatusObjectRecord.Builder<SipOptions, SipStackAnynodefeMetaData> {
    
    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }
    
    public static Builder copyOf(SipStack source) {
      return new Builder(source);
    }
    
    public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      return new Builder(name, store);
    }
    
    public static Builder fromXzwoObject(SipstStack object, SipOptions config) {
      // Creation and filling of the builder are left to the shared converter, which has
      // newBuilderInstance as its factory hook.
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }
    
    
    private Builder(CsObjectRecordName name) {
      super(name);
    }
    
    private Builder(SipStack source) {
      super(source);
    }
    
    /**
     * Restores under SORT, so the superclass reads the store as a SIP stack record; restoration
     * failures surface as PbRestorationException.
     */
    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      super(name, SORT, store);
    }
    
    
    @Override
    public Builder setName(CsObjectRecordName name) {
      // Each setter in this group calls the superclass and casts its result back to this Builder,
      // which relies on the superclass returning this same builder.
      return (Builder) super.setName(name);
    }
    
    @Override
    public Builder setEnabled(boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }
    
    @Override
    public Builder setDisabledHere(boolean disabledHere) {
      return (Builder) super.setDisabledHere(disabledHere);
    }
    
    @Override
    public Builder setFallback(boolean fallback) {
      return (Builder) super.setFallback(fallback);
    }
    
    @Override
    public Builder setVisible(boolean visible) {
      return (Builder) super.setVisible(visible);
    }
    
    @Override
    public Builder setProtected(boolean value) {
      return (Builder) super.setProtected(value);
    }
    
    @Override
    public Builder setTrMark(boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }
    
    @Override
    public Builder setName(String name) {
      return (Builder) super.setName(name);
    }
    
    @Override
    public Builder setComment(String comment) {
      return (Builder) super.setComment(comment);
    }
    
    @Override
    public Builder setMetaData(PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }
    
    @Override
    public Builder setConfig(SipOptions config) {
      return (Builder) super.setConfig(config);
    }
    
    @Override
    public Builder setAnynodefeMetaData(SipStackAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }
    
    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }
    
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      // Does not call the superclass and changes nothing; it only returns this builder so chains
      // continue.
      return this;
    }
    
    @Override
    public SipStack build() {
      return new SipStack(this);
    }
    
    @Override
    protected SipOptions getConfigDefault() {
      // Hook giving the superclass the default SipOptions; restoreConfig below is its counterpart
      // for reading a config from a store.
      return SipOptions.getDefaultInstance();
    }
    
    @Override
    protected SipOptions restoreConfig(PbStore store) {
      return SipOptions.restore(store);
    }
    
    @Override
    protected SipStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      // Same pair of hooks for the ANFE metadata, backed by the shared default instance and
      // restore of SipStackAnynodefeMetaData.
      return SipStackAnynodefeMetaData.getDefaultInstance();
    }
    
    @Override
    protected SipStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return SipStackAnynodefeMetaData.restore(store);
    }
    
  }
  
  /**
   * Binds the generic superclass converter to this record's Builder and config types on one side
   * and to SipstStack.Builder and SipstOptions on the other; the overrides below supply only
   * factories and metadata hooks.
   */
  private static final class XzwoConverter
      extends ConfigStatusObjectRecord.XzwoConverter
        <Builder, SipOptions, SipStackAnynodefeMetaData, SipstStack.Builder, SipstOptions> {
    
    @Override
    protected SipStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      // Repeats the Builder's metadata hooks so that conversion and direct building yield the same
      // default and restored metadata.
      return SipStackAnynodefeMetaData.getDefaultInstance();
    }
    
    @Override
    protected SipStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
      return SipStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }
    
    @Override
    protected Builder newBuilderInstance(CsObjectRecordName name) {
      return Builder.newInstance(name);
    }
    
    @Override
    protected SipstStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, SipstOptions config) {
      // The target SipstStack builder gets the same record name and the given SipstOptions.
      return SipstStack.Builder.newInstance(name, config);
    }
    
  }
  
}
