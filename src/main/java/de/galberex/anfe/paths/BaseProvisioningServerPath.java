package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a provisioning server record that is its own base object.
 */
public interface BaseProvisioningServerPath<RE, PE>
	extends
		ProvisioningServerPath<RE, ProvisioningServer, PE>,
		BaseObjectChildPath<RE, PE, ProvisioningServer> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseProvisioningServerPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
