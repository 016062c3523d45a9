/*
 * Defines an object record of sort MISC_TIME_REPORTER whose configuration is
 * MiscTimeReporterOptions, together with the Builder that creates, copies and restores it. Table
 * operations are forwarded to the miscTimeReporters section of CsObjectTable or of its builder, so
 * the record itself holds no table logic. These cover containment, adding, replacing, reference
 * lookups and traversal. The record publishes one boolean status item, miscTimeReporter, through a
 * table built once at class load. Persisting stores only the options, and restoring rebuilds them
 * from an optional store, falling back to the default options when the store is absent.
 */
package de.galberex.xzwo.misc.time;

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
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

/**
 * Single MISC_TIME_REPORTER.
 */
public final class MiscTimeReporter extends CsObjectRecord<MiscTimeReporterOptions> {
  /**
   * Sort tag returned by both the record and its builder, and handed to the base restore path to
   * identify this record type.
   */
  public static final PbSort SORT = PbSort.newInstance("MISC_TIME_REPORTER");

  public static final CsStatusItemName STATUS_ITEM_NAME_MISC_TIME_REPORTER = CsStatusItemName.newInstance("miscTimeReporter");
  /**
   * Built once in the static block below and shared by all instances; it lists a single BOOL item.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

  static {
    final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
    builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MISC_TIME_REPORTER, CsStatusItemType.BOOL));
    STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
  }



  public static MiscTimeReporter newInstance(final CsObjectRecordName name, final MiscTimeReporterOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * Restores using enabled, disabledHere and fallback flags supplied by the caller rather than
   * read from the store; the options are parsed in the builder's restoreConfig.
   */
  public static MiscTimeReporter restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Uses the generic CsObjectRecord.restore, which chooses the record type itself. If the store
   * describes another sort, a PbRestorationException naming that sort is thrown instead of a
   * failing cast.
   */
  public static MiscTimeReporter restore(final CsObjectRecordName name, final PbStore store)
      throws PbRestorationException {
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof MiscTimeReporter)) {
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }
    return (MiscTimeReporter) object;
  }



  private MiscTimeReporter(final MiscTimeReporter.Builder builder) {
    super(builder);
  }



  @Override
  public PbSort getSort() {
    return SORT;
  }



  @Override
  public boolean containedIn(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is decided by the table's reporter section, so that section's equality rules
    // apply.
    return objectTable.miscTimeReporters().contains(this);
  }

  @Override
  public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.miscTimeReporters().contains(this);
  }

  @Override
  public void addTo(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.miscTimeReporters().add(this);
  }

  /**
   * Replaces the entry stored under oldName with this record and returns whatever the section's
   * replace call reports.
   */
  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.miscTimeReporters().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.miscTimeReporters().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.miscTimeReporters().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.miscTimeReporters().getReferencingObjects(this);
  }

  /**
   * The visited-name set is passed through unchanged, so one set is shared across the whole walk
   * driven by the reporter section.
   */
  @Override
  public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.miscTimeReporters().traverse(this, parent, visitedObjects, visitor);
  }



  @Override
  public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
    return STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }

  @Override
  public MiscTimeReporter.Builder newBuilder() {
    return Builder.copyOf(this);
  }



  /**
   * Only includeDefaults reaches the options; includePrivateData and variant do not change what
   * this record stores.
   */
  @Override
  protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
    return getConfig().store(includeDefaults);
  }



  /**
   * Builder for MISC_TIME_REPORTERs.
   */
  public static final class Builder extends CsObjectRecord.Builder<MiscTimeReporterOptions> {
    /**
     * Starts a builder from a name and ready-made options; the other record flags keep whatever
     * the base builder sets by default.
     */
    public static MiscTimeReporter.Builder newInstance(final CsObjectRecordName name, final MiscTimeReporterOptions config) {
      return new MiscTimeReporter.Builder(name, config);
    }

    public static MiscTimeReporter.Builder copyOf(final MiscTimeReporter source) {
      return new MiscTimeReporter.Builder(source);
    }

    public static MiscTimeReporter.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
        final PbStore store)
        throws PbRestorationException {
      return new MiscTimeReporter.Builder(name, enabled, disabledHere, fallback, store);
    }



    private Builder(final CsObjectRecordName name, final MiscTimeReporterOptions config) {
      super(name, config);
    }

    private Builder(final MiscTimeReporter source) {
      super(source);
    }

    private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback, final PbStore store)
        throws PbRestorationException {
      // Passes SORT so the base builder knows which record type it is restoring.
      super(name, MiscTimeReporter.SORT, enabled, disabledHere, fallback, store);
    }



    @Override
    public final PbSort getSort() {
      return SORT;
    }



    /**
     * These overrides only narrow the return type by casting the base setter's result, so chained
     * calls stay typed as MiscTimeReporter.Builder and can still reach setConfig and build.
     */
    @Override
    public MiscTimeReporter.Builder setName(final CsObjectRecordName name) {
      return (MiscTimeReporter.Builder) super.setName(name);
    }

    @Override
    public MiscTimeReporter.Builder setEnabled(final boolean enabled) {
      return (MiscTimeReporter.Builder) super.setEnabled(enabled);
    }



    @Override
    public MiscTimeReporter.Builder setDisabledHere(final boolean disabledHere) {
      return (MiscTimeReporter.Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public MiscTimeReporter.Builder setFallback(final boolean fallback) {
      return (MiscTimeReporter.Builder) super.setFallback(fallback);
    }

    @Override
    public MiscTimeReporter.Builder setVisible(final boolean visible) {
      return (MiscTimeReporter.Builder) super.setVisible(visible);
    }

    @Override
    public MiscTimeReporter.Builder setProtected(final boolean value) {
      return (MiscTimeReporter.Builder) super.setProtected(value);
    }

    @Override
    public MiscTimeReporter.Builder setTrMark(final boolean trMark) {
      return (MiscTimeReporter.Builder) super.setTrMark(trMark);
    }

    @Override
    public MiscTimeReporter.Builder setName(final String name) {
      return (MiscTimeReporter.Builder) super.setName(name);
    }

    @Override
    public MiscTimeReporter.Builder setComment(final PbOptional<String> comment) {
      return (MiscTimeReporter.Builder) super.setComment(comment);
    }

    @Override
    public MiscTimeReporter.Builder setComment(final String comment) {
      return (MiscTimeReporter.Builder) super.setComment(comment);
    }

    @Override
    public MiscTimeReporter.Builder setMetaData(final PbStore metaData) {
      return (MiscTimeReporter.Builder) super.setMetaData(metaData);
    }

    @Override
    public MiscTimeReporter.Builder setConfig(final MiscTimeReporterOptions config) {
      return (MiscTimeReporter.Builder) super.setConfig(config);
    }



    /**
     * Each call creates a new record from the builder's current state.
     */
    @Override
    public MiscTimeReporter build() {
      return new MiscTimeReporter(this);
    }



    @Override
    protected MiscTimeReporterOptions restoreConfig(final PbOptional<PbStore> store) {
      // The optional itself must not be null. An absent store gives the default options, and a
      // present one is parsed by MiscTimeReporterOptions.restore.
      PbArguments.checkNotNull(store, "store");
      return store.isPresent() ?
        MiscTimeReporterOptions.restore(store.get()) :
        MiscTimeReporterOptions.getDefaultInstance();
    }
  }
}
