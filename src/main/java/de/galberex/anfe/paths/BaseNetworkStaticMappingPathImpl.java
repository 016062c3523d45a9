package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a network static mapping record; equality and hashing come final from
 * BaseObjectChildPathImpl.
 */
public abstract class BaseNetworkStaticMappingPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, NetworkStaticMapping>
	implements
		BaseNetworkStaticMappingPath<RE, PE> {
	/**
	 * Package-private; the sort handed up ties this path to network static mapping records.
	 */
	BaseNetworkStaticMappingPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, NetworkStaticMapping.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link NetworkStaticMapping} element as {@link Optional}
	 */
	@Override
	public final PbOptional<NetworkStaticMapping> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the table is read.
		PbArguments.checkNotNull(configuration, "configuration");
		// A name missing from the table yields an empty Optional.
		return getObjectTable(configuration).networkStaticMappings().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseNetworkStaticMappingPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
