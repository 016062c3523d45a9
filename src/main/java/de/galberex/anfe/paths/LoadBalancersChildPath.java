/*
 * Sort-level path for load balancers, with its object path implementation. The object path reads
 * the object table from the parent path, and relocation swaps only the object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link LoadBalancer}.
 *
 * @see LoadBalancersChildPathImpl
 * @see LoadBalancersChildPathImpl.LoadBalancerPathImpl
 */
public interface LoadBalancersChildPath<RE, PE>
	extends ObjectSortChildPath<RE, PE, LoadBalancer> {

	@Override
	BaseLoadBalancerPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName);

	final class LoadBalancerPathImpl<RE>
		extends BaseLoadBalancerPathImpl<RE, ConfigStatusObjectTable> {

		LoadBalancerPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
			CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// Fails fast on a null configuration before delegating to the parent path's
			// getElement.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public LoadBalancerPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// Keeps the parent sort path and ignores the configuration; only the base object name
			// changes.
			return new LoadBalancerPathImpl<>(parentPath, baseObjectName);
		}

	}

}
