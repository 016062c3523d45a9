/*
 * Resolves a named MediaTranscodingOptions object from a configuration and hands out its two
 * flow-option sub-paths, master-to-slave and slave-to-master, each built fresh with this path as
 * parent. Subclasses supply relocate, which must return this base type so chained calls keep
 * access to these accessors.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaTranscodingOptionsPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, MediaTranscodingOptions>
    implements BaseMediaTranscodingOptionsPath<RE, PE> {

  BaseMediaTranscodingOptionsPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // Hands the parent class the object kind that baseObjectName belongs to.
    super(parentPath, baseObjectName, MediaTranscodingOptions.SORT);
  }

  @Override
  public final PbOptional<MediaTranscodingOptions> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    // The lookup key is the name fixed at construction, applied to the table for this object kind
    // in the configuration passed in.
    return getObjectTable(configuration).mediaTranscodingOptionss().get(baseObjectName);
  }
  
  @Override
  public abstract BaseMediaTranscodingOptionsPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  @Override
  public final MediaPumpFlowOptionsPath<RE, MediaTranscodingOptions, MediaTranscodingOptions> masterSlaveFlowOptionsPath() {
    return new MediaTranscodingOptionsPath.MasterSlaveFlowOptionsPathImpl<>(this);
  }

  @Override
  public final MediaPumpFlowOptionsPath<RE, MediaTranscodingOptions, MediaTranscodingOptions> slaveMasterFlowOptionsPath() {
    return new MediaTranscodingOptionsPath.SlaveMasterFlowOptionsPathImpl<>(this);
  }



  
}
