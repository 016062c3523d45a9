/*
 * Models one configuration record of sort INWS_STACK and converts it both ways to and from an
 * InwsStack. Instances are made only through the nested Builder. The static factories reach it for
 * a fresh name, for a restore from a PbStore, or for a conversion from an InwsStack. That last
 * path and toXzwoObjectBuilder share the single converter, which supplies the base converter with
 * builders and meta data defaults. Table operations (membership, insertion, replacement, reference
 * lookups and traversal) delegate to the websocketControllers() collection of the given
 * ConfigStatusObjectTable or its builder, so this class keeps no per-table state.
 */
package de.galberex.anfe.config.websocket_controller;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.inws.InwsOptions;
import de.galberex.xzwo.inws.InwsStack;

import java.util.HashSet;

public final class WebsocketController
    extends WebrtcServerBackend<WebsocketControllerOptions, WebsocketControllerAnynodefeMetaData> {

  /**
   * Identifies this record kind; getSort returns it, and the restore path hands it on as the sort
   * the stored data is expected to carry.
   */
  public static final PbSort SORT = PbSort.newInstance("INWS_STACK");

  /**
   * One converter is shared by every instance and every builder; XzwoConverter declares no fields
   * of its own, so sharing it needs no per-call setup.
   */
  private static final WebsocketController.XzwoConverter XZWO_CONVERTER_INSTANCE =
      new WebsocketController.XzwoConverter();

  public static WebsocketController newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * Rebuilds a record under the given name from its stored form; failures in the builder's restore
   * constructor propagate as PbRestorationException.
   */
  public static WebsocketController restore(CsObjectRecordName name, PbStore store)
      throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  /**
   * Reverse of toXzwoObject: the shared converter reads the stack and fills a builder created by
   * newBuilderInstance, with config passed through to it.
   */
  public static WebsocketController fromXzwoObject(InwsStack object, WebsocketControllerOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  private WebsocketController(WebsocketController.Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    // Only the table argument is checked here; the membership lookup itself is left to the table's
    // websocket controller collection.
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.websocketControllers().contains(this);
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.websocketControllers().contains(this);
  }

  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    objectTableBuilder.websocketControllers().add(this);
  }

  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
      CsObjectRecordName oldName,
      ConfigStatusObjectTable.Builder objectTableBuilder,
      boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // Returns whatever the collection reports for replacing the entry named oldName with this
    // record; replaceReferences is passed straight through.
    return objectTableBuilder.websocketControllers().replace(oldName, this, replaceReferences);
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.websocketControllers().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(
      ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Unlike getReferencingObjects below, this adds the referencing objects into the caller's
    // builder instead of returning a new table.
    objectTable.websocketControllers().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.websocketControllers().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");

    visitor.visit(this);
  }

  @Override
  public void traverse(
      ConfigStatusObjectTable objectTable,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // parent and visitedObjects are handed on unchanged, so one traversal keeps a single set of
    // visited names across all the records it reaches.
    objectTable.websocketControllers().traverse(this, parent, visitedObjects, visitor);
  }

  public final InwsStack toXzwoObject(
      InwsOptions config, AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }

  /**
   * Returns the unfinished InwsStack builder so callers can still adjust it; toXzwoObject uses
   * this and only adds the build step.
   */
  public final InwsStack.Builder toXzwoObjectBuilder(
      InwsOptions config, AnynodeCsConfigurationGenerationOptions options) {
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  @Override
  public WebsocketController.Builder newBuilder() {
    // Starts a builder seeded from this record through the copy constructor; it is the route for
    // producing a modified record.
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    // Serializes only the config part; the two flags become the PbStoreOptions that decide whether
    // default values and private data are written.
    return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }

  /**
   * Each setter override below exists only to narrow the return type to this Builder, so chained
   * calls end in a build() that yields WebsocketController; the casts assume the superclass
   * setters return this same builder.
   */
  public static final class Builder
      extends WebrtcServerBackend.Builder<WebsocketControllerOptions, WebsocketControllerAnynodefeMetaData> {

    public static WebsocketController.Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static WebsocketController.Builder copyOf(WebsocketController source) {
      return new Builder(source);
    }

    public static WebsocketController.Builder restore(CsObjectRecordName name, PbStore store)
        throws PbRestorationException {
      return new Builder(name, store);
    }

    public static WebsocketController.Builder fromXzwoObject(
        InwsStack object, WebsocketControllerOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(WebsocketController source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      // Passes SORT as the sort expected for the stored data, alongside the name and the store.
      super(name, WebsocketController.SORT, store);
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
    public Builder setComment(String comment) {
      return (Builder) super.setComment(comment);
    }

    @Override
    public Builder setMetaData(PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }

    @Override
    public Builder setConfig(WebsocketControllerOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(
        WebsocketControllerAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      // Overridden to change nothing; it only returns this builder so chaining still works.
      return this;
    }

    @Override
    public WebsocketController build() {
      return new WebsocketController(this);
    }

    /**
     * Hooks the base builder calls: the default config for a fresh record, restoreConfig for a
     * stored one; the meta data pair below follows the same pattern.
     */
    @Override
    protected WebsocketControllerOptions getConfigDefault() {
      return WebsocketControllerOptions.getDefaultInstance();
    }

    @Override
    protected WebsocketControllerOptions restoreConfig(PbStore store) {
      return WebsocketControllerOptions.restore(store);
    }

    @Override
    protected WebsocketControllerAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return WebsocketControllerAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected WebsocketControllerAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return WebsocketControllerAnynodefeMetaData.restore(store);
    }
  }

  /**
   * Supplies the type-specific steps of the base converter: which builder to create on each side,
   * and where default or restored meta data come from, the same sources the Builder uses.
   */
  private static final class XzwoConverter
      extends ConfigStatusObjectRecord.XzwoConverter<
            WebsocketController.Builder,
            WebsocketControllerOptions,
            WebsocketControllerAnynodefeMetaData,
            InwsStack.Builder,
            InwsOptions> {

    @Override
    protected WebsocketControllerAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return WebsocketControllerAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected WebsocketControllerAnynodefeMetaData restoreAnynodefeMetaData(
        PbStore anynodefeMetaDataStore) {
      return WebsocketControllerAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    @Override
    protected WebsocketController.Builder newBuilderInstance(CsObjectRecordName name) {
      return WebsocketController.Builder.newInstance(name);
    }

    @Override
    protected InwsStack.Builder newXzwoBuilderInstance(
        CsObjectRecordName name, InwsOptions config) {
      return InwsStack.Builder.newInstance(name, config);
    }
  }
}
