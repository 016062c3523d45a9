/*
 * Interface for route supervisions addressed as sub paths, generic over the supervision record
 * type OE, which must be a RouteSupervision. It merges the route supervision path, with parent
 * element PbOptional<PE>, and the sub object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends RouteSupervision<?, ?>>
  extends RouteSupervisionPath<RE, BOE, PbOptional<PE>, OE>, SubObjectChildPath<RE, BOE, PE, OE> {

  /**
   * Covariant override that keeps this type after relocation.
   */
  @Override
  SubRouteSupervisionPath<RE, BOE, PE, OE> relocate(CsObjectRecordName newname,
                                                    ConfigStatusConfiguration statusConf);

}
