package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a network static mapping record that is itself the base object, so the element and base
 * types coincide.
 */
public interface BaseNetworkStaticMappingPath<RE, PE>
	extends
		NetworkStaticMappingPath<RE, NetworkStaticMapping, PE>,
		BaseObjectChildPath<RE, PE, NetworkStaticMapping> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseNetworkStaticMappingPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
