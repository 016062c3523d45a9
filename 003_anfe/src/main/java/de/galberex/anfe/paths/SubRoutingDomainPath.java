/*
 * Types a path to a RoutingDomain nested in another object record, joining the routing-domain path
 * over PbOptional of the parent element with a child path bound to RoutingDomain.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public interface SubRoutingDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends RoutingDomainPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, RoutingDomain> {

  /**
   * The narrowed return type keeps a relocated path typed as a sub-routing-domain path.
   */
  @Override
  SubRoutingDomainPath<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

}
