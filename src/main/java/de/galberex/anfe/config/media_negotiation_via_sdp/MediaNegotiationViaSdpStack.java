package de.galberex.anfe.config.media_negotiation_via_sdp;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * The media negotiation via SDP ("MNS") stack CS object record.
 */
public final class MediaNegotiationViaSdpStack // NOPMD: to much public methods
    extends
    ConfigStatusObjectRecord<MediaNegotiationViaSdpOptions, MediaNegotiationViaSdpStackAnynodefeMetaData> {
  /** The sort of PB database table records of this object type. */
  public static final PbSort SORT = PbSort.newInstance("MNS_STACK");

  /** The XZWO CS object record converter instance. */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();



  /**
   * Creates a new MNS stack CS object record with a new configuration.
   * 
   * @param name the CS object record name, not {@code null}
   * @return the created CS object record, not {@code null}
   */
  public static MediaNegotiationViaSdpStack newInstance(final CsObjectRecordName name) {
    // A builder started from a name alone carries the default configuration and default anynodefe
    // meta data, since no setter runs before build.
    return Builder.newInstance(name).build();
  }



  /**
   * Restores a MNS stack CS object record with its name by reading its configuration from a store.
   * 
   * @param name the CS object record name, not {@code null}
   * @param store the store, not {@code null}
   * @return the restored CS object record, not {@code null}
   * @throws PbRestorationException if the restoration from the store fails
   */
  public static MediaNegotiationViaSdpStack restore(final CsObjectRecordName name, final PbStore store)
      throws PbRestorationException {
    // Restoration failures surface here as PbRestorationException; no partially restored record is
    // returned.
    return Builder.restore(name, store).build();
  }



  /**
   * Creates a new MNS stack CS object record from a XZWO MNS CS object.
   * 
   * @param object the XZWO MNS CS object, not {@code null}
   * @param config the MNS configuration options, not {@code null}
   * @return the converted MNS stack CS object record
   */
  public static MediaNegotiationViaSdpStack fromXzwoObject(final MnsStack object,
      final MediaNegotiationViaSdpOptions config) {
    // The builder returned by the converter is built at once, so any later setter calls on a
    // builder have no effect on this record.
    return Builder.fromXzwoObject(object, config).build();
  }



  /**
   * Creates a new MNS stack CS object record from a builder.
   * 
   * @param builder the builder of the CS object record to be created, not {@code null}
   */
  private MediaNegotiationViaSdpStack(final Builder builder) {
    // All state is taken from the builder by the base class; the builder can be reused afterwards
    // without changing this record.
    super(builder);
  }



  /**
   * Returns the sort of PB database table records of this MNS stack CS object record.
   * 
   * @return the sort of PB database table records of this object type, not {@code null}
   */
  @Override
  public PbSort getSort() {
    // Every instance shares the same sort, so stored records of this type are grouped under one
    // sort value regardless of their name.
    return SORT;
  }



  /**
   * Checks if this MNS stack CS object record is contained in a CS object table.
   * 
   * @param objectTable the CS object table, not {@code null}
   * @return {@code true} if this CS object record is contained in {@code objectTable},
   *         {@code false} otherwise
   */
  @Override
  public boolean containedIn(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Membership is checked only in the MNS stack collection of the table, not across other object
    // types.
    return objectTable.mediaNegotiationViaSdpStacks().contains(this);
  }



  /**
   * Checks if this MNS stack CS object record is contained in a CS object table builder.
   * 
   * @param objectTableBuilder the CS object table builder, not {@code null}
   * @return {@code true} if this CS object record is contained in {@code objectTableBuilder},
   *         {@code false} otherwise
   */
  @Override
  public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    return objectTableBuilder.mediaNegotiationViaSdpStacks().contains(this);
  }



  /**
   * Adds this MNS stack CS object record to a CS object table builder.
   * 
   * @param objectTableBuilder the CS object table builder to add this CS object record to, not
   *        {@code null}
   */
  @Override
  public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // The record is added to the MNS stack collection of the builder; how duplicates with the same
    // name are handled is up to that collection.
    objectTableBuilder.mediaNegotiationViaSdpStacks().add(this);
  }



  /**
   * Replaces an existing MNS stack CS object record with a given name in a CS object table
   * builder by this MNS stack CS object record. If {@code replaceReferences} is {@code true},
   * references to the existing CS object record are replaced by this CS object, too.
   *
   * @param oldName the name of the existing CS object record to be replaced
   * @param objectTableBuilder the CS object table builder, not {@code null}
   * @param replaceReferences specifies if references to the existing CS object should be
   *        replaced by this CS object
   * @return the existing CS object records, not {@code null}
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>>
      replaceIn(final CsObjectRecordName oldName,
          final ConfigStatusObjectTable.Builder objectTableBuilder,
          final boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

    // The returned optional holds the replaced record, or is empty when no record with oldName
    // existed in the builder.
    return objectTableBuilder.mediaNegotiationViaSdpStacks().replace(oldName, this,
        replaceReferences);
  }



  /**
   * Returns all CS objects referenced by this MNS stack CS object record.
   * 
   * @param objectTable the CS object table, not {@code null}
   * @return all CS objects referenced by this CS object record, not {@code null}
   */
  @Override
  public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    return objectTable.mediaNegotiationViaSdpStacks().getReferencedObjects(this);
  }



  /**
   * Adds all CS object records referencing this MNS stack CS object record to a CS object table
   * builder.
   *
   * @param objectTable the CS object table to copy CS objects from, not {@code null}
   * @param builder the table builder to add the referencing CS object records to
   */
  @Override
  public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
      final ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Only objectTable is checked here; a null builder is passed on unchecked to the collection.
    objectTable.mediaNegotiationViaSdpStacks().addReferencingObjects(this, builder);
  }



  /**
   * Returns all CS object records referencing this MNS stack CS object record.
   *
   * @param objectTable the CS object table, not {@code null}
   * @return all CS object records referencing this CS object record, not {@code null}
   */
  @Override
  public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // Lookup of referencing records is delegated to the MNS stack collection, which knows which
    // other object types may point at this stack.
    return objectTable.mediaNegotiationViaSdpStacks().getReferencingObject(this);
  }



  /**
   * Has the given CS object record visitor visit this MNS stack CS object record.
   * 
   * @param visitor the CS object record visitor, not {@code null}
   */
  @Override
  public void visit(final ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");

    visitor.visit(this);
  }



  /**
   * Traverses this MNS stack CS object record within the given CS object table with the given
   * traverse visitor.
   * 
   * @param objectTable the CS object table, not {@code null}
   * @param parent the parent CS object record, or empty if this CS object record has no parent
   * @param visitedObjects the names of all previously visited CS object records
   * @param visitor the CS object record visitor
   */
  @Override
  public void traverse(final ConfigStatusObjectTable objectTable,
      final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");

    // visitedObjects is handed on so a traversal that reaches this stack again through another
    // path can stop instead of looping.
    objectTable.mediaNegotiationViaSdpStacks().traverse(this, parent, visitedObjects, visitor);
  }



  /**
   * Creates a new XZWO MNS CS object according to this MNS stack CS object record.
   *
   * @param config the XZWO MNS options
   * @param options the CS configuration generation options
   * @return the XZWO MNS CS object, not {@code null}
   */
  public final MnsStack toXzwoObject(final MnsOptions config,
      final AnynodeCsConfigurationGenerationOptions options) {
    return toXzwoObjectBuilder(config, options).build();
  }



  /**
   * Creates a new XZWO MNS CS object builder according to this MNS stack CS object record.
   *
   * @param config the XZWO MNS options
   * @param options the CS configuration generation options
   * @return the XZWO MNS CS object builder, not {@code null}
   */
  public final MnsStack.Builder toXzwoObjectBuilder(final MnsOptions config,
      final AnynodeCsConfigurationGenerationOptions options) {
    // A single shared converter serves all records; it holds no per-record state, so concurrent
    // use relies on that staying true.
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }



  /**
   * Creates a copy of this CS object as builder.
   * 
   * @return the builder initialized with a copy of this CS object, not {@code null}
   */
  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }



  /**
   * Stores the configuration of this MNS stack CS object record in a new store.
   * 
   * @param includeDefaults specifies if default values should be written to the store
   * @param includePrivateData specifies if private data should be written to the store
   * @return the store with the configuration, not {@code null}
   */
  @Override
  protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
    // Both flags go into the store options, so a store without defaults or private data cannot be
    // restored to the same configuration with certainty.
    return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }



  // CHECKSTYLE:OFF
  /**
   * The builder of MNS stack CS object records.
   */
  public static final class Builder
      extends
      ConfigStatusObjectRecord.Builder<MediaNegotiationViaSdpOptions, MediaNegotiationViaSdpStackAnynodefeMetaData> {
    // CHECKSTYLE:ON

    /**
     * Creates a new builder for a new MNS stack CS object record.
     * 
     * @param name the CS object name of the MNS stack CS object record to be built by this
     *        builder, not {@code null}
     * @return the new builder, not {@code null}
     */
    public static Builder newInstance(final CsObjectRecordName name) {
      return new Builder(name);
    }



    /**
     * Creates a new builder that is initialized with a copy of a MNS stack CS object.
     * 
     * @param source the MNS stack CS object to copy, not {@code null}
     * @return the new builder, not {@code null}
     */
    public static Builder copyOf(final MediaNegotiationViaSdpStack source) {
      return new Builder(source);
    }



    /**
     * Creates a new builder that is initialized with the config store of an already existing
     * MNS stack CS object.
     * 
     * @param name the CS object name of the MNS stack CS object record to be built by this
     *        builder, not {@code null}
     * @param store the config store, not {@code null}
     * @return the new builder, not {@code null}
     * @throws PbRestorationException for config store restoration failures
     */
    public static Builder restore(final CsObjectRecordName name, final PbStore store)
        throws PbRestorationException {
      return new Builder(name, store);
    }



    /**
     * Creates a CS object record builder from a XZWO MNS CS object.
     *
     * @param object the XZWO MNS CS object, not {@code null}
     * @param config the MNS configuration options, not {@code null}
     * @return the CS object builder, not {@code null}
     */
    public static Builder
        fromXzwoObject(final MnsStack object, final MediaNegotiationViaSdpOptions config) {
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }



    /**
     * Creates a new builder for a new MNS stack CS object record.
     * 
     * @param name the CS object name of the MNS stack CS object record to be built by this
     *        builder, not {@code null}
     */
    private Builder(final CsObjectRecordName name) {
      super(name);
    }



    /**
     * Creates a new builder that is initialized with a copy of a MNS stack CS object.
     * 
     * @param source the MNS stack CS object to copy, not {@code null}
     */
    private Builder(final MediaNegotiationViaSdpStack source) {
      super(source);
    }



    /**
     * Creates a new builder that is initialized with the config store of an already existing
     * MNS stack CS object.
     * 
     * @param name the CS object name of the MNS stack CS object record to be built by this
     *        builder, not {@code null}
     * @param store the config store, not {@code null}
     * @throws PbRestorationException for config store restoration failures
     */
    private Builder(final CsObjectRecordName name, final PbStore store)
        throws PbRestorationException {
      super(name, SORT, store);
    }



    /**
     * Sets the MNS stack CS object record CS object name.
     * 
     * @param name the CS object name, not {@code null}
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setName(CsObjectRecordName)
     */
    @Override
    public Builder setName(final CsObjectRecordName name) {
      // The casts in these setters keep the fluent chain typed as this Builder; they hold because
      // the base setters return the same builder instance.
      return (Builder) super.setName(name);
    }



    /**
     * Enables or disables the MNS stack CS object record.
     * 
     * @param enabled specifies if the MNS stack CS object record gets enabled or disabled
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setEnabled(boolean)
     */
    @Override
    public Builder setEnabled(final boolean enabled) {
      return (Builder) super.setEnabled(enabled);
    }



    /**
     * Sets if the MNS stack CS object record is disabled here.
     * 
     * @param disabledHere specifies if the MNS stack CS object record is only disabled
     *        locally
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setDisabledHere(boolean)
     */
    @Override
    public Builder setDisabledHere(final boolean disabledHere) {
      return (Builder) super.setDisabledHere(disabledHere);
    }



    /**
     * Sets if the MNS stack CS object record is a fallback CS object record.
     * 
     * @param fallback specifies if the MNS stack CS object record is a fallback CS object
     *        record
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setFallback(boolean)
     */
    @Override
    public Builder setFallback(final boolean fallback) {
      return (Builder) super.setFallback(fallback);
    }



    /**
     * Sets if the MNS stack CS object record is to be displayed in the web interface.
     * 
     * @param visible specifies if the MNS stack CS object record should be displayed in the
     *        web interface
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setVisible(boolean)
     */
    @Override
    public Builder setVisible(final boolean visible) {
      return (Builder) super.setVisible(visible);
    }



    /**
     * Sets if the MNS stack CS object record is protected against changes.
     * 
     * @param value specifies if the MNS stack CS object record should be protected against
     *        changes
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setProtected(boolean)
     */
    @Override
    public Builder setProtected(final boolean value) {
      return (Builder) super.setProtected(value);
    }



    /**
     * Sets or clears the TR mark of the MNS stack CS object record.
     * 
     * @param trMark specifies if the MNS stack CS object record should be TR marked
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setTrMark(boolean)
     */
    @Override
    public Builder setTrMark(final boolean trMark) {
      return (Builder) super.setTrMark(trMark);
    }



    /**
     * Sets the MNS stack CS object record short description name.
     *
     * @param name the MNS stack CS object record short description name, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setName(final String name) {
      return (Builder) super.setName(name);
    }



    /**
     * Sets a free comment to this MNS stack CS object record.
     *
     * @param comment the free comment to be set to this MNS stack CS object record, not
     *        {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setComment(final String comment) {
      return (Builder) super.setComment(comment);
    }



    /**
     * Sets the MNS stack meta data.
     * 
     * @param metaData the meta data, not {@code null}
     * @return the updated instance of this builder
     * @see ConfigStatusObjectRecord.Builder#setMetaData(de.galberex.base.Store)
     */
    @Override
    public Builder setMetaData(final PbStore metaData) {
      return (Builder) super.setMetaData(metaData);
    }



    /**
     * Sets the MNS stack configuration.
     * 
     * @param config the configuration, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setConfig(final MediaNegotiationViaSdpOptions config) {
      return (Builder) super.setConfig(config);
    }



    /**
     * Sets the MNS stack replication options.
     *
     * @param replication the replication options, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder setReplication(final ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }



    /**
     * Sets the MNS stack anynodefe meta data.
     *
     * @param anynodefeMetaData the anynodefe meta data, not {@code null}
     * @return the updated instance of this builder
     */
    @Override
    public Builder
        setAnynodefeMetaData(final MediaNegotiationViaSdpStackAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }



    /**
     * Removes the name of the XZWO ICE stack to be generated from the ICE options of the
     * network options, if present.
     *
     * @return the updated instance of this builder
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      // Only the ICE stack name is cleared; everything else in the configuration stays as it is,
      // so the XZWO ICE stack can be generated afresh under a new name.
      MediaNegotiationViaSdpOptions config = getConfig();

      // When no ICE options are present there is nothing to clear and the configuration is left
      // untouched.
      if (config.getNetworkOptions().getIceOptions().isPresent()) {
        MediaNegotiationNetworkOptions networkOptions = config.getNetworkOptions();
        IceOptions iceOptions = networkOptions.getIceOptions().get();
        if (iceOptions.getXzwoIceStackName().isPresent()) {
          // Each options object is rebuilt from the inside out, because the options are changed
          // through their builders rather than in place.
          iceOptions = iceOptions.newBuilder()
              .setXzwoIceStackName(PbOptional.empty()).build();
          networkOptions = networkOptions.newBuilder().setIceOptions(iceOptions).build();
          config = config.newBuilder().setNetworkOptions(networkOptions).build();
          // setConfig runs only when a name was actually removed, so a call on a builder without
          // an ICE stack name is a no-op.
          setConfig(config);
        }
      }

      return this;
    }



    /**
     * Creates a new MNS stack CS object record according to this builders configuration.
     * 
     * @return the new MNS stack CS object, not {@code null}
     */
    @Override
    public MediaNegotiationViaSdpStack build() {
      // Building does not reset the builder, so several records can be built from the same builder
      // state.
      return new MediaNegotiationViaSdpStack(this);
    }



    /**
     * Returns the default configuration for MNS stack CS object records.
     * 
     * @return the default configuration, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpOptions getConfigDefault() {
      return MediaNegotiationViaSdpOptions.getDefaultInstance();
    }



    /**
     * Restores a MNS stack configuration from the given store.
     *
     * @param store the config store, not {@code null}
     * @return the restored configuration, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpOptions restoreConfig(final PbStore store) {
      // Unlike the record restore path, this declares no PbRestorationException.
      return MediaNegotiationViaSdpOptions.restore(store);
    }



    /**
     * Returns the default anynodefe meta data for MNS stack CS object records.
     * 
     * @return the default anynodefe meta data, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return MediaNegotiationViaSdpStackAnynodefeMetaData.getDefaultInstance();
    }



    /**
     * Restores a MNS stack anynodefe meta data from the given store.
     *
     * @param store the anynodefe meta data store, not {@code null}
     * @return the restored anynodefe meta data, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpStackAnynodefeMetaData
        restoreAnynodefeMetaData(final PbStore store) {
      return MediaNegotiationViaSdpStackAnynodefeMetaData.restore(store);
    }

  }



  /**
   * The XZWO configuration converter used to restore and convert MNS stack CS object records
   * and configurations.
   */
  private static final class XzwoConverter // NOPMD
      extends
      ConfigStatusObjectRecord.XzwoConverter<MediaNegotiationViaSdpStack.Builder, MediaNegotiationViaSdpOptions, MediaNegotiationViaSdpStackAnynodefeMetaData, MnsStack.Builder, MnsOptions> {
    /**
     * Returns the default anynodefe meta data for MNS stack CS object records.
     * 
     * @return the anynodefe meta data, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpStackAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return MediaNegotiationViaSdpStackAnynodefeMetaData.getDefaultInstance();
    }



    /**
     * Restores a MNS stack anynodefe meta data from the given anynodefe meta data store.
     * 
     * @param anynodefeMetaDataStore the anynodefe meta data store, not {@code null}
     * @return the anynodefe meta data, not {@code null}
     */
    @Override
    protected MediaNegotiationViaSdpStackAnynodefeMetaData
        restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
      return MediaNegotiationViaSdpStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }



    /**
     * Creates a new MNS stack CS object record builder.
     * 
     * @param name the CS object record name, not {@code null}
     * @return the CS object record builder, not {@code null}
     */
    @Override
    protected Builder newBuilderInstance(final CsObjectRecordName name) {
      // The converter starts from a builder with defaults, which it then fills from the XZWO
      // object.
      return Builder.newInstance(name);
    }



    /**
     * Creates a new XZWO MNS CS object builder.
     * 
     * @param name the CS object record name, not {@code null}
     * @param config the XZWO MNS options, not {@code null}
     * @return the XZWO MNS CS object builder, not {@code null}
     */
    @Override
    protected MnsStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
        final MnsOptions config) {
      // The XZWO builder receives the record name unchanged, so the XZWO object keeps the CS
      // object record name.
      return MnsStack.Builder.newInstance(name, config);
    }
  }
}
