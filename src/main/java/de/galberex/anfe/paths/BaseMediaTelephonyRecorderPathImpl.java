/*
 * Lets a path for a named MediaTelephonyRecorder object find that object in a configuration and
 * step into its telephony forwarding and telephony stack sub-paths. Each sub-path accessor builds
 * a new field path with this path as its parent, so navigation composes from here downward.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseMediaTelephonyRecorderPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, MediaTelephonyRecorder>
    implements BaseMediaTelephonyRecorderPath<RE, PE> {

  BaseMediaTelephonyRecorderPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // The SORT constant tells the parent class which kind of object baseObjectName names.
    super(parentPath, baseObjectName, MediaTelephonyRecorder.SORT);
  }

  @Override
  public final PbOptional<MediaTelephonyRecorder> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    // The configuration is a parameter, not stored state, so one path can be resolved against
    // several configurations.
    return getObjectTable(configuration).mediaTelephonyRecorders().get(baseObjectName);
  }
  
  @Override
  public abstract BaseMediaTelephonyRecorderPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  @Override
  public final SubTelephonyForwardingStackPath<RE, MediaTelephonyRecorder, MediaTelephonyRecorder> telephonyForwarderPath() {
    return new MediaTelephonyRecorderPath.TelephonyForwardingStackPathField<>(this);
  }
  
  @Override
  public final SubTelephonyStackPath<RE, MediaTelephonyRecorder, MediaTelephonyRecorder> telStackPath() {
    return new MediaTelephonyRecorderPath.TelStackPathField<>(this);
  }


  
}
