/*
 * Common route-path type that the plain-route, load-balancing-stack and user-agent-registration
 * paths share. BOE fills both the element and the base-object slots, and relocate keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipRoutesRoutePath<RE, PE, BOE extends SipRoutesRoute<?,?>>
      extends SipRoutesRoutePath<RE, BOE, PE, BOE>, BaseObjectChildPath<RE, PE, BOE> {

   @Override
   BaseSipRoutesRoutePath<RE, PE, BOE> relocate(
         CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
