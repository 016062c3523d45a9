package de.galberex.xzwo.cry.x509;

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
 * Object record of an X.509 stack with its {@link CryX509StackOptions} configuration.
 */
public final class CryX509Stack extends CsObjectRecord<CryX509StackOptions> {
  /**
   * Sort of the {@link CryX509Stack} object type.
   */
  public static final PbSort SORT = PbSort.newInstance("CRY_X509_STACK");

  /**
   * Get new instance of {@link CryX509Stack} with given data.
   *
   * @param name Name of new object instance
   *     (name needs to be unique among all objects of the class).
   * @param config Configuration for new object instance.
   * @throws IllegalArgumentException If {@code name} is invalid.
   * @throws IllegalArgumentException If {@code config} is invalid.
   */
  public static CryX509Stack newInstance(CsObjectRecordName name, CryX509StackOptions config) {
    return CryX509Stack.Builder.newInstance(name, config).build();
  }

  /**
   * Restore instance of {@link CryX509Stack} from data store.
   *
   * @param name Name of object instance.
   * @param enabled Enabled flag of object instance.
   * @param disabledHere Disabled-here flag of object instance.
   * @param fallback Fallback flag of object instance.
   * @param store Data store containing the configuration of the object instance
   *     (including all data from {@code config}.
   * @return Newly restored instance.
   * @throws PbRestorationException If restoring instance from data store fails.
   */
  public static CryX509Stack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
                                     boolean fallback, PbStore store)
      throws PbRestorationException {
    return CryX509Stack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * Restore instance of {@link CryX509Stack} from data store.
   *
   * @param name Name of object instance.
   * @param store Persistent data store with data for instance of {@link CryX509Stack}
   *     (including all data of base class {@link CsObjectRecord} incl. configuration).
   * @return Newly restored instance.
   * @throws PbRestorationException If restoring instance from data store fails.
   */
  public static CryX509Stack restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    // The base class dispatches on the stored sort, so the store may describe any record type, not
    // only this one.
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (object instanceof CryX509Stack) {
      return (CryX509Stack) object;
    }
    // Reached when the store holds a record of another sort; the error message carries that sort
    // to ease diagnosis.
    throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
  }

  /**
   * Private so instances are created only through Builder.build or the static factories.
   */
  private CryX509Stack(CryX509Stack.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    // Must equal the sort the builder reports and uses when restoring, otherwise the restore(name,
    // store) check rejects stored stacks.
    return SORT;
  }

  /**
   * Check if this {@link CryX509Stack} instance is present in object table instance.
   *
   * @param objectTable Table with all objects which possibly contain this {@link CryX509Stack}
   *     instance.
   * @return True if this {@link CryX509Stack} instance is present in {@code objectTable}.
   * @throws IllegalArgumentException If parameter {@code objectTable} is invalid.
   */
  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is checked only in the table section for X.509 stacks.
    return objectTable.cryX509Stacks().contains(this);
  }

  /**
   * Check if this {@link CryX509Stack} instance is present in builder for object table.
   *
   * @param objectTableBuilder  Table with all objects which possibly contain this
   *     {@link CryX509Stack} instance.
   * @return True if this {@link CryX509Stack} instance is present in {@code objectTableBuilder}.
   * @throws IllegalArgumentException If parameter {@code objectTableBuilder} is invalid.
   */
  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.cryX509Stacks().contains(this);
  }

  /**
   * Add this {@link CryX509Stack} instance to object table builder.
   *
   * @param objectTableBuilder Object table builder to add this {@link CryX509Stack} instance to.
   * @throws IllegalArgumentException If parameter {@code objectTableBuilder} is invalid.
   */
  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Adds to the X.509 stack section of the table builder; duplicate handling is left to that
    // collection.
    objectTableBuilder.cryX509Stacks().add(this);
  }

  /**
   * Replace old {@link CryX509Stack} instance by new instance in builder for object table.
   *
   * @param oldName Name of old {@link CryX509Stack} instance to replace.
   * @param objectTableBuilder Object table builder to replace object in.
   * @return Previous map entry that was replaced with new instance from map entry.<br>
   *     Empty optional if no entry for the given query was present in the map.
   * @throws IllegalArgumentException If parameter {@code objectTableBuilder} is invalid.
   */
  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
                                                           CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Replaces the entry stored under oldName, which allows a rename in one step; the result is
    // empty if no entry had that name.
    return objectTableBuilder.cryX509Stacks().replace(oldName, this);
  }

  /**
   * Get all objects referenced by the object.
   *
   * @param objectTable Table with all stored objects.
   * @return Table with all objects that are referenced by the object.
   */
  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.cryX509Stacks().getReferencedObjects(this);
  }

  /**
   * Add all objects in given object table which reference the current object
   * to builder for object table.
   *
   * @param objectTable Table with all stored objects which
   *     may reference the current object.
   * @param resultBuilder Builder for object table to add referencing objects to.
   * @throws IllegalArgumentException If parameter {@code objectTable} is invalid.
   */
  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder resultBuilder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.cryX509Stacks().addReferencingObjects(this, resultBuilder);
  }

  /**
   * Get all objects in given object table which reference the current object.
   *
   * @param objectTable Table with all stored objects which
   *     may reference the current object.
   * @return Table with all referencing objects from {@code objectTable}.
   * @throws IllegalArgumentException If parameter {@code objectTable} is invalid.
   */
  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.cryX509Stacks().getReferencingObjects(this);
  }

  /**
   * Recursively traverse complete object tree starting with this object
   * (including child objects) and add objects to visited objects.
   *
   * @param objectTable Table with all objects which possibly contain this
   *     object or objects referenced from this object instance.
   * @param parent Parent object of this object.
   * @param visitedObjects Objects which were already visited/traversed.
   * @param visitor visitor that performs actual work
   */
  @Override
  public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
                       HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Traversal is delegated to the stack section, which uses visitedObjects to decide which
    // objects were already visited.
    objectTable.cryX509Stacks().traverse(this, parent, visitedObjects, visitor);
  }

  /**
   * Returns a new builder of class {@link CryX509Stack.Builder} with the current attributes of the instance.
   *
   * @return New builder with current instance attributes.
   */
  @Override
  public CryX509Stack.Builder newBuilder() {
    // The copy holds the same name, flags and configuration; changes to it do not affect this
    // instance.
    return CryX509Stack.Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean withDefaults, boolean forFileExport, CsConfigurationVariant variant) {
    // The configuration variant is ignored; stack options are stored the same way for every
    // variant.
    return getConfig().store(withDefaults, forFileExport);
  }

  /**
   * Builder for class {@link CryX509Stack}.
   */
  public static final class Builder extends CsObjectRecord.Builder<CryX509StackOptions> {
    /**
     * Returns new instance of {@link CryX509Stack.Builder}.
     *
     * @param name   Name of new object instance
     *               (name needs to be unique among all objects of the class).
     * @param config Configuration for new object instance.
     * @throws IllegalArgumentException If {@code name} is invalid.
     * @throws IllegalArgumentException If {@code config} is invalid.
     */
    public static CryX509Stack.Builder newInstance(CsObjectRecordName name, CryX509StackOptions config) {
      return new CryX509Stack.Builder(name, config);
    }

    /**
     * Returns a new builder with the attributes of the given instance.
     *
     * @param source Instance to copy the attributes from.
     */
    public static CryX509Stack.Builder copyOf(CryX509Stack source) {
      return new CryX509Stack.Builder(source);
    }

    /**
     * Restore new instance of {@link CryX509Stack} from data store.
     *
     * @param name Name of object instance.
     * @param enabled Enabled flag of object instance.
     * @param disabledHere Disabled-here flag of object instance.
     * @param fallback Fallback flag of object instance.
     * @param store Data store containing the configuration of the object instance
     *     (including all data from {@code config}.
     * @return Newly restored instance.
     * @throws PbRestorationException If restoring instance from data store fails.
     */
    public static CryX509Stack.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
                                               boolean fallback, PbStore store)
        throws PbRestorationException {
      // The sort passed to the base class is fixed to SORT, so the restored record is always of
      // this type.
      return new CryX509Stack.Builder(name, enabled, disabledHere, fallback, store);
    }

    private Builder(CsObjectRecordName name, CryX509StackOptions config) {
      super(name, config);
    }

    private Builder(CryX509Stack source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
        throws PbRestorationException {
      // Passing SORT lets the base constructor tie the stored data to this record type.
      super(name, CryX509Stack.SORT, enabled, disabledHere, fallback, store);
    }

    @Override
    public final PbSort getSort() {
      // Marked final so the builder always reports the same sort as the record it builds.
      return CryX509Stack.SORT;
    }

    /**
     * Set object name.
     *
     * @param name New object name.
     * @return This builder (to create fluent programming interfaces).
     * @throws IllegalArgumentException If parameter {@code name} is invalid.
     */
    @Override
    public CryX509Stack.Builder setName(CsObjectRecordName name) {
      // The cast is valid because the base setters return this builder; it keeps fluent calls
      // typed as this class.
      return (CryX509Stack.Builder) super.setName(name);
    }

    /**
     * Set enabled flag.
     *
     * @param enabled Enabled flag.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setEnabled(boolean enabled) {
      return (CryX509Stack.Builder) super.setEnabled(enabled);
    }

    /**
     * Set disabled-here flag.
     *
     * @param disabledHere Disabled-here flag.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setDisabledHere(boolean disabledHere) {
      return (CryX509Stack.Builder) super.setDisabledHere(disabledHere);
    }

    /**
     * Set fallback flag.
     *
     * @param fallback Fallback flag.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setFallback(boolean fallback) {
      return (CryX509Stack.Builder) super.setFallback(fallback);
    }

    /**
     * Set visibility flag.
     *
     * @param visible New visibility (true for visible or false for hidden).
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setVisible(boolean visible) {
      return (CryX509Stack.Builder) super.setVisible(visible);
    }

    /**
     * Set protected flag in meta data.
     *
     * @param value Flag setting.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setProtected(boolean value) {
      return (CryX509Stack.Builder) super.setProtected(value);
    }

    /**
     * Set tr_mark in meta data.
     *
     * @param trMark New value for tr_mark flag.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setTrMark(boolean trMark) {
      return (CryX509Stack.Builder) super.setTrMark(trMark);
    }

    /**
     * Set object name.
     *
     * @param objectName Object name to set.
     * @return This builder (to create fluent programming interfaces).
     * @throws NullPointerException     If parameter {@code objectName} is {@code null}.
     * @throws IllegalArgumentException If parameter {@code objectName} is empty.
     */
    @Override
    public CryX509Stack.Builder setName(String objectName) {
      return (CryX509Stack.Builder) super.setName(objectName);
    }

    /**
     * Set object comment.
     *
     * @param comment Object comment to set.
     * @return This builder (to create fluent programming interfaces).
     * @throws IllegalArgumentException If parameter {@code comment} is invalid.
     */
    @Override
    public CryX509Stack.Builder setComment(PbOptional<String> comment) {
      return (CryX509Stack.Builder) super.setComment(comment);
    }

    /**
     * Set object comment to string.
     *
     * @param comment Object comment to set.
     * @return This builder (to create fluent programming interfaces).
     */
    @Override
    public CryX509Stack.Builder setComment(String comment) {
      return (CryX509Stack.Builder) super.setComment(comment);
    }

    /**
     * Set object meta data store.
     *
     * @param metaData Object meta data store to set.
     * @return This builder (to create fluent programming interfaces).
     * @throws IllegalArgumentException If parameter {@code metaData} is invalid.
     */
    @Override
    public CryX509Stack.Builder setMetaData(PbStore metaData) {
      return (CryX509Stack.Builder) super.setMetaData(metaData);
    }

    /**
     * Set object configuration.
     *
     * @param config Object configuration to set.
     * @return This builder (to create fluent programming interfaces).
     * @throws IllegalArgumentException If parameter {@code config} is invalid.
     */
    @Override
    public CryX509Stack.Builder setConfig(CryX509StackOptions config) {
      return (CryX509Stack.Builder) super.setConfig(config);
    }

    @Override
    public CryX509Stack build() {
      // Each call creates a new record from the builder's current state; the builder can be reused
      // afterwards.
      return new CryX509Stack(this);
    }

    @Override
    protected CryX509StackOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      // A missing configuration store restores to the default options instead of failing.
      return store.isPresent() ? CryX509StackOptions.restore(store.get()) : CryX509StackOptions.getDefaultInstance();
    }
  }
}
