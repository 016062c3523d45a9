/*
 * Types a SIP load-balancing stack path as both a load-balancing stack path and a SIP route path,
 * so it can serve wherever a route target is expected; relocate keeps this combined type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipLoadBalancingStackPath<RE, PE>
      extends SipLoadBalancingStackPath<RE, SipLoadBalancingStack, PE>,
      BaseSipRoutesRoutePath<RE, PE, SipLoadBalancingStack> {


   @Override
   BaseSipLoadBalancingStackPath<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                  ConfigStatusConfiguration configuration);
}
