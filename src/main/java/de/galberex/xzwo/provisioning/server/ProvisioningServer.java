/*
 * Defines an immutable record of sort PROVISIONING_SERVER that carries ProvisioningServerOptions,
 * created only through its nested Builder. The Builder can start from a name and options, copy an
 * existing server, or restore one from a store. Table operations delegate to the
 * provisioning-server collection of a CsObjectTable or its builder, after rejecting a null table
 * or builder. These operations are membership checks, adding, replacing, reference lookups and
 * traversal. Storing writes only the options, and restoring reads them back, using default options
 * when no config store is present.
 */
package de.galberex.xzwo.provisioning.server;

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
 * An immutable provisioning server object.
 */
public final class ProvisioningServer extends CsObjectRecord<ProvisioningServerOptions> {
  /**
   * Single sort tag returned by both the record and its builder, and passed to the superclass when
   * a builder is restored from a store.
   */
  public static final PbSort SORT = PbSort.newInstance("PROVISIONING_SERVER");

  /** @return new ProvisioningServer */
  public static ProvisioningServer newInstance(CsObjectRecordName name, ProvisioningServerOptions config) {
    // Builds in one step with default flags; use Builder.newInstance directly when flags or a
    // comment must be set before building.
    return Builder.newInstance(name, config).build();
  }

  public static ProvisioningServer restore(CsObjectRecordName name, boolean isEnabled, boolean isDisabledHere,
      boolean isFallback, PbStore store) throws PbRestorationException {
    // The flags come in as arguments, while the remaining content, including the options, is read
    // from the store by the superclass.
    return Builder.restore(name, isEnabled, isDisabledHere, isFallback, store).build();
  }

  public static ProvisioningServer restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    // The generic restore can produce a record of any sort, so the check below turns a store of
    // another sort into a PbRestorationException instead of a ClassCastException at the cast.
    CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

    if (!(object instanceof ProvisioningServer)) {
      throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }
    return (ProvisioningServer) object;
  }

  /**
   * Private so that instances come only from Builder.build, which keeps every instance immutable.
   */
  private ProvisioningServer(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Membership is decided by the table's provisioning-server collection, not by comparing fields
    // here.
    return objectTable.provisioningServers().contains(this);
  }

  @Override
  public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.provisioningServers().contains(this);
  }

  @Override
  public void addTo(CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.provisioningServers().add(this);
  }

  @Override
  public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
      CsObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Puts this record in place of the entry under oldName; the optional result is passed straight
    // back from the collection's replace, and oldName is not checked for null here.
    return objectTableBuilder.provisioningServers().replace(oldName, this);
  }

  @Override
  public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.provisioningServers().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Results are written into the given builder rather than returned, so several records can
    // collect into one builder.
    objectTable.provisioningServers().addReferencingObjects(this, builder);
  }

  @Override
  public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.provisioningServers().getReferencingObjects(this);
  }

  @Override
  public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // visitedObjects belongs to the caller and is handed through unchanged, so one set can span a
    // whole traversal.
    objectTable.provisioningServers().traverse(this, parent, visitedObjects, visitor);
  }

  @Override
  public Builder newBuilder() {
    // Edits go through a copy, leaving this record unchanged.
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
    // Only includeDefaults reaches the options; includePrivateData and variant have no effect on
    // what is stored for this sort.
    return getConfig().store(includeDefaults);
  }

  /**
   * A builder of provisioning server objects.
   */
  public static final class Builder extends CsObjectRecord.Builder<ProvisioningServerOptions> {
    public static Builder newInstance(CsObjectRecordName name, ProvisioningServerOptions config) {
      return new Builder(name, config);
    }

    /**
     * Returns a new builder with the same content as the given source object.
     */
    public static Builder copyOf(ProvisioningServer source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, boolean isEnabled, boolean isDisabledHere,
        boolean isFallback, PbStore store) throws PbRestorationException {
      return new Builder(name, isEnabled, isDisabledHere, isFallback, store);
    }

    private Builder(CsObjectRecordName name, ProvisioningServerOptions config) {
      super(name, config);
    }

    private Builder(ProvisioningServer source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, boolean isEnabled, boolean isDisabledHere, boolean isFallback,
        PbStore store) throws PbRestorationException {
      // Passing SORT lets the superclass restore the common record fields for this sort.
      super(name, SORT, isEnabled, isDisabledHere, isFallback, store);
    }

    @Override
    public final PbSort getSort() {
      return SORT;
    }

    @Override
    public Builder setName(CsObjectRecordName name) {
      // Each setter casts the superclass result so that chained calls keep the Builder type and
      // can end in build().
      return (Builder) super.setName(name);
    }

    @Override
    public Builder setEnabled(boolean isEnabled) {
      return (Builder) super.setEnabled(isEnabled);
    }

    @Override
    public Builder setDisabledHere(boolean isDisabledHere) {
      return (Builder) super.setDisabledHere(isDisabledHere);
    }

    @Override
    public Builder setFallback(boolean isFallback) {
      return (Builder) super.setFallback(isFallback);
    }

    @Override
    public Builder setVisible(boolean isVisible) {
      return (Builder) super.setVisible(isVisible);
    }

    @Override
    public Builder setProtected(boolean isProtected) {
      return (Builder) super.setProtected(isProtected);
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
    public Builder setConfig(ProvisioningServerOptions config) {
      return (Builder) super.setConfig(config);
    }

    /**
     * Returns a new provisioning server with this builder's contents.
     */
    @Override
    public ProvisioningServer build() {
      // Each call creates a new record from the builder's current state, so the builder can be
      // changed and built again.
      return new ProvisioningServer(this);
    }

    /**
     * Returns the restored configuration or, if the given store is empty, default provisioning server options.
     */
    @Override
    protected ProvisioningServerOptions restoreConfig(PbOptional<PbStore> store) {
      PbArguments.checkNotNull(store, "store");

      // For example, an absent store gives getDefaultInstance(), and a present store is read by
      // ProvisioningServerOptions.restore.
      return store.isPresent() ? ProvisioningServerOptions.restore(store.get()) :
          ProvisioningServerOptions.getDefaultInstance();
    }
  }
}
