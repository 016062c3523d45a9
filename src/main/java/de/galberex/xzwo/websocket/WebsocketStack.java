/*
 * Defines the websocket stack record kind for the object table: a CsObjectRecord whose
 * configuration is a WebsocketOptions and whose sort is the constant SORT. Each table operation
 * (membership, add, replace, reference queries and traversal) is passed on to the
 * websocketStacks() collection of the supplied table or table builder, with this record as
 * argument. The private constructor takes only a Builder, which starts from a name and options,
 * from a copy of an existing stack, or from a restored PbStore. When restoring, restoreConfig
 * turns the stored config into options or falls back to the default options.
 */
package de.galberex.xzwo.websocket;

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
 * Represents a websocket stack.
 */
public final class WebsocketStack
    extends CsObjectRecord<WebsocketOptions> {

  /**
   * Sort identifier for this record kind; both the record and its Builder return it, and the
   * restoring Builder constructor hands it to the superclass.
   */
  public static final PbSort SORT = PbSort.newInstance("WEBSOCKET_STACK");

  /**
   * Constructs a new instance with the supplied {@code name} and
   * {@code config}.
   */
  public static WebsocketStack newInstance(
      final CsObjectRecordName name,
      final WebsocketOptions config) {
    return Builder.newInstance(name, config).build();
  }

  /**
   * Restores an instance of {@code WebsocketStack} from
   * the supplied {@code store}.
   */
  public static WebsocketStack restore(
      final CsObjectRecordName name,
      final boolean enabled,
      final boolean disabledHere,
      final boolean fallback,
      final PbStore store)
          throws PbRestorationException {
    // Takes the record flags as separate arguments and passes them, with the store, to the
    // restoring builder; any PbRestorationException propagates.
    return Builder.restore(
        name,
        enabled,
        disabledHere,
        fallback,
        store).build();
  }
  
  /**
   * Restores an instance of {@code WebsocketStack} from
   * the supplied {@code store}.
   */
  public static WebsocketStack restore(
      final CsObjectRecordName name,
      final PbStore store)
          throws PbRestorationException {
    // Restores through the generic CsObjectRecord path, which can yield any record kind. Anything
    // that is not a WebsocketStack raises a PbRestorationException carrying the sort that was
    // found.
    final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
    if (!(object instanceof WebsocketStack)) {
      throw PbRestorationException.newInstance(
          "Invalid sort: " + object.getSort());
    }
    return (WebsocketStack) object;
  }

  private WebsocketStack(final Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is decided by the table's websocket stack collection, not by this record.
    return objectTable.websocketStacks().contains(this);
  }

  @Override
  public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.websocketStacks().contains(this);
  }

  @Override
  public void addTo(final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Adds to the builder's websocket stack collection; what happens on a duplicate name is up to
    // that collection.
    objectTableBuilder.websocketStacks().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(
      final CsObjectRecordName oldName,
      final CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    // Passes oldName and this record to the builder's stack collection and returns the optional
    // record it reports.
    return objectTableBuilder.websocketStacks().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // All reference queries go to the websocket stack collection; only objectTable is null-checked
    // before delegating.
    return objectTable.websocketStacks().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(
      final CsObjectTable objectTable,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Writes results into the supplied builder instead of returning a new table.
    objectTable.websocketStacks().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.websocketStacks().getReferencingObjects(this);
  }

  @Override
  public void traverse(
      final CsObjectTable objectTable,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // visitedObjects is shared across the whole walk, so the collection can tell which records
    // were already seen when references loop back.
    objectTable.websocketStacks().traverse(
        this,
        parent,
        visitedObjects,
        visitor);
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(
      final boolean includeDefaults,
      final boolean includePrivateData,
      final CsConfigurationVariant variant) {
    // Serializes the configuration by passing both flags straight to WebsocketOptions.store.
    return getConfig().store(includeDefaults, includePrivateData);
  }

  public static final class Builder
      extends CsObjectRecord.Builder<WebsocketOptions> {

    /**
     * Returns a new builder instance with the supplied
     * {@code name} and {@code config}.
     */
    public static Builder newInstance(
        final CsObjectRecordName name,
        final WebsocketOptions config) {
      return new Builder(name, config);
    }

    /**
     * Returns a new builder instance with all values copied from
     * {@code source}.
     */
    public static Builder copyOf(final WebsocketStack source) {
      return new Builder(source);
    }
    
    /**
     * Builder-level restore, used by the record's restore with flags; it only forwards to the
     * private restoring constructor.
     */
    public static Builder restore(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store)
            throws PbRestorationException {
      return new Builder(
          name,
          enabled,
          disabledHere,
          fallback,
          store);
    }

    private Builder(
        final CsObjectRecordName name,
        final WebsocketOptions config) {
      super(name, config);
    }

    private Builder(final WebsocketStack source) {
      super(source);
    }

    private Builder(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store)
            throws PbRestorationException {
      // Passes SORT with the flags and store to the superclass restoring constructor, which may
      // throw PbRestorationException.
      super(
          name,
          SORT,
          enabled,
          disabledHere,
          fallback,
          store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    @Override
    public Builder setName(final CsObjectRecordName name) {
      // Each override only narrows the return type to this Builder, so chained calls keep access
      // to the websocket-specific build().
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
    public Builder setConfig(final WebsocketOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public WebsocketStack build() {
      // Each call creates a new record from the builder's current state.
      return new WebsocketStack(this);
    }

    @Override
    protected WebsocketOptions restoreConfig(final PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");
      // An absent config store yields the default options rather than an error, so a stack stored
      // without configuration restores with default options.
      return store.isPresent()
          ? WebsocketOptions.restore(store.get())
          : WebsocketOptions.getDefaultInstance();
    }
  }
}
