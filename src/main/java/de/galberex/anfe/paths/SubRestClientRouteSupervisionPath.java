/*
 * Interface for a REST client route supervision addressed as a sub path. It joins the REST client
 * supervision path, with parent element PbOptional<PE>, and the sub route-supervision path for
 * that record type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRestClientRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends RestClientRouteSupervisionPath<RE, BOE, PbOptional<PE>>,
    SubRouteSupervisionPath<RE, BOE, PE, RestClientRouteSupervision> {

  /**
   * Narrows relocate's return type so callers keep the sub-path type after relocating.
   */
  @Override
  public SubRestClientRouteSupervisionPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                 ConfigStatusConfiguration statusConf);



}
