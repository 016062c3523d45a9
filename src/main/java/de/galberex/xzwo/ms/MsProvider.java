/*
 * Defines the MS_PROVIDER record kind of the configuration object table, whose configuration is an
 * MsOptions value. Instances come from a Builder: fresh from a name and options, copied from an
 * existing provider, or restored from a store together with the enabled, disabledHere and fallback
 * flags. Each table operation (membership, adding, replacing, reference lookup and traversal) is
 * handed to the table's msProviders() collection with this record as argument. restoreConfig and
 * storeConfig convert between the configuration store and MsOptions.
 */
package de.galberex.xzwo.ms;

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
 * A ms provider object.
 *
 */
public final class MsProvider extends CsObjectRecord<MsOptions> {
  
  /**
   * The sort for this record type.
   */
  public static final PbSort SORT = PbSort.newInstance("MS_PROVIDER");

  /**
   * Creates a new object.
   * 
   * @param name
   *          The name.
   *          Must not be {@code null}.
   * @param config
   *          The configuration.
   *          Must not be {@code null}.
   */
  public static MsProvider newInstance(final CsObjectRecordName name,
      final MsOptions config) {
    // Equivalent to building a fresh Builder with nothing else changed, so the base-record fields
    // keep whatever defaults the base builder sets.
    return Builder.newInstance(name,config).build();
  }

  /**
   * Restores the object.
   * 
   * @param name
   *          The object name.
   *          Must not be {@code null}.
   * @param enabled
   *          Whether the object is enabled.
   * @param disabledHere
   *          If {@code false}, this object may not have changed on a fallback
   *          box, otherwise changes are possible.
   *          This flag is only relevant for a fallback box.
   *          May be {@code true} only if {@code fallback} is {@code true}.
   * @param fallback
   *          Whether this object is living on a fallback box.
   * @param store
   *          The object store.
   *          Must not be {@code null}.
   */
  public static MsProvider restore(final CsObjectRecordName name,
      boolean enabled,
      boolean disabledHere,
      boolean fallback,
      final PbStore store) throws PbRestorationException {
    // Forwards all arguments plus SORT to the base builder constructor, which may throw
    // PbRestorationException.
    return Builder.restore(name,enabled,disabledHere,fallback,store).build();
  }

  /**
   * Restores the object.
   * 
   * @param name
   *          The object name.
   *          Must not be {@code null}.
   * @param store
   *          The object store.
   *          Must not be {@code null}.
   */
  public static MsProvider restore(final CsObjectRecordName name,
      final PbStore store) throws PbRestorationException {
    // This overload does not know the kind in advance: the generic base restore decides which
    // record type to build, and any kind other than MsProvider is rejected with its sort in the
    // message. A store that describes another record kind therefore raises "Invalid sort: ..."
    // instead of a ClassCastException.
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof MsProvider)) {
      throw PbRestorationException
          .newInstance("Invalid sort: " + object.getSort());
    }
    return (MsProvider) object;
  }


  private MsProvider(final Builder builder) {
    super(builder);
  }

  // CsObjectRecord

  @Override
  public PbSort getSort() {
    return SORT;
  }


  @Override
  public boolean containedIn(final CsObjectTable objectTable) {
    // Membership and the other table operations below each check their table argument for null and
    // then delegate to the msProviders() collection of the given table or table builder.
    PbArguments.checkNotNull(objectTable,"objectTable");
    return objectTable.msProviders().contains(this);
  }

  @Override
  public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder,"objectTableBuilder");
    return objectTableBuilder.msProviders().contains(this);
  }


  @Override
  public void addTo(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder,"objectTableBuilder");
    objectTableBuilder.msProviders().add(this);
  }


  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(
      final CsObjectRecordName oldName,
      final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder,"objectTableBuilder");
    // oldName is not null-checked here; it is passed to the collection as is, and the collection's
    // result is returned unchanged.
    return objectTableBuilder.msProviders().replace(oldName,this);
  }


  @Override
  public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable,"objectTable");
    return objectTable.msProviders().getReferencedObjects(this);
  }


  @Override
  public void addReferencingObjects(
      final CsObjectTable objectTable,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable,"objectTable");
    // Results are written into the caller's builder rather than returned, unlike
    // getReferencingObjects below, which returns a table.
    objectTable.msProviders().addReferencingObjects(this,builder);
  }


  @Override
  public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable,"objectTable");
    return objectTable.msProviders().getReferencingObjects(this);
  }


  @Override
  public void traverse(
      final CsObjectTable objectTable,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable,"objectTable");
    // The caller's parent and visitedObjects set are passed on as given; this method keeps no
    // traversal state of its own.
    objectTable.msProviders().traverse(this,parent,visitedObjects,visitor);
  }

  // Object<Config>

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  // PbRecord

  @Override
  protected PbStore storeConfig(final boolean includeDefaults,
      final boolean includePrivateData, final CsConfigurationVariant variant) {
    // The three arguments do not affect the output: the options are always stored in full,
    // including their unknown entries.
    return getConfig().store();
  }

  /**
   * Builder for <CODE>MsProvider</CODE> objects.
   *
   */
  public static final class Builder extends CsObjectRecord.Builder<MsOptions> {

    public static Builder newInstance(final CsObjectRecordName name,
        final MsOptions config) {
      return new Builder(name,config);
    }

    public static Builder copyOf(final MsProvider source) {
      return new Builder(source);
    }

    public static Builder restore(final CsObjectRecordName name,
      boolean enabled,
      boolean disabledHere,
      boolean fallback,
      final PbStore store) throws PbRestorationException {
        return new Builder(name,enabled,disabledHere,fallback,store);
      }

    private Builder(final CsObjectRecordName name, final MsOptions config) {
      super(name,config);
    }

    private Builder(final MsProvider source) {
      super(source);
    }

    private Builder(final CsObjectRecordName name,
      boolean enabled,
      boolean disabledHere,
      boolean fallback,
      final PbStore store) throws PbRestorationException {
        super(name,SORT,enabled,disabledHere,fallback,store);
      }

    // Builder

    @Override
    public final PbSort getSort() {
      // Reports the same SORT as the built record, so a builder and its result agree on the kind.
      return SORT;
    }

    @Override
    public MsProvider.Builder setName(final CsObjectRecordName name) {
      // Each setter override calls the base setter and narrows the return type to
      // MsProvider.Builder so calls can be chained; the cast succeeds only if the base setter
      // returns this same builder.
      return (MsProvider.Builder) super.setName(name);
    }

    @Override
    public MsProvider.Builder setEnabled(final boolean enabled) {
      return (MsProvider.Builder) super.setEnabled(enabled);
    }

    @Override
    public MsProvider.Builder setDisabledHere(final boolean disabledHere) {
      return (MsProvider.Builder) super.setDisabledHere(disabledHere);
    }

    @Override
    public MsProvider.Builder setFallback(final boolean fallback) {
      return (MsProvider.Builder) super.setFallback(fallback);
    }

    @Override
    public MsProvider.Builder setVisible(final boolean visible) {
      return (MsProvider.Builder) super.setVisible(visible);
    }

    @Override
    public MsProvider.Builder setName(final String name) {
      return (MsProvider.Builder) super.setName(name);
    }

    @Override
    public MsProvider.Builder setProtected(final boolean value) {
      return (MsProvider.Builder) super.setProtected(value);
    }

    @Override
    public MsProvider.Builder setTrMark(final boolean trMark) {
      return (MsProvider.Builder) super.setTrMark(trMark);
    }

    @Override
    public MsProvider.Builder setComment(final PbOptional<String> comment) {
      return (MsProvider.Builder) super.setComment(comment);
    }

    @Override
    public MsProvider.Builder setComment(final String comment) {
      return (MsProvider.Builder) super.setComment(comment);
    }

    @Override
    public MsProvider.Builder setMetaData(final PbStore metaData) {
      return (MsProvider.Builder) super.setMetaData(metaData);
    }

    @Override
    public MsProvider.Builder setConfig(final MsOptions config) {
      return (MsProvider.Builder) super.setConfig(config);
    }

    @Override
    public MsProvider build() {
      // Each call creates a new MsProvider from the builder's current state, so the builder can be
      // changed and built again.
      return new MsProvider(this);
    }

    @Override
    protected MsOptions restoreConfig(final PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store,"store");
      // An absent configuration store yields the default options, with no backend provider name
      // and no unknown entries; a present one goes through MsOptions.restore, so its unknown keys
      // are kept.
      return store.isPresent()
          ? MsOptions.restore(store.get())
          : MsOptions.getDefaultInstance();
    }
  }
}
