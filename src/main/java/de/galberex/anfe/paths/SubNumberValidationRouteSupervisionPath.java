/*
 * Interface for a number-validation route supervision reached as a sub path. It joins the
 * number-validation supervision path, whose parent element is typed PbOptional<PE>, with the
 * generic sub route-supervision path for that record type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubNumberValidationRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends NumberValidationRouteSupervisionPath<RE, BOE, PbOptional<PE>>,
    SubRouteSupervisionPath<RE, BOE, PE, NumberValidationRouteSupervision> {

  /**
   * Narrows relocate's return type so callers keep the sub-path type after relocating.
   */
  @Override
  public SubNumberValidationRouteSupervisionPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                       ConfigStatusConfiguration statusConf);


}
