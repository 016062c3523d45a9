/*
 * Resolves a named load balancer from a configuration's object table and hands out a child path
 * for its SIP load balancing stack; subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseLoadBalancerPathImpl concept. */
public abstract class BaseLoadBalancerPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, LoadBalancer> implements BaseLoadBalancerPath<RE, PE> {

	/** Constructor */
	BaseLoadBalancerPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, LoadBalancer.SORT);
	}

	@Override
	public final PbOptional<LoadBalancer> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's load balancers hold nothing under baseObjectName.
		return getObjectTable(configuration).loadBalancers().get(baseObjectName);
	}

	@Override
	public abstract BaseLoadBalancerPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubSipLoadBalancingStackPath<RE, LoadBalancer, LoadBalancer> sipLoadBalancingStackPath() {
		// Returns a new child path rooted at this one on every call; being final, subclasses
		// cannot replace it.
		return new SipLoadBalancingStackPathImpl<RE, LoadBalancer>(this);
	}

}
