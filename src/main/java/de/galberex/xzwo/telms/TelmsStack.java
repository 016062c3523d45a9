/*
 * A named configuration record whose config is TelmsOptions and whose sort tag is TELMS_STACK.
 * Each table operation (membership, adding, renaming replacement, reference lookups and traversal)
 * first null-checks its table argument and then hands the work to the telmsStacks() section of a
 * CsObjectTable or its builder. Instances come only from the nested Builder, which is created
 * fresh, copied from an existing stack, or restored from a PbStore with caller-supplied flags. Its
 * setters narrow the return type so chains end in a TelmsStack. The config is stored through
 * TelmsOptions.store and is restored with the default options when no store is present.
 */
package de.galberex.xzwo.telms;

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

public final class TelmsStack extends CsObjectRecord<TelmsOptions> {

  /**
   * The same tag is returned by getSort on both the record and its builder, and it is passed to
   * the restoring base constructor.
   */
  public static final PbSort SORT = PbSort.newInstance("TELMS_STACK");

  public static TelmsStack newInstance(CsObjectRecordName name, TelmsOptions config) {
    return TelmsStack.Builder.newInstance(name, config).build();
  }

  /**
   * The enabled, disabledHere and fallback flags come from the caller, not from the store.
   */
  public static TelmsStack restore(CsObjectRecordName name, boolean enabled,
      boolean disabledHere, boolean fallback, PbStore store)
      throws PbRestorationException {
    return TelmsStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  public static TelmsStack restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    // The generic restore picks the concrete record type. A record of any other sort is rejected
    // with a PbRestorationException naming its sort, rather than failing on the cast.
    final CsObjectRecord<?> record = CsObjectRecord.restore(name, store);
    if (!(record instanceof TelmsStack)) {
      throw PbRestorationException.newInstance("Invalid sort: " + record.getSort());
    }
    return (TelmsStack) record;
  }

  /**
   * Private, so Builder.build is the only way to create an instance.
   */
  private TelmsStack(TelmsStack.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is decided by the table's telmsStacks section, not by any state in this record.
    return objectTable.telmsStacks().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.telmsStacks().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.telmsStacks().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
      CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // The PbOptional from the section's replace is passed back unchanged.
    return objectTableBuilder.telmsStacks().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.telmsStacks().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable,
      CsObjectTable.Builder objectTableBuilder) {
    // Reads references from objectTable and writes the referencing records into
    // objectTableBuilder. Only objectTable is null-checked here.
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.telmsStacks().addReferencingObjects(this, objectTableBuilder);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.telmsStacks().getReferencingObjects(this);
  }

  @Override
  public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> from,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // visitedObjects is passed through as is, so the caller's set is shared by the whole
    // traversal.
    objectTable.telmsStacks().traverse(this, from, visitedObjects, visitor);
  }

  @Override
  public TelmsStack.Builder newBuilder() {
    // Seeds a builder from this record. Edit it and call build to get a changed stack.
    return TelmsStack.Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData,
      CsConfigurationVariant configurationVariant) {
    // Only includeDefaults affects the output. includePrivateData and configurationVariant play no
    // part in the stored form of these options.
    return getConfig().store(includeDefaults);
  }

  /**
   * Mutable builder for TelmsStack. Its three private constructors match the three static
   * factories: new, copy and restore.
   */
  public static final class Builder extends CsObjectRecord.Builder<TelmsOptions> {

    public static TelmsStack.Builder newInstance(CsObjectRecordName name, TelmsOptions config) {
      return new TelmsStack.Builder(name, config);
    }

    public static TelmsStack.Builder copyOf(TelmsStack stack) {
      return new TelmsStack.Builder(stack);
    }

    public static TelmsStack.Builder restore(CsObjectRecordName name, boolean enabled,
        boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
      return new TelmsStack.Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(CsObjectRecordName name, TelmsOptions config) {
      super(name, config);
    }

    private Builder(TelmsStack stack) {
      super(stack);
    }

    private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere,
        boolean fallback,
        PbStore store) throws PbRestorationException {
      // The restoring constructor can throw PbRestorationException from the base constructor, and
      // the factory and TelmsStack.restore pass that exception on.
      super(name, SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    @Override
    public TelmsStack.Builder setName(CsObjectRecordName name) {
      // Each setter override only narrows the return type to TelmsStack.Builder so chained calls
      // reach this build. The cast depends on the base setter returning this builder.
      return (Builder) super.setName(name);
    }

    @Override
    public TelmsStack.Builder setEnabled(boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }

    @Override
    public TelmsStack.Builder setDisabledHere(boolean disabledHere) {
      return (Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public TelmsStack.Builder setFallback(boolean fallback) {
      return (Builder) super.setFallback(fallback);
    }

    @Override
    public TelmsStack.Builder setVisible(boolean visible) {
      return (Builder) super.setVisible(visible);
    }

    @Override
    public TelmsStack.Builder setProtected(boolean protect) {
      return (Builder) super.setProtected(protect);
    }

    @Override
    public TelmsStack.Builder setTrMark(boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }

    @Override
    public TelmsStack.Builder setName(String name) {
      return (Builder) super.setName(name);
    }

    @Override
    public TelmsStack.Builder setComment(PbOptional<String> comment) {
      return (Builder) super.setComment(comment);
    }

    @Override
    public TelmsStack.Builder setComment(String comment) {
      return (Builder) super.setComment(comment);
    }

    @Override
    public TelmsStack.Builder setMetaData(PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }

    @Override
    public TelmsStack.Builder setConfig(TelmsOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public TelmsStack build() {
      // Each call creates a new TelmsStack from the builder's current state.
      return new TelmsStack(this);
    }

    @Override
    protected TelmsOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");

      // When the record's store has no config, the default options are used, so a missing config
      // is not an error. A null PbOptional, however, is rejected.
      return store.isPresent() ? TelmsOptions.restore(store.get())
          : TelmsOptions.getDefaultInstance();
    }
  }
}
