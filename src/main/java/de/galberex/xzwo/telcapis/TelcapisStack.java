/*
 * Defines a kind of object-table record whose configuration is a TelcapisOptions value and whose
 * sort is TELCAPIS_STACK. Every table operation (containment, adding, replacing, reference
 * lookups, traversal) hands this record to the telcapisStacks collection of the given table or
 * table builder. Records are made only through the nested Builder, which either takes a name and
 * options, copies an existing record, or restores one from a store. On restore, restoreConfig
 * turns the optional config store into TelcapisOptions, and storeConfig writes it back through
 * TelcapisOptions.store.
 */
package de.galberex.xzwo.telcapis;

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

public final class TelcapisStack extends CsObjectRecord<TelcapisOptions>
{  
  /**
   * Single sort tag returned by both the record and its builder, and passed to the base builder
   * when restoring from a store.
   */
  public static final PbSort SORT = PbSort.newInstance("TELCAPIS_STACK");
  
  // Avoid direct use of constructor
  private TelcapisStack(Builder builder)
  {
    super(builder);
  }

  /**
   * Shortcut for Builder.newInstance(name, config).build().
   */
  public static TelcapisStack newInstance(CsObjectRecordName objectRecordName, TelcapisOptions config)
  {
    return Builder.newInstance(objectRecordName, config).build();
  }

  public static TelcapisStack restore(
    CsObjectRecordName name,
    boolean enabled,
    boolean disabledHere,
    boolean fallback,
    PbStore store)
    throws PbRestorationException
  {
    return Builder.restore(name, enabled, disabledHere, fallback, store).build();
  }

  /**
   * CsObjectRecord.restore picks the record type from the store itself, so the result can be any
   * record kind; anything other than a TelcapisStack is rejected with its actual sort in the
   * message rather than failing on the cast below.
   */
  public static TelcapisStack restore(CsObjectRecordName name, PbStore store)
    throws PbRestorationException
  {
    CsObjectRecord<?> nameTableRecord = CsObjectRecord.restore(name, store);
    
    if (nameTableRecord instanceof TelcapisStack == false)
    {
      throw PbRestorationException.newInstance("Invalid sort: " + nameTableRecord.getSort());
    }
    
    return (TelcapisStack)nameTableRecord;
  }

  @Override public PbSort getSort()
  {
    return SORT;
  }

  /**
   * Looks only in the telcapisStacks collection, so a record of another sort with the same name
   * does not count.
   */
  @Override public boolean containedIn(CsObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telcapisStacks().contains(this);
  }

  @Override public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.telcapisStacks().contains(this);
  }

  @Override public void addTo(CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.telcapisStacks().add(this);
  }

  /**
   * The returned optional is whatever the collection's replace yields for the named record; this
   * method adds nothing to it.
   */
  @Override public PbOptional<? extends CsObjectRecord<?>> replaceIn(
    CsObjectRecordName objectRecordNameToBeReplaced,
    CsObjectTable.Builder objectTableBuilder)
  {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.telcapisStacks().replace(objectRecordNameToBeReplaced, this);
  }

  /**
   * Both reference lookups return a fresh table built by the collection rather than changing the
   * one passed in.
   */
  @Override public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telcapisStacks().getReferencedObjects(this);
  }

  /**
   * Unlike getReferencingObjects, this collects into the caller's builder, so repeated calls for
   * several records can share one result.
   */
  @Override public void addReferencingObjects(
    CsObjectTable objectTable,
    CsObjectTable.Builder addReferencingObjectsBuilder)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.telcapisStacks().addReferencingObjects(this, addReferencingObjectsBuilder);
  }

  @Override public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.telcapisStacks().getReferencingObjects(this);
  }

  /**
   * The traversed-names set is handed on unchanged, so entries added during this traversal are
   * visible to the caller afterwards.
   */
  @Override public void traverse(
    CsObjectTable objectTable,
    PbOptional<CsObjectRecord<?>> parentObject,
    HashSet<CsObjectRecordName> traversedObjects,
    CsObjectRecordVisitor objectRecordVisitor)
  {
    PbArguments.checkNotNull(objectTable, "objectTable");

    objectTable.telcapisStacks().traverse(
      this,
      parentObject,
      traversedObjects,
      objectRecordVisitor);
  }

  @Override public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }
  
  /**
   * Only the all flag affects the output; private data and configuration variant are not used.
   * Unknown options held in the config are merged back into the returned store.
   */
  @Override protected PbStore storeConfig(boolean all, boolean includePrivateData, CsConfigurationVariant configurationVariant)
  {
    return this.getConfig().store(all);
  }
  
  /**
   * Used to update or construct a {@link TelcapisStack} record.
   * Instances of {@code Builder} are created using
   * {@link #newInstance(CsObjectRecordName, TelcapisOptions)},
   * {@link #copyOf(TelcapisStack)} or
   * {@link #restore(CsObjectRecordName, boolean, boolean, boolean, PbStore)}.
   */
  public final static class Builder extends CsObjectRecord.Builder<TelcapisOptions>
  {
    /**
     * Returns an instance of {@link Builder} with the given name and options.
     */
    public static Builder newInstance(CsObjectRecordName name, TelcapisOptions config)
    {
      return new Builder(name, config);      
    }
    
    public static Builder copyOf(TelcapisStack source)
    {
      return new Builder(source);
    }

    public static Builder restore(
      CsObjectRecordName name,
      boolean enabled,
      boolean disabledHere,
      boolean fallback,
      PbStore store)
      throws PbRestorationException
    {
      return new Builder(name, enabled, disabledHere, fallback, store);
    }

    /**
     * Must match the record's SORT so a builder and the record it builds report the same sort.
     */
    @Override public final PbSort getSort()
    {
      return SORT;
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setName(CsObjectRecordName name)
    {
      // Each setter override only narrows the base builder's return type to this Builder, so
      // chained calls keep access to build() returning TelcapisStack.
      return (Builder)super.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setEnabled(boolean enabled)
    {
      return (Builder)super.setEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setDisabledHere(boolean disabledHere)
    {
      return (Builder)super.setDisabledHere(disabledHere);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setFallback(boolean fallback)
    {
      return (Builder)super.setFallback(fallback);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setVisible(boolean visible)
    {
      return (Builder)super.setVisible(visible);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setProtected(boolean protectedFlag)
    {
      return (Builder)super.setProtected(protectedFlag);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setTrMark(boolean trMark)
    {
      return (Builder)super.setTrMark(trMark);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setName(String newName)
    {
      return (Builder)super.setName(newName);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setComment(PbOptional<String> comment)
    {
      return (Builder)super.setComment(comment);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setComment(String comment)
    {
      return (Builder)super.setComment(comment);
    }

    /**
     * {@inheritDoc}
     */
    @Override public Builder setMetaData(PbStore metaData)
    {
      return (Builder)super.setMetaData(metaData);
    }

    @Override public Builder setConfig(TelcapisOptions config)
    {
      return (Builder)super.setConfig(config);
    }
    
    /**
     * Builds an instance of {@link TelcapisStack} with the options of this builder as content.
     */
    @Override public TelcapisStack build()
    {
      return new TelcapisStack(this);
    }
    
    /**
     * All three constructors are private; the static factories above are the only way in.
     */
    private Builder(CsObjectRecordName objectRecordName, TelcapisOptions config)
    {
      super(objectRecordName, config);
    }

    private Builder(TelcapisStack source)
    {
      super(source);
    }

    private Builder(
      CsObjectRecordName objectRecordName,
      boolean enabled,
      boolean disabledHere,
      boolean fallback,
      PbStore store)
      throws PbRestorationException
    {
      // The record flags and raw store go to the base builder together with SORT; the config part
      // of the store reaches restoreConfig below.
      super(
        objectRecordName,
        SORT,
        enabled,
        disabledHere,
        fallback,
        store);
    }

    /**
     * An absent store yields the shared default options. A present store is split by
     * TelcapisOptions.restore: for example, a store with keys baseCapisStackName and foo gives a
     * base stack name plus unknown options holding only foo, and storing the result puts foo back
     * beside the name.
     */
    @Override protected TelcapisOptions restoreConfig(PbOptional<PbStore> store)
    {
      PbArguments.checkNotNull(store, "store");

      return store.isPresent() == true ? TelcapisOptions.restore(store.get()) : TelcapisOptions.getDefaultInstance();
    }
  }
}
