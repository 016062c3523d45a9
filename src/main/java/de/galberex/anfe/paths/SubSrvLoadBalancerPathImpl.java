/*
 * Abstract base that links an SrvLoadBalancer child path to its parent under SrvLoadBalancer.SORT
 * and exposes its SIP transport as a stack path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSrvLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, SrvLoadBalancer>
        implements SubSrvLoadBalancerPath<RE, BOE, PE> {

    /**
     * Package-private, so only same-package classes can subclass it.
     */
    SubSrvLoadBalancerPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, SrvLoadBalancer.SORT);
    }

    /**
     * Abstract, so each concrete subclass decides how a relocated copy is built.
     */
    @Override
    public abstract SubSrvLoadBalancerPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                     ConfigStatusConfiguration configurationContext);

    /**
     * Builds a new path on every call, using the nested SipTransportPathImpl from
     * SrvLoadBalancerPath with this as parent.
     */
    @Override
    public final SubSipStackPath<RE, BOE, SrvLoadBalancer> sipTransportPath() {
        return new SrvLoadBalancerPath.SipTransportPathImpl<>(this);
    }
}
