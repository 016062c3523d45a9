/*
 * Types a SIP user agent stack path as a user agent stack path and as a named child of a base
 * object, and narrows relocate to keep that type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipUserAgentStackPath<RE, PE>
      extends SipUserAgentStackPath<RE, SipUserAgentStack, PE>,
      BaseObjectChildPath<RE, PE, SipUserAgentStack> {

   @Override
   BaseSipUserAgentStackPath<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                              ConfigStatusConfiguration configuration);
}
