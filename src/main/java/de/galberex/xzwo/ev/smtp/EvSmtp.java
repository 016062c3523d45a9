/*
 * Defines the configuration record for an SMTP transport, built from a name, base record flags and
 * an `EvSmtpOptions` payload. Instances are made only through the nested `Builder`, either from
 * fresh options, as a copy of an existing record, or by restoring flags and a `PbStore`. Every
 * table operation (membership, adding, replacing, reference lookups and traversal) goes to the
 * `evSmtpTransports()` collection of a `CsObjectTable` or its builder, so this class holds no
 * lookup logic of its own. Serialising the record writes only the options' own store.
 */
package de.galberex.xzwo.ev.smtp;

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

public final class EvSmtp extends CsObjectRecord<EvSmtpOptions> {

  /**
   * Sort key for this record type; the record's `getSort`, the builder's `getSort` and the
   * restoring builder constructor all use this one value.
   */
  public static final PbSort SORT = PbSort.newInstance("EV_SMTP_TRANSPORT");

  public static EvSmtp newInstance(CsObjectRecordName name, EvSmtpOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * Rebuilds a record from persisted base flags plus a store; the options part is read through
   * `Builder.restoreConfig`, so an absent config store yields default options.
   */
  public static EvSmtp restore(
      CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Restores through the generic base-class path, which picks the record type from the stored
   * data, and then requires that the result is an SMTP transport.
   */
  public static EvSmtp restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    // A store holding any other record sort is rejected with a `PbRestorationException` naming
    // that sort, rather than failing later with a `ClassCastException`.
    if (!(object instanceof EvSmtp)) {
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }
    return (EvSmtp) object;
  }

  private EvSmtp(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Membership is checked only against the SMTP transport collection of the table; a record of
   * another sort with the same name is not considered.
   */
  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.evSmtpTransports().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.evSmtpTransports().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.evSmtpTransports().add(this);
  }

  /**
   * Swaps whatever the builder's transport collection holds under `oldName` for this record; the
   * returned optional is whatever that collection's `replace` yields.
   */
  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
      CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.evSmtpTransports().replace(oldName, this);
  }

  /**
   * The reference lookups below are all answered by the transport collection, which holds the
   * knowledge of what an SMTP transport points to and what points to it.
   */
  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.evSmtpTransports().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.evSmtpTransports().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.evSmtpTransports().getReferencingObjects(this);
  }

  /**
   * `visitedObjects` is handed on unchanged so the collection can skip records already seen during
   * a walk that passes through several records.
   */
  @Override
  public void traverse(
      CsObjectTable objectTable,
      PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.evSmtpTransports().traverse(this, parent, visitedObjects, visitor);
  }

  /**
   * Returns a builder seeded from this record, so edits produce a new record and leave this one
   * unchanged.
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * `variant` plays no part here; only `includeDefaults` and `includePrivateData` reach the
   * options' `store`.
   */
  @Override
  protected PbStore storeConfig(
      boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
    return getConfig().store(includeDefaults, includePrivateData);
  }

  /**
   * Each setter override below only narrows the inherited return type to this builder, so chained
   * calls keep access to `build()` returning `EvSmtp`.
   */
  public static final class Builder extends CsObjectRecord.Builder<EvSmtpOptions> {

    public static Builder newInstance(CsObjectRecordName name, EvSmtpOptions config) {
      return new Builder(name, config);
    }

    public static Builder copyOf(EvSmtp source) {
      return new Builder(source);
    }

    public static Builder restore(
        CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(CsObjectRecordName name, EvSmtpOptions config) {
      super(name, config);
    }

    private Builder(EvSmtp source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
      // `SORT` is passed to the base restoring constructor, which reads the shared record data
      // from `store` and obtains the options through `restoreConfig`.
      super(name, SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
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
    public Builder setConfig(EvSmtpOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public EvSmtp build() {
      return new EvSmtp(this);
    }

    /**
     * Called during restoration; an empty optional means no config was stored, and in that case
     * `EvSmtpOptions.getDefaultInstance()` is used instead of failing.
     */
    @Override
    protected EvSmtpOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      return store.isPresent() ? EvSmtpOptions.restore(store.get()) : EvSmtpOptions.getDefaultInstance();
    }
  }
}
