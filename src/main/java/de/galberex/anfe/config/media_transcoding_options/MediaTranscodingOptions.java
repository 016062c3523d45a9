/*
 * Defines a named configuration record for a media pump domain whose config is a
 * MediaTranscodingOptionsOptions. It plugs its config and metadata types into the generic
 * ConfigStatusObjectRecord base. The Builder supplies the base class with default and restore
 * hooks for config and metadata, and overrides the base setters only to return the subtype. Table
 * operations (containment, add, replace, references, traversal) delegate to the
 * mediaTranscodingOptionss collection of a ConfigStatusObjectTable. Conversion to and from
 * MediaPumpDomain runs through one shared XzwoConverter instance, which creates builders through
 * the converter's hooks. removeNamesOfObjectsToBeGenerated clears the xzwo media domain names held
 * in the silence and packet-duration options of both flow directions.
 */
package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.media.pump.MediaPumpOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaTranscodingOptions
    extends
    ConfigStatusObjectRecord<MediaTranscodingOptionsOptions, MediaTranscodingOptionsAnynodefeMetaData> {

  /**
   * Sort tag handed to the base builder when restoring from a store and reported by getSort.
   */
  public static final PbSort SORT = PbSort.newInstance("MEDIA_PUMP_DOMAIN");

  public static MediaTranscodingOptions newInstance(CsObjectRecordName name) {
    return Builder.newInstance(name).build();
  }

  /**
   * A PbRestorationException from the base restore constructor reaches the caller unchanged.
   */
  public static MediaTranscodingOptions restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
    return Builder.restore(name, store).build();
  }

  public static MediaTranscodingOptions fromXzwoObject(
      MediaPumpDomain object, MediaTranscodingOptionsOptions config) {
    return Builder.fromXzwoObject(object, config).build();
  }

  /**
   * Overrides below only call the base setter and cast the result, so chained calls keep the
   * Builder type.
   */
  public static final class Builder
      extends ConfigStatusObjectRecord.Builder<MediaTranscodingOptionsOptions, MediaTranscodingOptionsAnynodefeMetaData> {

    public static Builder newInstance(CsObjectRecordName name) {
      return new Builder(name);
    }

    public static Builder copyOf(MediaTranscodingOptions source) {
      return new Builder(source);
    }

    public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      return new Builder(name, store);
    }

    public static Builder fromXzwoObject(MediaPumpDomain object, MediaTranscodingOptionsOptions config) {
      // Goes through the shared converter, which creates the builder via newBuilderInstance and
      // reads metadata through the converter's own default and restore hooks.
      return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
    }

    private Builder(CsObjectRecordName name) {
      super(name);
    }

    private Builder(MediaTranscodingOptions source) {
      super(source);
    }

    private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
      // Passes this record's SORT along with the name and store to the base restore constructor.
      super(name, SORT, store);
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
    public Builder setConfig(MediaTranscodingOptionsOptions config) {
      return (Builder) super.setConfig(config);
    }

    @Override
    public Builder setAnynodefeMetaData(MediaTranscodingOptionsAnynodefeMetaData anynodefeMetaData) {
      return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
    }

    @Override
    public Builder setReplication(ReplicationOptions replication) {
      return (Builder) super.setReplication(replication);
    }

    /**
     * Clears the xzwo media domain name from the process-silence and process-packet-duration
     * options in the master-slave flow and, if present, the slave-master flow. Each enclosing
     * object is rebuilt only when something below it changed, and setConfig is called only then,
     * so an unaffected record keeps its config object. For example, a set silence name and an
     * absent packet-duration name give a new silence options object. Audio options are rebuilt
     * with it and the untouched packet-duration object, then the flow and the config.
     */
    @Override
    public Builder removeNamesOfObjectsToBeGenerated() {
      MediaTranscodingOptionsOptions config = getConfig();

      MediaPumpFlowOptions masterSlaveFlowOptions = config.getMasterSlaveFlowOptions();
      // These update flags carry a change from the domain options up through audio options and
      // flow to the config.
      boolean masterSlaveFlowOptionsUpdated = false;
      {
        MediaPumpFlowAudioOptions msAudioOptions = masterSlaveFlowOptions.getAudioOptions();

        FeMediaDomainOptions msaoProcessSilenceOptions = msAudioOptions.getProcessSilenceOptions();
        boolean msaoProcessSilenceOptionsUpdated = false;
        {
          if (msaoProcessSilenceOptions.getXzwoMediaDomainName().isPresent()) {
            msaoProcessSilenceOptions = msaoProcessSilenceOptions.newBuilder()
                .setXzwoMediaDomainName(PbOptional.empty())
                .build();
            msaoProcessSilenceOptionsUpdated = true;
          }
        }

        FeMediaDomainOptions msaoProcessPacketDurationOptions = msAudioOptions.getProcessPacketDurationOptions();
        boolean msaoProcessPacketDurationOptionsUpdated = false;
        {
          if (msaoProcessPacketDurationOptions.getXzwoMediaDomainName().isPresent()) {
            msaoProcessPacketDurationOptions = msaoProcessPacketDurationOptions.newBuilder()
                .setXzwoMediaDomainName(PbOptional.empty())
                .build();
            msaoProcessPacketDurationOptionsUpdated = true;
          }
        }

        if (msaoProcessSilenceOptionsUpdated || msaoProcessPacketDurationOptionsUpdated) {
          // Both sub-options are set even if only one changed; the unchanged one is the original
          // object.
          msAudioOptions = msAudioOptions.newBuilder()
              .setProcessSilenceOptions(msaoProcessSilenceOptions)
              .setProcessPacketDurationOptions(msaoProcessPacketDurationOptions)
              .build();
          masterSlaveFlowOptions = masterSlaveFlowOptions.newBuilder()
              .setAudioOptions(msAudioOptions)
              .build();
          masterSlaveFlowOptionsUpdated = true;
        }
      }

      boolean slaveMasterFlowOptionsUpdated = false;
      // The slave-master flow is optional; when absent nothing is rebuilt and its flag stays
      // false.
      PbOptional<MediaPumpFlowOptions> slaveMasterFlowOptions = config.getSlaveMasterFlowOptions();
      if (config.getSlaveMasterFlowOptions().isPresent()) {
        MediaPumpFlowAudioOptions smAudioOptions = slaveMasterFlowOptions.get().getAudioOptions();

        FeMediaDomainOptions smaoProcessSilenceOptions = smAudioOptions.getProcessSilenceOptions();
        boolean smaoProcessSilenceOptionsUpdated = false;
        {
          if (smaoProcessSilenceOptions.getXzwoMediaDomainName().isPresent()) {
            smaoProcessSilenceOptions = smaoProcessSilenceOptions.newBuilder()
                .setXzwoMediaDomainName(PbOptional.empty())
                .build();
            smaoProcessSilenceOptionsUpdated = true;
          }
        }

        FeMediaDomainOptions smaoProcessPacketDurationOptions = smAudioOptions.getProcessPacketDurationOptions();
        boolean smaoProcessPacketDurationOptionsUpdated = false;
        {
          if (smaoProcessPacketDurationOptions.getXzwoMediaDomainName().isPresent()) {
            smaoProcessPacketDurationOptions = smaoProcessPacketDurationOptions.newBuilder()
                .setXzwoMediaDomainName(PbOptional.empty())
                .build();
            smaoProcessPacketDurationOptionsUpdated = true;
          }
        }

        if (smaoProcessSilenceOptionsUpdated || smaoProcessPacketDurationOptionsUpdated) {
          smAudioOptions = smAudioOptions.newBuilder()
              .setProcessSilenceOptions(smaoProcessSilenceOptions)
              .setProcessPacketDurationOptions(smaoProcessPacketDurationOptions)
              .build();
          // The rebuilt flow is wrapped again in PbOptional.of, since the config holds this flow
          // as an optional.
          slaveMasterFlowOptions = PbOptional.of(slaveMasterFlowOptions.get().newBuilder()
              .setAudioOptions(smAudioOptions)
              .build());
          slaveMasterFlowOptionsUpdated = true;
        }
      }

      // Both flows are written back together, and a flow that was not changed is passed as the
      // object read at the start.
      if (masterSlaveFlowOptionsUpdated || slaveMasterFlowOptionsUpdated) {
        config = config.newBuilder()
            .setMasterSlaveFlowOptions(masterSlaveFlowOptions)
            .setSlaveMasterFlowOptions(slaveMasterFlowOptions)
            .build();
        // The builder's config is replaced, and this builder is returned below either way.
        setConfig(config);
      }

      return this;
    }

    @Override
    public MediaTranscodingOptions build() {
      return new MediaTranscodingOptions(this);
    }

    /**
     * Config used by the base builder when no config has been set.
     */
    @Override
    protected MediaTranscodingOptionsOptions getConfigDefault() {
      return MediaTranscodingOptionsOptions.getDefaultInstance();
    }

    /**
     * Hook through which the base builder turns a stored config into
     * MediaTranscodingOptionsOptions.
     */
    @Override
    protected MediaTranscodingOptionsOptions restoreConfig(PbStore store) {
      return MediaTranscodingOptionsOptions.restore(store);
    }

    /**
     * Metadata default and restore hooks for the base builder, mirroring those in XzwoConverter.
     */
    @Override
    protected MediaTranscodingOptionsAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return MediaTranscodingOptionsAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected MediaTranscodingOptionsAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
      return MediaTranscodingOptionsAnynodefeMetaData.restore(store);
    }
  }

  private MediaTranscodingOptions(Builder builder) {
    super(builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Membership is decided by the table's mediaTranscodingOptionss collection; the base record
    // does not decide it.
    return objectTable.mediaTranscodingOptionss().contains(this);
  }

  @Override
  public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.mediaTranscodingOptionss().contains(this);
  }

  @Override
  public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    objectTableBuilder.mediaTranscodingOptionss().add(this);
  }

  /**
   * Delegates renaming from oldName to the collection; replaceReferences is passed through and the
   * collection's optional result is returned as is.
   */
  @Override
  public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
      CsObjectRecordName oldName,
      ConfigStatusObjectTable.Builder objectTableBuilder,
      boolean replaceReferences) {
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    return objectTableBuilder.mediaTranscodingOptionss().replace(oldName, this, replaceReferences);
  }

  @Override
  public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    return objectTable.mediaTranscodingOptionss().getReferencedObjects(this);
  }

  @Override
  public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    objectTable.mediaTranscodingOptionss().addReferencingObjects(this, builder);
  }

  @Override
  public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // Uses the collection's getReferencingObject method and returns the table it produces.
    return objectTable.mediaTranscodingOptionss().getReferencingObject(this);
  }

  @Override
  public void visit(ConfigStatusObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(visitor, "visitor");
    // Double dispatch: the visitor's overload for this record type is chosen at compile time here.
    visitor.visit(this);
  }

  @Override
  public void traverse(
      ConfigStatusObjectTable objectTable,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(objectTable, "objectTable");
    // visitedObjects is handed to the collection's traverse together with the parent.
    objectTable.mediaTranscodingOptionss().traverse(this, parent, visitedObjects, visitor);
  }

  public final MediaPumpDomain toXzwoObject(
      MediaPumpOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    // Builds the MediaPumpDomain produced by toXzwoObjectBuilder with the same config and options.
    return toXzwoObjectBuilder(config, options).build();
  }

  public final MediaPumpDomain.Builder toXzwoObjectBuilder(
      MediaPumpOptions config,
      AnynodeCsConfigurationGenerationOptions options) {
    // The shared converter does the conversion and creates its MediaPumpDomain builder through
    // newXzwoBuilderInstance.
    return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
  }

  @Override
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
    // Only includeDefaults reaches the config store; includePrivateData is not used here.
    return getConfig().store(includeDefaults);
  }

  /**
   * One converter instance shared by every record and builder of this class; the shown subclass
   * declares no fields.
   */
  private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

  /**
   * Supplies the base converter with metadata defaults, metadata restore and the two builder
   * factories for this record type.
   */
  private static final class XzwoConverter
      extends
      ConfigStatusObjectRecord.XzwoConverter<Builder, MediaTranscodingOptionsOptions, MediaTranscodingOptionsAnynodefeMetaData, MediaPumpDomain.Builder, MediaPumpOptions> {

    @Override
    protected MediaTranscodingOptionsAnynodefeMetaData getAnynodefeMetaDataDefault() {
      return MediaTranscodingOptionsAnynodefeMetaData.getDefaultInstance();
    }

    @Override
    protected MediaTranscodingOptionsAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
      return MediaTranscodingOptionsAnynodefeMetaData.restore(anynodefeMetaDataStore);
    }

    @Override
    protected Builder newBuilderInstance(CsObjectRecordName name) {
      return Builder.newInstance(name);
    }

    @Override
    protected MediaPumpDomain.Builder newXzwoBuilderInstance(CsObjectRecordName name, MediaPumpOptions config) {
      // The MediaPumpOptions given to toXzwoObject arrive here as config for the new
      // MediaPumpDomain builder.
      return MediaPumpDomain.Builder.newInstance(name, config);
    }
  }
}
