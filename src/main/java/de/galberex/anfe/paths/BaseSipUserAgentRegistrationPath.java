/*
 * Types a SIP user agent registration path as a registration path and also as a SIP route path, so
 * a registration can itself be a route target; relocate keeps that combined type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipUserAgentRegistrationPath<RE, PE>
      extends SipUserAgentRegistrationPath<RE, SipUserAgentRegistration, PE>,
      BaseSipRoutesRoutePath<RE, PE, SipUserAgentRegistration> {

   @Override
   BaseSipUserAgentRegistrationPath<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                     ConfigStatusConfiguration configuration);
}
