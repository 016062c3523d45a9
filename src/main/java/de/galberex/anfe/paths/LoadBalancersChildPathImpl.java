/*
 * Abstract sort-level path for load balancers. It passes the load balancer sort to its superclass
 * and builds a new object path for each name, with itself as the parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base implementation of {@link LoadBalancersChildPath}.
 *
 * @see LoadBalancersChildPath
 */
public abstract class LoadBalancersChildPathImpl<RE, PE>
	extends ObjectSortChildPathImpl<RE, PE, LoadBalancer>
	implements LoadBalancersChildPath<RE, PE> {

	LoadBalancersChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, LoadBalancer.SORT);
	}

	@Override
	public final BaseLoadBalancerPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName) {
		// Each call returns a fresh path object.
		return new LoadBalancerPathImpl<>(this, baseObjectName);
	}

}
