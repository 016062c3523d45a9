/*
 * Represents one configuration object record of sort TELSIP_STACK whose configuration is a
 * TelsipOptions value, built on the generic CsObjectRecord machinery. Each table operation here,
 * namely membership, adding, replacing, reference lookup and traversal, is handed to the
 * telsipStacks() section of a CsObjectTable or its builder, so this class only selects the
 * section. Instances come from the nested Builder, started from a name and options, from an
 * existing stack, or from a stored form whose config part restoreConfig turns back into
 * TelsipOptions. storeConfig performs the reverse step for the config part.
 */
package de.galberex.xzwo.telsip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class TelsipStack extends CsObjectRecord<TelsipOptions> {
  /**
   * Sort tag returned by both the record and its builder, and passed to the superclass constructor
   * when restoring from a store.
   */
  public static final PbSort SORT = PbSort.newInstance("TELSIP_STACK");

  public static TelsipStack newInstance(CsObjectRecordName name, TelsipOptions options) {
    return Builder.newInstance(name, options).build();
  }

  /**
   * Rebuilds a stack from its record flags and store through Builder.restore, with the config part
   * parsed in restoreConfig.
   */
  public static TelsipStack restore(
      CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Goes through the generic CsObjectRecord.restore, which can yield a record of any sort; a
   * result that is not a TelsipStack is rejected with a PbRestorationException naming its sort.
   */
  public static TelsipStack restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    CsObjectRecord<?> objectRecord = CsObjectRecord.restore(name, store);
    if (!(objectRecord instanceof TelsipStack)) {
      throw PbRestorationException.newInstance("Invalid sort: " + objectRecord.getSort());
    }
    return (TelsipStack) objectRecord;
  }

  private TelsipStack(Builder builder) {
    super(builder);
  }

  @Override
  public final PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is checked only in the telsipStacks() section of the table.
    return objectTable.telsipStacks().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.telsipStacks().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.telsipStacks().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(
      CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Replaces the entry named oldName in the telsipStacks() section with this record and returns
    // whatever optional record that section's replace returns.
    return objectTableBuilder.telsipStacks().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Reference lookups return a CsObjectTable produced by the telsipStacks() section from the
    // given table.
    return objectTable.telsipStacks().getReferencedObjects(this);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.telsipStacks().getReferencingObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.telsipStacks().addReferencingObjects(this, builder);
  }

  @Override
  public void traverse(
      CsObjectTable objectTable,
      PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.telsipStacks().traverse(this, parent, visitedObjects, visitor);
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  protected final PbStore storeConfig(
      boolean includeDefaults,
      boolean includePrivateData,
      CsConfigurationVariant configurationVariant) {
    // The config is stored through TelsipOptions.store with PbStoreOptions built from
    // includeDefaults and includePrivateData.
    return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }

  public static final class Builder extends CsObjectRecord.Builder<TelsipOptions> {
    public static Builder newInstance(CsObjectRecordName name, TelsipOptions config) {
      return new Builder(name, config);
    }

    public static Builder copyOf(TelsipStack source) {
      return new Builder(source);
    }

    public static Builder restore(
        CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(CsObjectRecordName name, TelsipOptions options) {
      super(name, options);
    }

    private Builder(TelsipStack source) {
      super(source);
    }

    /**
     * Restoring hands the stored flags, the store and SORT to the superclass constructor, which
     * may throw PbRestorationException.
     */
    private Builder(
        CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
      super(name, SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    /**
     * Each setter calls the superclass and casts its result to this Builder, so chained calls keep
     * the subtype and can end in this class's build().
     */
    @Override
    public Builder setName(CsObjectRecordName name) {
      return (Builder) super.setName(name);
    }

    @Override
    public Builder setEnabled(boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }

    @Override
    public Builder setDisabledHere(boolean disabled) {
      return (Builder) super.setDisabledHere(disabled);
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
    public Builder setTrMark(boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }

    @Override
    public Builder setName(String name) {
      return (Builder) super.setName(name);
    }

    @Override
    public Builder setComment(PbOptional<String> comment) {
      return (Builder) super.setComment(comment);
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
    public Builder setConfig(TelsipOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    protected TelsipOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      // An absent config store restores to TelsipOptions.getDefaultInstance instead of failing,
      // while a present one is parsed by TelsipOptions.restore.
      return store.isPresent()
          ? TelsipOptions.restore(store.get())
          : TelsipOptions.getDefaultInstance();
    }

    @Override
    public TelsipStack build() {
      return new TelsipStack(this);
    }
  }
}
