/*
 * Path interface for an SrvLoadBalancer under a parent, typed both as an SrvLoadBalancerPath with
 * PbOptional-wrapped PE and as a SIP routes route child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubSrvLoadBalancerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SrvLoadBalancerPath<RE, BOE, PbOptional<PE>>, SubSipRoutesRoutePath<RE, BOE, PE, SrvLoadBalancer> {

    /**
     * Narrowed so a relocated path stays an SrvLoadBalancer sub-path.
     */
    @Override
    SubSrvLoadBalancerPath<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configurationContext);
}
