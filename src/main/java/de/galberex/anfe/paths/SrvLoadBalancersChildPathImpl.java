/*
 * Abstract base for the load balancers collection path, fixed to the SrvLoadBalancer sort;
 * objectPath makes a named load balancer a child of this collection.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SrvLoadBalancersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, SrvLoadBalancer>
        implements SrvLoadBalancersChildPath<RE, PE> {

    SrvLoadBalancersChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, SrvLoadBalancer.SORT);
    }

    @SuppressWarnings("null")
    @Override
    public final BaseSrvLoadBalancerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName qualification) {
        // Builds a new path on each call and does not check that the name exists.
        return new SrvLoadBalancersChildPath.SrvLoadBalancerPathImpl<>(this, qualification);
    }

}
