/*
 * Defines the configuration record for a SIP authentication stack, pairing
 * SipAuthenticationOptions as its config with SipAuthenticationStackAnynodefeMetaData as its
 * metadata. The constructor is private, so every instance comes from the nested Builder. A Builder
 * can start from a name, a restoring PbStore, a copy of an existing record, or a SipauthStack
 * passed through the shared XzwoConverter. Every table operation checks its argument for null and
 * then delegates to the sipAuthenticationStacks() section of a ConfigStatusObjectTable or its
 * builder, so this record's membership, replacement, references and traversal are all decided
 * there. Conversion back to SipauthStack goes through the same converter instance that builds
 * records from one.
 */
package de.galberex.anfe.config.sip_authentication;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthStack;

import java.util.HashSet;

public final class SipAuthenticationStack extends ConfigStatusObjectRecord<SipAuthenticationOptions, SipAuthenticationStackAnynodefeMetaData> {

  /**
   * Identifies this record kind: getSort returns it, and the restoring Builder constructor passes
   * it to the base so stored data is restored under this sort.
   */
  public static final PbSort SORT = PbSort.newInstance("SIPAUTH_STACK");

  /**
   * One shared converter serves both directions: fromXzwoObject on the Builder and
   * toXzwoObjectBuilder on the record.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Builds a record that has only a name set; all other values come from a fresh Builder's
   * starting state.
   */
  public static SipAuthenticationStack newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * Any PbRestorationException from reading the store reaches the caller before a record exists.
   */
  public static SipAuthenticationStack restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * The converter turns the SipauthStack and the given options into a Builder, which is then built
   * straight away.
   */
  public static SipAuthenticationStack fromXzwoObject(SipauthStack object,
      SipAuthenticationOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  private SipAuthenticationStack(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is decided by the table's SIP authentication stack section, not by this record.
    return objectTable.sipAuthenticationStacks().contains(this);
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.sipAuthenticationStacks().contains(this);
  }

  @SuppressWarnings("CastToConcreteClass")
  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Adds to the builder's stack section, so the record becomes part of the table once that
    // builder is built.
    objectTableBuilder.sipAuthenticationStacks().add(this);
  }

  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
      CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder,
      boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // The section replaces the entry stored under oldName with this record; replaceReferences is
    // passed on, and the section's optional result is returned unchanged.
    return objectTableBuilder.sipAuthenticationStacks().replace(oldName, this, replaceReferences);
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Returns the objects this stack references, as a table computed by its section.
    return objectTable.sipAuthenticationStacks().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(
      ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Only objectTable is null-checked here; builder goes straight to the section, which fills it
    // with the objects that reference this stack.
    objectTable.sipAuthenticationStacks().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.sipAuthenticationStacks().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");
    // Double dispatch: the call selects the visitor's overload for SipAuthenticationStack.
    visitor.visit(this);
  }

  @Override
  public void traverse(ConfigStatusObjectTable objectTable,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // parent and visitedObjects are handed to the section unchanged, so the traversal state the
    // caller passes in is the state the section sees.
    objectTable.sipAuthenticationStacks()
        .traverse(this, parent, visitedObjects, visitor);
  }

  @SuppressWarnings("TypeMayBeWeakened")
  public final SipauthStack toXzwoObject(SipauthOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    // Builds from toXzwoObjectBuilder, so both conversion methods produce the same result.
    return toXzwoObjectBuilder(config, options).build();
  }

  @SuppressWarnings("TypeMayBeWeakened")
  public final SipauthStack.Builder toXzwoObjectBuilder(SipauthOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  @Override
  public Builder newBuilder() {
    // A builder seeded from this record, so callers change a copy and build a new record instead
    // of changing this one.
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    // Both flags are wrapped in PbStoreOptions, and the config stores itself; the metadata is not
    // part of this store.
    return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }

  /**
   * Each setter override only casts the base result to this Builder, so chained calls keep the
   * subtype and can end in build() returning a SipAuthenticationStack.
   */
  public static final class Builder extends ConfigStatusObjectRecord.Builder<SipAuthenticationOptions, SipAuthenticationStackAnynodefeMetaData> {

    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static Builder copyOf(SipAuthenticationStack source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException {
      return new Builder(name, store);
    }

    public static Builder fromXzwoObject(SipauthStack object,
        SipAuthenticationOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(SipAuthenticationStack source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      // Passing SORT lets the base restore the stored data under this record kind.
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
    public Builder setConfig(SipAuthenticationOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(SipAuthenticationStackAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    /**
     * This record kind has no generated object names to clear, so it returns this builder
     * unchanged and chaining continues.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      // do nothing
      return this;
    }

    @Override
    public SipAuthenticationStack build() {
      return new SipAuthenticationStack(this);
    }

    @Override
    protected SipAuthenticationOptions getConfigDefault() {
      // Supplies the config used when none is set or restored.
      return SipAuthenticationOptions.getDefaultInstance();
    }

    @Override
    protected SipAuthenticationOptions restoreConfig(PbStore store) {
      // Restores the config part of a stored record through SipAuthenticationOptions.
      return SipAuthenticationOptions.restore(store);
    }

    @Override
    protected SipAuthenticationStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return SipAuthenticationStackAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected SipAuthenticationStackAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return SipAuthenticationStackAnynodefeMetaData.restore(store);
    }
  }

  /**
   * Provides only the type-specific pieces the base converter needs: metadata defaults and
   * restoring, and factories for both builder kinds.
   */
  private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<Builder, SipAuthenticationOptions, SipAuthenticationStackAnynodefeMetaData, SipauthStack.Builder, SipauthOptions> {
    @Override
    protected SipAuthenticationStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return SipAuthenticationStackAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected SipAuthenticationStackAnynodefeMetaData restoreAnynodefeMetaData(
        PbStore anynodefeMetaDataStore) {
      return SipAuthenticationStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    @Override
    protected Builder newBuilderInstance(CsObjectRecordName name) {
      return Builder.newInstance(name);
    }

    @Override
    protected SipauthStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
        SipauthOptions config) {
      // The SipauthStack builder starts from the record name and the SipauthOptions passed to
      // toXzwoObject or toXzwoObjectBuilder.
      return SipauthStack.Builder.newInstance(name, config);
    }
  }
}
