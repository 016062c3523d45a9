/*
 * Types a path to an SRV load balancer that is addressed as a SIP routes route under a named base
 * object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSrvLoadBalancerPath<RE, PE>
  extends SrvLoadBalancerPath<RE, SrvLoadBalancer, PE>,
          BaseSipRoutesRoutePath<RE, PE, SrvLoadBalancer>
{
  /**
   * Overrides relocate only to narrow its return type, so a relocated path stays a load balancer
   * path.
   */
  @Override
  BaseSrvLoadBalancerPath<RE, PE> relocate(CsObjectRecordName newBaseObjectName, ConfigStatusConfiguration configuration);
}
