package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a provisioning server record, exposing SIP registrar and HTTP server sub-paths.
 */
public abstract class BaseProvisioningServerPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, ProvisioningServer>
	implements
		BaseProvisioningServerPath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects provisioning server records.
	 */
	BaseProvisioningServerPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, ProvisioningServer.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link ProvisioningServer} element as {@link Optional}
	 */
	@Override
	public final PbOptional<ProvisioningServer> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// An absent server yields an empty Optional.
		return getObjectTable(configuration).provisioningServers().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseProvisioningServerPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * A new sub-path per call, parented on this path.
	 */
	@Override
	public final SubSipRegistrarPath<RE, ProvisioningServer, ProvisioningServer> sipRegistrarPath() {
		return new ProvisioningServerPath.SipRegistrarPathImpl<>(this);
	};
	
	@Override
	public final SubHttpServerPath<RE, ProvisioningServer, ProvisioningServer> httpServerPath() {
		return new ProvisioningServerPath.HttpServerPathImpl<>(this);
	};
}
