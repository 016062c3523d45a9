/*
 * Defines the object record type for an INS stack, which carries InsStackOptions as its
 * configuration and the SORT tag that identifies it among other record kinds. Each table-related
 * method hands this record to the INS stack section of a CsObjectTable or its builder. That
 * section does the lookup, insertion, replacement, reference search and traversal. The nested
 * Builder fixes the sort, narrows the return types of the inherited setters, and supplies default
 * options when a stored record has no configuration section.
 */
package de.galberex.xzwo.ins.stack;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * INS stack object record.
 */
public final class InsStack extends CsObjectRecord<InsStackOptions> {
  /**
   * This sort tag is returned by both the record and its builder, and is passed to the base
   * builder when a record is restored from a store.
   */
  public static final PbSort SORT = PbSort.newInstance("INS_STACK");

  public static InsStack newInstance(CsObjectRecordName name,
      InsStackOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * Unlike the two-argument restore, the flags come from the caller and the store is read directly
   * as INS stack data.
   */
  public static InsStack restore(CsObjectRecordName name, boolean enabled,
      boolean disabledHere, boolean fallback, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store)
        .build();
  }

  /**
   * Restores through the generic record restoration, which chooses the record type itself. Any
   * restored record that is not an INS stack is rejected with a PbRestorationException naming the
   * sort it found.
   */
  public static InsStack restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof InsStack)) {
      throw PbRestorationException
          .newInstance("Invalid sort: " + object.getSort());
    }
    return (InsStack) object;
  }

  private InsStack(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is checked only in the INS stack section of the table, not among other record
    // kinds.
    return objectTable.insStacks().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.insStacks().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.insStacks().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(
      CsObjectRecordName oldName,
      CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // The result is whatever the INS stack section's replace call returns for the record stored
    // under oldName.
    return objectTableBuilder.insStacks().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.insStacks().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable,
      CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.insStacks().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.insStacks().getReferencingObjects(this);
  }

  @Override
  public void traverse(CsObjectTable objectTable,
      PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.insStacks().traverse(this, parent, visitedObjects, visitor);
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Only includeDefaults reaches the options; includePrivateData and variant do not change the
   * stored configuration of this record type.
   */
  @Override
  protected PbStore storeConfig(boolean includeDefaults,
      boolean includePrivateData, CsConfigurationVariant variant) {
    return getConfig().store(includeDefaults);
  }

  public static final class Builder extends CsObjectRecord.Builder<InsStackOptions> {
    public static Builder newInstance(CsObjectRecordName name,
        InsStackOptions config) {
      return new Builder(name, config);
    }

    public static Builder copyOf(InsStack source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, boolean enabled,
        boolean disabledHere,
        boolean fallback, PbStore store) throws PbRestorationException {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(CsObjectRecordName name, InsStackOptions config) {
      super(name, config);
    }

    private Builder(InsStack source) {
      super(source);
    }

    /**
     * Reads the record from a store through the base builder, passing SORT, and may throw
     * PbRestorationException.
     */
    private Builder(CsObjectRecordName name,
        boolean enabled, boolean disabledHere,
        boolean fallback, PbStore store) throws PbRestorationException {
      super(name, InsStack.SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return InsStack.SORT;
    }

    /**
     * This override and the setter overrides after it only cast the base builder's result, so
     * chained calls stay typed as InsStack.Builder.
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
    public Builder setConfig(InsStackOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public InsStack build() {
      return new InsStack(this);
    }

    /**
     * An absent configuration section yields the shared default options rather than an error,
     * while a present one goes through InsStackOptions.restore.
     */
    @Override
    protected InsStackOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      return store.isPresent() ? InsStackOptions.restore(store.get())
          : InsStackOptions.getDefaultInstance();
    }
  }
}
