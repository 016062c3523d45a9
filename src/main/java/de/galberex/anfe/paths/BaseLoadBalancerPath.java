/*
 * Fixes LoadBalancer as the element type of a path that is also a child of a named configuration
 * object, and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for LoadBalancerPaths. */
public interface BaseLoadBalancerPath<RE, PE> extends LoadBalancerPath<RE, LoadBalancer, PE>, BaseObjectChildPath<RE, PE, LoadBalancer> {

	@Override
	BaseLoadBalancerPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
