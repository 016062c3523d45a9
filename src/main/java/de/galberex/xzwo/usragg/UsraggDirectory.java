/*
 * Defines an object record of sort "USRAGG_DIRECTORY" whose configuration is a UsraggOptions. Each
 * table operation, such as checking containment, adding, replacing, querying references or
 * traversing, hands this record to the table's usraggDirectories() section. Records come from the
 * builder, from a restore that takes the flags and store directly, or from the generic
 * CsObjectRecord.restore followed by a type check. The configuration is always written in full,
 * and restoring with no config store yields the default options.
 */
package de.galberex.xzwo.usragg;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class UsraggDirectory extends CsObjectRecord<UsraggOptions> {
  /**
   * Sort returned by both getSort overrides and passed to the superclass when restoring from flags
   * and a store.
   */
  public static final PbSort SORT = PbSort.newInstance("USRAGG_DIRECTORY");

  public static UsraggDirectory newInstance(final CsObjectRecordName name, final UsraggOptions config) {
    return UsraggDirectory.Builder.newInstance(name, config).build();
  }

  public static UsraggDirectory restore(final CsObjectRecordName name,
                                        final boolean enabled,
                                        final boolean disabledHere,
                                        final boolean fallback,
                                        final PbStore store)
  throws PbRestorationException {
    return UsraggDirectory.Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Restores through the generic record restore, which can yield any record kind, then checks the
   * result's type.
   */
  public static UsraggDirectory restore(final CsObjectRecordName name, final PbStore store)
  throws PbRestorationException {
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof UsraggDirectory)) {
      // Another record kind produces a restoration exception that names the sort found, instead of
      // a ClassCastException from the cast below.
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }

    return (UsraggDirectory) object;
  }

  // *** instance ***

  private UsraggDirectory(final UsraggDirectory.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");

    // Membership is checked only in the usraggDirectories section, and the builder overload below
    // does the same on a table builder.
    return objectTable.usraggDirectories().contains(this);
  }

  @Override
  public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.usraggDirectories().contains(this);
  }

  @Override
  public void addTo(final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Adds to the section of the table builder, so the record only becomes part of a table once
    // that builder is built.
    objectTableBuilder.usraggDirectories().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Matching on oldName and the returned optional both come straight from the section's replace.
    return objectTableBuilder.usraggDirectories().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");

    // This query and the two referencing-object methods below pass this record to the section,
    // which computes the result.
    return objectTable.usraggDirectories().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
    checkNotNull(objectTable, "objectTable");

    objectTable.usraggDirectories().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");

    return objectTable.usraggDirectories().getReferencingObjects(this);
  }

  @Override
  public void traverse(final CsObjectTable objectTable,
                       final PbOptional<CsObjectRecord<?>> parent,
                       final HashSet<CsObjectRecordName> visitedObjects,
                       final CsObjectRecordVisitor visitor) {
    checkNotNull(objectTable, "objectTable");

    // Parent, visited set and visitor are passed through unchanged, and only the table is checked
    // for null here.
    objectTable.usraggDirectories().traverse(this, parent, visitedObjects, visitor);
  }

  @Override
  public UsraggDirectory.Builder newBuilder() {
    return UsraggDirectory.Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(final boolean includeDefaults,
                                final boolean includePrivateData,
                                final CsConfigurationVariant variant) {
    // All three arguments are ignored, so every variant stores the full options, including the
    // unknown options that UsraggOptions.store merges in.
    return getConfig().store();
  }

  // *** nested classes ***

  public static final class Builder extends CsObjectRecord.Builder<UsraggOptions> {
    public static Builder newInstance(final CsObjectRecordName name, final UsraggOptions config) {
      return new Builder(name, config);
    }

    public static Builder copyOf(final UsraggDirectory source) {
      return new Builder(source);
    }

    public static Builder restore(final CsObjectRecordName name,
                                  final boolean enabled,
                                  final boolean disabledHere,
                                  final boolean fallback,
                                  final PbStore store)
    throws PbRestorationException {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    // *** instance ***

    private Builder(final CsObjectRecordName name, final UsraggOptions config) {
      super(name, config);
    }

    private Builder(final UsraggDirectory source) {
      super(source);
    }

    private Builder(final CsObjectRecordName name,
                    final boolean enabled,
                    final boolean disabledHere,
                    final boolean fallback,
                    final PbStore store)
    throws PbRestorationException {
      // Passes SORT with the flags and store so the superclass restore can use the sort for this
      // record.
      super(name, SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    @Override
    public Builder setName(final CsObjectRecordName name) {
      // This and the setters below each call the superclass setter and cast its result to this
      // Builder, so chained calls keep the subtype and end in this build.
      return (Builder) super.setName(name);
    }

    @Override
    public Builder setEnabled(final boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }

    @Override
    public Builder setDisabledHere(final boolean disabledHere) {
      return (Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public Builder setFallback(final boolean fallback) {
      return (Builder) super.setFallback(fallback);
    }

    @Override
    public Builder setVisible(final boolean visible) {
      return (Builder) super.setVisible(visible);
    }

    @Override
    public Builder setProtected(final boolean value) {
      return (Builder) super.setProtected(value);
    }

    @Override
    public Builder setTrMark(final boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }

    @Override
    public Builder setName(final String name) {
      return (Builder) super.setName(name);
    }

    @Override
    public Builder setComment(final PbOptional<String> comment) {
      return (Builder) super.setComment(comment);
    }

    @Override
    public Builder setComment(final String comment) {
      return (Builder) super.setComment(comment);
    }

    @Override
    public Builder setMetaData(final PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }

    @Override
    public Builder setConfig(final UsraggOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public UsraggDirectory build() {
      return new UsraggDirectory(this);
    }

    @Override
    protected UsraggOptions restoreConfig(final PbOptional<PbStore> store) {
      checkNotNull(store, "store");

      return store.isPresent()
        ? UsraggOptions.restore(store.get())
        : UsraggOptions.getDefaultInstance();
    }
  }
}
