/*
 * Sort node for load balancing stacks that turns a stack name into a concrete stack path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipLoadBalancingStacksChildPathImpl<RE, PE>
	extends ObjectSortChildPathImpl<RE, PE, SipLoadBalancingStack>
	implements SipLoadBalancingStacksChildPath<RE, PE> {
	
	SipLoadBalancingStacksChildPathImpl(final Path<RE, PE> parentPath) {
		// Registers the load balancing stack sort with the generic sort path.
		super(parentPath, SipLoadBalancingStack.SORT);
	}
	
	@Override
	final public BaseSipLoadBalancingStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
		// Passes this sort node as the parent, so the new stack path reads the object table from
		// it; a new path is built on each call.
		return new SipLoadBalancingStackPathImpl<RE>(this, baseObjectName);
	}
}
