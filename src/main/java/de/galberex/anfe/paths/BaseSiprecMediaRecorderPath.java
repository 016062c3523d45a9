/*
 * Types a path to a SIPREC media recorder that sits as a direct child of a named base object. It
 * joins the generic recorder path with the base-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSiprecMediaRecorderPath<RE, PE>
  extends SiprecMediaRecorderPath<RE, SiprecMediaRecorder, PE>,
          BaseObjectChildPath<RE, PE, SiprecMediaRecorder>
{
  /**
   * Overrides relocate only to narrow its return type, so a path moved to a new base object name
   * keeps this interface.
   */
  @Override
  BaseSiprecMediaRecorderPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
