/*
 * Types a SIP plain-route path as both a plain-route path and a SIP route path usable as a route
 * target, and narrows relocate to keep that combined type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipRoutesPlainRoutePath<RE, PE>
      extends SipRoutesPlainRoutePath<RE, SipRoutesPlainRoute, PE>,
      BaseSipRoutesRoutePath<RE, PE, SipRoutesPlainRoute> {

   @Override
   BaseSipRoutesPlainRoutePath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
