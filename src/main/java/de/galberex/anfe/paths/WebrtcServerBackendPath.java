/*
 * Declares a path to a WebRTC server backend object below a base object record.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface WebrtcServerBackendPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends WebrtcServerBackend<?, ?>> extends
    ObjectChildPath<RE, BOE, PE, OE> {

  /**
   * Narrows relocate so that a relocated path keeps this interface type and the same type
   * parameters.
   */
  @Override
  WebrtcServerBackendPath<RE, BOE, PE, OE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

}
