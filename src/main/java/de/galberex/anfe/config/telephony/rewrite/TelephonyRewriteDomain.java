/*
 * Wraps a telephony rewrite domain as a config-status record and routes each object-table
 * operation (membership, adding, replacing, reference lookups, traversal) to the table's
 * telephonyRewriteDomains collection. Every static factory goes through the nested Builder: a
 * record can start from a bare name, be restored from a PbStore under SORT, be copied from an
 * existing record, or be converted from a TelRewriteDomain. That last path goes through the shared
 * XzwoConverter, which calls back into newBuilderInstance. The converter also runs the other way,
 * turning a record plus xzwo-side options into a TelRewriteDomain.Builder. build hands the
 * finished builder to the private constructor, which passes it on to the base record.
 */
package de.galberex.anfe.config.telephony.rewrite;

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
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomainOptions;

import java.util.HashSet;

/**
 * Config-status record for a telephony rewrite domain, holding TelephonyRewriteDomainOptions as
 * its config and TelephonyRewriteDomainAnynodefeMetaData as its metadata. Instances are built only
 * through the nested Builder, since the constructor is private.
 */
public final class TelephonyRewriteDomain
    extends ConfigStatusObjectRecord<TelephonyRewriteDomainOptions, TelephonyRewriteDomainAnynodefeMetaData> {

  /**
   * Sort key returned by getSort and passed to the base builder when restoring from a Store, so
   * both sides must keep using this same value.
   */
  public static final PbSort SORT = PbSort.newInstance("TELEPHONY_REWRITE_DOMAIN");

  /**
   * One stateless converter is shared by every instance and builder, because it only supplies
   * defaults and factory methods.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Shortcut for Builder.newInstance(name).build(); every field except the name keeps the value
   * the builder starts with.
   */
  public static TelephonyRewriteDomain newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * Any PbRestorationException from the builder's restoring constructor reaches the caller
   * unchanged, and no partly restored record is returned.
   */
  public static TelephonyRewriteDomain restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * The record-side config is passed in separately from the xzwo object, and both go to the shared
   * converter.
   */
  public static TelephonyRewriteDomain fromXzwoObject(TelRewriteDomain object,
      TelephonyRewriteDomainOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  /**
   * Only Builder.build calls this, so every instance has passed through a Builder.
   */
  private TelephonyRewriteDomain(TelephonyRewriteDomain.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Membership is decided by the table's telephonyRewriteDomains collection, not by anything
   * stored on this record.
   */
  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telephonyRewriteDomains().contains(this);
  }

  /**
   * Same check as the table overload, but against a table that is still being assembled.
   */
  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.telephonyRewriteDomains().contains(this);
  }

  /**
   * The record goes into the builder's rewrite-domain collection, so how a duplicate name is
   * handled depends on that collection.
   */
  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.telephonyRewriteDomains().add(this);
  }

  /**
   * The collection swaps the entry stored under oldName for this record. replaceReferences and the
   * returned optional pass straight through that collection.
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
      de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable.Builder objectTableBuilder,
      boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.telephonyRewriteDomains().replace(oldName, this, replaceReferences);
  }

  /**
   * Gives the objects this domain refers to, as a table built by the collection.
   */
  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telephonyRewriteDomains().getReferencedObjects(this);

  }

  /**
   * Unlike getReferencingObjects, results are written into the caller's builder instead of being
   * returned, so several records can add to one table.
   */
  @Override
  public void addReferencingObjects(ConfigStatusObjectTable objectTable,
      ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.telephonyRewriteDomains().addReferencingObjects(this, builder);
  }

  /**
   * The collection method is singular, getReferencingObject, yet it returns a whole table of
   * referencing objects.
   */
  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telephonyRewriteDomains().getReferencingObject(this);
  }

  /**
   * Calling visitor.visit(this) with the static type TelephonyRewriteDomain selects the visitor
   * overload for this record type.
   */
  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");

    visitor.visit(this);
  }

  /**
   * parent and visitedObjects are forwarded unchanged, so one traversal can share its visited-name
   * set across every record it reaches.
   */
  @Override
  public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.telephonyRewriteDomains().traverse(this, parent, visitedObjects, visitor);
  }

  /**
   * The config argument is the xzwo-side option type, not this record's own options; the
   * conversion itself is done by the shared converter.
   */
  public final TelRewriteDomain toXzwoObject(TelRewriteDomainOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }

  /**
   * Returns the builder rather than the built object, so callers can adjust the xzwo object before
   * building it.
   */
  public final TelRewriteDomain.Builder toXzwoObjectBuilder(TelRewriteDomainOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  /**
   * The new builder starts from this record's current fields, so the record itself stays unchanged
   * while the copy is edited.
   */
  @Override
  public TelephonyRewriteDomain.Builder newBuilder() {
    return TelephonyRewriteDomain.Builder.copyOf(this);
  }

  /**
   * Both flags are ignored here, so the config store is the same whether or not defaults or
   * private data are requested.
   */
  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    return getConfig().store();
  }

  /**
   * Each setter overrides the base setter only to narrow the return type, so chained calls keep
   * this builder type; the casts hold because the base returns this.
   */
  public static final class Builder
      extends ConfigStatusObjectRecord.Builder<TelephonyRewriteDomainOptions, TelephonyRewriteDomainAnynodefeMetaData> {
    public static TelephonyRewriteDomain.Builder newInstance(CsObjectRecordName name) {
      return new TelephonyRewriteDomain.Builder(name);
    }

    public static TelephonyRewriteDomain.Builder copyOf(TelephonyRewriteDomain source) {
      return new TelephonyRewriteDomain.Builder(source);
    }

    /**
     * The three-argument base constructor reads the record under SORT, as set in the private
     * constructor below.
     */
    public static TelephonyRewriteDomain.Builder restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException {
      return new TelephonyRewriteDomain.Builder(name, store);
    }

    /**
     * The converter creates the builder through newBuilderInstance and fills it from the xzwo
     * object and config.
     */
    public static TelephonyRewriteDomain.Builder fromXzwoObject(TelRewriteDomain object,
        TelephonyRewriteDomainOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(TelephonyRewriteDomain source) {
      super(source);
    }

    /**
     * Restoring passes SORT so the base can read the record under this sort.
     */
    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      super(name, SORT, store);
    }

    @Override
    public TelephonyRewriteDomain.Builder setName(CsObjectRecordName name) {
      return (TelephonyRewriteDomain.Builder) super.setName(name);
    }

    @Override
    public TelephonyRewriteDomain.Builder setEnabled(boolean enabled) {
      return (TelephonyRewriteDomain.Builder) super.setEnabled(enabled);
    }

    @Override
    public TelephonyRewriteDomain.Builder setDisabledHere(boolean disabledHere) {
      return (TelephonyRewriteDomain.Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public TelephonyRewriteDomain.Builder setFallback(boolean fallback) {
      return (TelephonyRewriteDomain.Builder) super.setFallback(fallback);
    }

    @Override
    public TelephonyRewriteDomain.Builder setVisible(boolean visible) {
      return (TelephonyRewriteDomain.Builder) super.setVisible(visible);
    }

    @Override
    public TelephonyRewriteDomain.Builder setProtected(boolean value) {
      return (TelephonyRewriteDomain.Builder) super.setProtected(value);
    }

    @Override
    public TelephonyRewriteDomain.Builder setTrMark(boolean trMark) {
      return (TelephonyRewriteDomain.Builder) super.setTrMark(trMark);
    }

    @Override
    public TelephonyRewriteDomain.Builder setName(String name) {
      return (TelephonyRewriteDomain.Builder) super.setName(name);
    }

    @Override
    public TelephonyRewriteDomain.Builder setComment(String comment) {
      return (TelephonyRewriteDomain.Builder) super.setComment(comment);
    }

    @Override
    public TelephonyRewriteDomain.Builder setMetaData(PbStore metaData) {
      return (TelephonyRewriteDomain.Builder) super.setMetaData(metaData);
    }

    @Override
    public TelephonyRewriteDomain.Builder setConfig(TelephonyRewriteDomainOptions config) {
      return (TelephonyRewriteDomain.Builder) super.setConfig(config);
    }

    @Override
    public TelephonyRewriteDomain.Builder setReplication(ReplicationOptions replication) {
      return (TelephonyRewriteDomain.Builder) super.setReplication(replication);
    }

    @Override
    public TelephonyRewriteDomain.Builder setAnynodefeMetaData(
        TelephonyRewriteDomainAnynodefeMetaData anynodefeMetaData) {
      return (TelephonyRewriteDomain.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    /**
     * Returns this without any change, so for this record type the call has no effect.
     */
    @Override
    public TelephonyRewriteDomain.Builder removeNamesOfObjectsToBeGenerated() {
      return this;
    }

    /**
     * Each call creates a new record from the builder's current state, so one builder can produce
     * several records.
     */
    @Override
    public TelephonyRewriteDomain build() {
      return new TelephonyRewriteDomain(this);
    }

    /**
     * The shared default options instance is used whenever no config has been set or restored.
     */
    @Override
    protected TelephonyRewriteDomainOptions getConfigDefault() {
      return TelephonyRewriteDomainOptions.getDefaultInstance();
    }

    /**
     * Options restore keeps unrecognised store entries, so they survive the record's restore and
     * store round trip.
     */
    @Override
    protected TelephonyRewriteDomainOptions restoreConfig(PbStore store) {
      return TelephonyRewriteDomainOptions.restore(store);
    }

    @Override
    protected TelephonyRewriteDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return TelephonyRewriteDomainAnynodefeMetaData.getDefaultInstance();
    }

    /**
     * Reads metadata with the same restore used by the metadata class itself.
     */
    @Override
    protected TelephonyRewriteDomainAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return TelephonyRewriteDomainAnynodefeMetaData.restore(store);
    }
  }

  /**
   * Supplies the type-specific defaults and builder factories that the generic base converter uses
   * to convert records to and from TelRewriteDomain.
   */
  private static final class XzwoConverter
      extends
      ConfigStatusObjectRecord.XzwoConverter<TelephonyRewriteDomain.Builder, TelephonyRewriteDomainOptions,
          TelephonyRewriteDomainAnynodefeMetaData, TelRewriteDomain.Builder, TelRewriteDomainOptions> {

    /**
     * Gives the same default as Builder.getAnynodefeMetaDataDefault, so both the builder and the
     * converter paths start from identical metadata.
     */
    @Override
    protected TelephonyRewriteDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return TelephonyRewriteDomainAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected TelephonyRewriteDomainAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
      return TelephonyRewriteDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    /**
     * Used during conversion from xzwo, so converted records start from the same state as
     * newInstance.
     */
    @Override
    protected TelephonyRewriteDomain.Builder newBuilderInstance(CsObjectRecordName name) {
      return Builder.newInstance(name);
    }

    @Override
    protected TelRewriteDomain.Builder newXzwoBuilderInstance(CsObjectRecordName name,
        TelRewriteDomainOptions config) {
      // The name and the xzwo-side options go straight into a new TelRewriteDomain builder; the
      // converter fills in the rest.
      return TelRewriteDomain.Builder.newInstance(name, config);
    }
  }
}
