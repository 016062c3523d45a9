/*
 * Places a load balancer path beneath another object-based path and gives it one child, the SIP
 * load balancing stack path. The constructor forwards the parent and LoadBalancer.SORT to the
 * shared base class. Relocate is left to concrete subclasses, with its return type narrowed to
 * this class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubLoadBalancerPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, LoadBalancer>
      implements SubLoadBalancerPath<RE, BOE, PE>
{
    SubLoadBalancerPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              LoadBalancer.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubLoadBalancerPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                  final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubSipLoadBalancingStackPath<RE, BOE, LoadBalancer> sipLoadBalancingStackPath()
    {
        // A new child is created on each call, parented by this path, with LoadBalancer as its
        // parent type.
        return new LoadBalancerPath.SipLoadBalancingStackPathImpl<>(this);
    }
}
