/*
 * Represents a SIP registrar as a named directory record whose settings live in
 * SipRegistrarOptions and whose editor metadata lives in SipRegistrarAnynodefeMetaData. Every
 * record is made by Builder.build, whether created new, copied, restored from a PbStore or
 * converted from a TelsipregRegistrar. Table methods do no bookkeeping themselves: each
 * null-checks its table argument and passes the work to the table's sipRegistrars section, which
 * handles membership, renaming, references and traversal. Conversion in both directions uses one
 * shared static converter, whose overridden hooks supply the concrete builders and metadata
 * defaults.
 */
package de.galberex.anfe.config.sip_registrar;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;

import java.util.HashSet;

public final class SipRegistrar extends Directory<SipRegistrarOptions, SipRegistrarAnynodefeMetaData> {

  /**
   * Identifies this record kind: getSort returns it, and the restoring Builder constructor passes
   * it to the base along with the store.
   */
  public static final PbSort SORT = PbSort.newInstance("TELSIPREG_REGISTRAR");

  public static SipRegistrar newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * Any PbRestorationException from reading the store comes from the Builder constructor and
   * passes straight to the caller.
   */
  public static SipRegistrar restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * The converter creates the Builder through its newBuilderInstance hook, and this method then
   * builds it.
   */
  public static SipRegistrar fromXzwoObject(TelsipregRegistrar object, SipRegistrarOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  private SipRegistrar(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Whether the table holds this record is decided by the table's sipRegistrars section, not by
    // any comparison made in this class.
    return objectTable.sipRegistrars().contains(this);
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.sipRegistrars().contains(this);
  }

  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.sipRegistrars().add(this);
  }

  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
      ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // The old name and the replaceReferences flag go unchanged to the builder's section, and its
    // optional result is returned as is.
    return objectTableBuilder.sipRegistrars().replace(oldName, this, replaceReferences);
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.sipRegistrars().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.sipRegistrars().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.sipRegistrars().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");

    // Calls the visitor with this as a SipRegistrar, so the visitor's overload for that type is
    // the one chosen.
    visitor.visit(this);
  }

  @Override
  public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Parent and visitedObjects are passed unchanged to the table section, which does the walk
    // itself.
    objectTable.sipRegistrars().traverse(this, parent, visitedObjects, visitor);
  }

  public final TelsipregRegistrar toXzwoObject(TelsipregRegistrarOptions config, AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }

  /**
   * Returns the unbuilt TelsipregRegistrar builder so a caller can adjust it before building;
   * toXzwoObject is this call followed by build.
   */
  public final TelsipregRegistrar.Builder toXzwoObjectBuilder(TelsipregRegistrarOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  @Override
  public Builder newBuilder() {
    // Starts from a copy of this record's state, so changes go into a new record.
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    // Only the config options are written here; the two flags are wrapped in PbStoreOptions for
    // the options' own store call.
    return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }

  /**
   * Each setter override calls the base setter and casts its result to Builder so chained calls
   * keep this type; the cast relies on the base setter returning this builder.
   */
  public static final class Builder extends Directory.Builder<SipRegistrarOptions, SipRegistrarAnynodefeMetaData> {

    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static Builder copyOf(SipRegistrar source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      return new Builder(name, store);
    }

    public static Builder fromXzwoObject(TelsipregRegistrar object, SipRegistrarOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(SipRegistrar source) {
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
    public Builder setConfig(SipRegistrarOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(SipRegistrarAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    /**
     * Clears the names of the generated user directory and sipreg stack objects. For example, if
     * only the user directory name is set, both names become empty and the new options replace the
     * old ones; if neither name is set, the config is left as it is and no options are rebuilt.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      SipRegistrarOptions config = getConfig();

      // Clear the names of the user directory and sipreg stack objects
      if (config.getXzwoUsrDirectoryName().isPresent() || config.getXzwoSipregStackName().isPresent()) {
        config = config.newBuilder().setXzwoUsrDirectoryName(PbOptional.empty())
            .setXzwoSipregStackName(PbOptional.empty()).build();
        setConfig(config);
      }

      return this;
    }

    @Override
    public SipRegistrar build() {
      return new SipRegistrar(this);
    }

    /**
     * These four hooks give the base Builder the default and restored forms of the options and
     * metadata for this record kind.
     */
    @Override
    protected SipRegistrarOptions getConfigDefault() {
      return SipRegistrarOptions.getDefaultInstance();
    }

    @Override
    protected SipRegistrarOptions restoreConfig(PbStore store) {
      return SipRegistrarOptions.restore(store);
    }

    @Override
    protected SipRegistrarAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return SipRegistrarAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected SipRegistrarAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return SipRegistrarAnynodefeMetaData.restore(store);
    }
  }

  /**
   * One converter instance is shared by fromXzwoObject and toXzwoObjectBuilder; it declares no
   * fields of its own.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Fills in the generic converter with this record's types: the metadata default and restore
   * hooks, plus factories for the record builder and the TelsipregRegistrar builder.
   */
  private static final class XzwoConverter
      extends ConfigStatusObjectRecord.XzwoConverter<SipRegistrar.Builder, SipRegistrarOptions, SipRegistrarAnynodefeMetaData, TelsipregRegistrar.Builder, TelsipregRegistrarOptions> {

    @Override
    protected SipRegistrarAnynodefeMetaData getAnynodefeMetaDataDefault() {

      return SipRegistrarAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected SipRegistrarAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {

      return SipRegistrarAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    @Override
    protected SipRegistrar.Builder newBuilderInstance(CsObjectRecordName name) {

      return SipRegistrar.Builder.newInstance(name);
    }

    @Override
    protected TelsipregRegistrar.Builder newXzwoBuilderInstance(CsObjectRecordName name, TelsipregRegistrarOptions config) {

      // The TelsipregRegistrar builder takes both the record name and the options the caller gave
      // for conversion.
      return TelsipregRegistrar.Builder.newInstance(name, config);
    }
  }
}
