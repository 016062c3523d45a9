/*
 * Declares a path to a WebRTC server backend collection object below a base object record.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.webrtc_server_backend.WebrtcServerBackend;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface WebrtcServerBackendCollectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends WebrtcServerBackend<?, ?>> extends
    ObjectChildPath<RE, BOE, PE, OE> {

  /**
   * Narrows relocate so that moving to another base object name keeps this path type and its type
   * parameters.
   */
  @Override
  WebrtcServerBackendCollectionPath<RE, BOE, PE, OE> relocate(CsObjectRecordName baseObjectName,
      ConfigStatusConfiguration configuration);

}
