/*
 * A named configuration object record whose configuration is a UsrtelOptions and whose sort is
 * USRTEL_DIRECTORY. Its object-table operations, namely membership, adding, replacing under an old
 * name, reference lookups and traversal, each forward to the usrtelDirectories section of a
 * CsObjectTable or its builder, passing this record. Records are made only through the nested
 * Builder, either from a name and options or by restoring from caller-given flags and a store.
 * When no config store is present, restoreConfig supplies the default options. Storing the
 * configuration delegates to UsrtelOptions.store and uses only the includeDefaults flag.
 */
package de.galberex.xzwo.usrtel;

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

public final class UsrtelDirectory extends CsObjectRecord<UsrtelOptions> {

  /**
   * Sort tag returned by both the record and its builder, and passed to the base builder
   * constructor when restoring.
   */
  public static final PbSort SORT = PbSort.newInstance("USRTEL_DIRECTORY");

  public static UsrtelDirectory newInstance(
      final CsObjectRecordName name,
      final UsrtelOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * The enabled, disabledHere and fallback flags come from the caller rather than from the store;
   * the store and SORT go to the base builder constructor, which may throw PbRestorationException.
   */
  public static UsrtelDirectory restore(
      final CsObjectRecordName name,
      final boolean enabled,
      final boolean disabledHere,
      final boolean fallback,
      final PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  public static UsrtelDirectory restore(
      final CsObjectRecordName name,
      final PbStore store)
      throws PbRestorationException {
    // The generic restore can produce a record of any type, so the result is checked here.
    final CsObjectRecord<?> record = CsObjectRecord.restore(name, store);
    if (record instanceof UsrtelDirectory) {
      return (UsrtelDirectory) record;
    }
    // A record of another type is rejected as a PbRestorationException naming its sort instead of
    // failing later with a ClassCastException.
    throw PbRestorationException.newInstance("Invalid sort: " + record.getSort());
  }

  private UsrtelDirectory(final Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");
    // Only the usrtelDirectories section of the table is consulted; the builder overload below
    // does the same on a table builder.
    return objectTable.usrtelDirectories().contains(this);
  }

  @Override
  public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.usrtelDirectories().contains(this);
  }

  @Override
  public void addTo(final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.usrtelDirectories().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(
      final CsObjectRecordName oldName,
      final CsObjectTable.Builder objectTableBuilder) {
    checkNotNull(objectTableBuilder, "objectTableBuilder");
    // The section is asked to put this record in place of the entry under oldName, and its result
    // is handed back unchanged.
    return objectTableBuilder.usrtelDirectories().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");
    return objectTable.usrtelDirectories().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(
      final CsObjectTable objectTable,
      final CsObjectTable.Builder builder) {
    checkNotNull(objectTable, "objectTable");
    // The caller's builder is passed through, so referencing objects accumulate into it rather
    // than into a new table.
    objectTable.usrtelDirectories().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
    checkNotNull(objectTable, "objectTable");
    return objectTable.usrtelDirectories().getReferencingObjects(this);
  }

  @Override
  public void traverse(
      final CsObjectTable objectTable,
      final PbOptional<CsObjectRecord<?>> parentObject,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    checkNotNull(objectTable, "objectTable");
    // The visited set is passed through as is, so the caller and the section's traversal share the
    // same set of names.
    objectTable.usrtelDirectories().traverse(this, parentObject, visitedObjects, visitor);
  }

  @Override
  public Builder newBuilder() {
    // Returns a builder seeded from this record; build then makes a new UsrtelDirectory rather
    // than changing this one.
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(
      final boolean includeDefaults,
      final boolean includePrivateData,
      final CsConfigurationVariant variant) {
    // includePrivateData and variant have no effect on the output for this record type.
    return getConfig().store(includeDefaults);
  }

  /**
   * The setters below override the base ones only to narrow the return type to Builder, so chained
   * calls still end in a build returning UsrtelDirectory; each cast assumes the base setter
   * returns this builder.
   */
  public static final class Builder extends CsObjectRecord.Builder<UsrtelOptions> {

    public static Builder newInstance(
        final CsObjectRecordName name,
        final UsrtelOptions config) {
      return new Builder(name, config);
    }

    public static Builder copyOf(final UsrtelDirectory source) {
      return new Builder(source);
    }

    public static Builder restore(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store)
        throws PbRestorationException {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(
        final CsObjectRecordName name,
        final UsrtelOptions config) {
      super(name, config);
    }

    private Builder(final UsrtelDirectory source) {
      super(source);
    }

    private Builder(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store)
        throws PbRestorationException {
      // SORT is passed so the base builder restores this record as a directory.
      super(name, UsrtelDirectory.SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return UsrtelDirectory.SORT;
    }

    @Override
    public Builder setName(final CsObjectRecordName name) {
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
    public Builder setConfig(final UsrtelOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public UsrtelDirectory build() {
      return new UsrtelDirectory(this);
    }

    @Override
    protected UsrtelOptions restoreConfig(final PbOptional<PbStore> store) {
      checkNotNull(store, "store");
      // With no config store the shared default options are used, meaning prefix lookup left at
      // its default, an empty address table and no unknown options; otherwise the store is parsed
      // by UsrtelOptions.restore.
      return store.isPresent()
          ? UsrtelOptions.restore(store.get())
          : UsrtelOptions.getDefaultInstance();
    }
  }
}
