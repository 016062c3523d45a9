/*
 * Defines an abstract path to a SiprecMediaRecorder held under a parent path: the constructor
 * records the parent, the record name and the recorder sort, getElement looks that name up in the
 * siprecMediaRecorders table of a given configuration, and sipNodePath builds a child path
 * anchored on this one. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a SiprecMediaRecorder child; the sort given to the superclass and the table read
 * in getElement both refer to SiprecMediaRecorder.
 */
public abstract class BaseSiprecMediaRecorderPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, SiprecMediaRecorder>
    implements BaseSiprecMediaRecorderPath<RE, PE>
{
  BaseSiprecMediaRecorderPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName)
  {
    super(parentPath, baseObjectName, SiprecMediaRecorder.SORT);
  }

  @Override
  public final PbOptional<SiprecMediaRecorder> getElement(ConfigStatusConfiguration configuration)
  {
    PbArguments.checkNotNull(configuration, "configuration");

    // The PbOptional from the table lookup is passed back as is; this method adds no entry to the
    // table.
    return this.getObjectTable(configuration).siprecMediaRecorders().get(this.baseObjectName);
  }

  @Override
  public abstract BaseSiprecMediaRecorderPathImpl<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);


  // nested

  @Override
  public final SubTelephonyViaSipStackPath<RE, SiprecMediaRecorder, SiprecMediaRecorder> sipNodePath()
  {
    // Each call builds a new child path with this path as its parent.
    return new SiprecMediaRecorderPath.SipNodePathField<>(this);
  }
}
