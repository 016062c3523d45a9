/*
 * Describes how to reach one load balancing stack directly in the configuration's object table, as
 * a child of the path that yields that table. The object path returned here gets its table by
 * resolving its parent against the configuration. Relocation swaps only the base object name and
 * keeps the parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Sort-level path for load balancing stacks; objectPath picks one stack by name.
 */
public interface SipLoadBalancingStacksChildPath<RE, PE>
	extends ObjectSortChildPath<RE, PE, SipLoadBalancingStack> {
	
	@Override
	BaseSipLoadBalancingStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);
	
	/**
	 * Stack path whose parent resolves straight to the object table, which makes it the root-level
	 * way to address a stack.
	 */
	static final class SipLoadBalancingStackPathImpl<RE>
		extends BaseSipLoadBalancingStackPathImpl<RE, ConfigStatusObjectTable> {
		
		SipLoadBalancingStackPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
			CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}
		
		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			// A null configuration is rejected before the parent is asked.
			PbArguments.checkNotNull(configuration, "configuration");
			
			// The parent's element is the object table itself, so no further navigation is needed.
			return this.parentPath.getElement(configuration);
		}
		
		@Override
		public SipLoadBalancingStacksChildPathImpl.SipLoadBalancingStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
			final ConfigStatusConfiguration configuration) {
			// The configuration is not used here; the same parent is kept and only the base object
			// name changes, e.g. moving from stack "a" to stack "b".
			return new SipLoadBalancingStacksChildPathImpl.SipLoadBalancingStackPathImpl<RE>(this.parentPath,
				baseObjectName);
		}
	}
}
