/*
 * Holds one routing domain configuration record, tagged with the sort "TELRT_STACK", and links it
 * to the shared config status object table and to a TelrtStack representation. Instances come only
 * from the nested Builder, which can start empty from a name, copy an existing record, restore
 * from a PbStore, or be filled from a TelrtStack by the converter. Every table operation
 * (membership, add, replace, reference lookups, traversal) works on the table's or table builder's
 * routingDomains() collection, passing this record along. Conversion to and from TelrtStack goes
 * through one static XzwoConverter, which gets its type-specific factories and metadata defaults
 * from the overrides at the end of the file.
 */
package de.galberex.anfe.config.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.TelrtStack;

import java.util.HashSet;

public final class RoutingDomain extends ConfigStatusObjectRecord<RoutingDomainOptions, RoutingDomainAnynodefeMetaData> {

  /**
   * Returned by getSort and passed to the restoring Builder constructor, so records are written
   * and restored under the same sort.
   */
  public static final PbSort SORT = PbSort.newInstance("TELRT_STACK");

  /**
   * One converter instance serves both directions: toXzwoObjectBuilder on records and
   * Builder.fromXzwoObject.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  public static RoutingDomain newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * Any PbRestorationException comes from the Builder's restoring constructor and is passed on to
   * the caller.
   */
  public static RoutingDomain restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * The converter fills a Builder from the TelrtStack and the given options, and this method
   * builds it at once.
   */
  public static RoutingDomain fromXzwoObject(TelrtStack object, RoutingDomainOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  /**
   * Private, so Builder.build is the only way to create a record.
   */
  private RoutingDomain(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Membership is decided by the table's routingDomains() collection, not by this record.
   */
  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.routingDomains().contains(this);
  }

  /**
   * Same check as above, against a table that is still being built.
   */
  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.routingDomains().contains(this);
  }

  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.routingDomains().add(this);
  }

  /**
   * Replacement under the given name is done by the builder's routing domain collection, and
   * replaceReferences is handed to it unchanged.
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName name,
      ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.routingDomains().replace(name, this, replaceReferences);
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.routingDomains().getReferencedObjects(this);
  }

  /**
   * Only objectTable is checked here; builder goes straight to the collection, which adds the
   * records that refer to this one.
   */
  @Override
  public void addReferencingObjects(ConfigStatusObjectTable objectTable,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.routingDomains().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // The collection method is singular in name but returns a whole table of referencing records.
    return objectTable.routingDomains().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");
    visitor.visit(this);
  }

  /**
   * The same visitedObjects set is handed to the collection's traverse together with the parent,
   * so a single set of names is used for the whole walk.
   */
  @Override
  public void traverse(ConfigStatusObjectTable objectTable,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.routingDomains().traverse(this, parent, visitedObjects, visitor);
  }

  /**
   * Builds the result of toXzwoObjectBuilder immediately, for callers that need no changes before
   * building.
   */
  public final TelrtStack toXzwoObject(TelrtOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }

  /**
   * Returns an unbuilt TelrtStack.Builder so callers can change fields before building.
   */
  public final TelrtStack.Builder toXzwoObjectBuilder(TelrtOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  /**
   * Creates a fresh Builder from a copy of this record, so changes made through it produce a new
   * record.
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Serializes only the options object, with both flags wrapped in one PbStoreOptions.
   */
  @Override
  protected PbStore storeConfig(boolean skipDefaultValues, boolean storeAsSecret) {
    return getConfig().store(PbStoreOptions.newInstance(skipDefaultValues, storeAsSecret));
  }

  /**
   * Each setter override below calls the base setter and casts its result back to this Builder, so
   * chained calls keep the concrete type and end in build() returning a RoutingDomain.
   */
  public static final class Builder
      extends ConfigStatusObjectRecord.Builder<RoutingDomainOptions, RoutingDomainAnynodefeMetaData> {

    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static Builder copyOf(RoutingDomain source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException {
      return new Builder(name, store);
    }

    public static Builder fromXzwoObject(TelrtStack object, RoutingDomainOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(RoutingDomain source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      super(name, SORT, store);
    }

    @Override
    public Builder setName(CsObjectRecordName name) {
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
    public Builder setProtected(boolean isProtected) {
      return (Builder) super.setProtected(isProtected);
    }

    @Override
    public Builder setTrMark(boolean mark) {
      return (Builder) super.setTrMark(mark);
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
    public Builder setConfig(RoutingDomainOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(RoutingDomainAnynodefeMetaData metaData) {
      return (Builder) super.setAnynodefeMetaData(metaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    /**
     * Clears only the options identifier. If an identifier is present, new options are built with
     * it emptied and stored through setConfig. If it is absent, the options stay as they are.
     * Either way this builder is returned for chaining.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      RoutingDomainOptions config = getConfig();
      if (config.getIdentifier().isPresent()) {
        config = config.newBuilder().setIdentifier(PbOptional.empty()).build();
        setConfig(config);
      }
      return this;
    }

    @Override
    public RoutingDomain build() {
      return new RoutingDomain(this);
    }

    /**
     * Gives the base builder its starting options when none are set or restored.
     */
    @Override
    protected RoutingDomainOptions getConfigDefault() {
      return RoutingDomainOptions.getDefaultInstance();
    }

    /**
     * Used while restoring, to turn the stored options section back into RoutingDomainOptions.
     */
    @Override
    protected RoutingDomainOptions restoreConfig(PbStore store) {
      return RoutingDomainOptions.restore(store);
    }

    /**
     * Metadata counterparts of the two option hooks above.
     */
    @Override
    protected RoutingDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return RoutingDomainAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected RoutingDomainAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return RoutingDomainAnynodefeMetaData.restore(store);
    }
  }

  /**
   * Supplies the type-specific pieces (metadata default and restore, and factories for both
   * builders) that the generic base converter needs to map between a record and a TelrtStack.
   */
  private static final class XzwoConverter extends
      ConfigStatusObjectRecord.XzwoConverter<Builder, RoutingDomainOptions, RoutingDomainAnynodefeMetaData, TelrtStack.Builder, TelrtOptions> {

    @Override
    protected RoutingDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return RoutingDomainAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected RoutingDomainAnynodefeMetaData restoreAnynodefeMetaData(
        PbStore anynodefeMetaDataStore) {
      return RoutingDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    /**
     * The name given here starts an empty routing domain Builder that the base converter then
     * fills.
     */
    @Override
    protected Builder newBuilderInstance(CsObjectRecordName name) {
      return Builder.newInstance(name);
    }

    /**
     * Starts the TelrtStack builder from the record's name and the caller's TelrtOptions.
     */
    @Override
    protected TelrtStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
        TelrtOptions config) {
      return TelrtStack.Builder.newInstance(name, config);
    }
  }
}
