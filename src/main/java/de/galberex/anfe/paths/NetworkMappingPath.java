/*
 * Describes a path to a network mapping record and one step from it to a network static mapping.
 * The step reads the backend stack name from the mapping's config, then looks up the network
 * static mapping with that name in the object table, so a missing mapping yields an empty name.
 * Relocation moves the mapping path and rebuilds the step on it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkMappingPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, NetworkMapping>
{
	@Override
	public abstract NetworkMappingPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	public abstract SubNetworkStaticMappingPath<RE, BOE, NetworkMapping> backendStackAsNetworkStaticMappingPath();

	static final class BackendStackAsNetworkStaticMappingPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
			extends
				SubNetworkStaticMappingPathImpl<RE, BOE, NetworkMapping>
	{

		/**
		 * Address of the backend-stack-name value in the network mapping options, as a string.
		 */
		public static final String QUALIFIER = NetworkMappingOptions.Values.BACKEND_STACK_NAME.getAddress().toString();

		BackendStackAsNetworkStaticMappingPathImpl(NetworkMappingPath<RE, BOE, ?> parent_path)
		{
			super(parent_path);
		}

		@Override
		public NetworkMappingPath<RE, BOE, ?> getParentPath()
		{
			// The cast holds because the constructor takes only a NetworkMappingPath.
			return (NetworkMappingPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<NetworkStaticMapping> getElement(ConfigStatusConfiguration configuration)
		{
			return this.getObjectTable(configuration).networkStaticMappings().get(this.getName(configuration));
		}

		@Override
		public String getQualification()
		{
			// The qualification carries the target sort in parentheses next to the field address.
			return QUALIFIER + '(' + NetworkStaticMapping.SORT + ')';
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration)
		{
			final PbOptional<NetworkMapping> parent_object = this.getParentPath().getElement(configuration);
			if (parent_object.isPresent())
			{
				return parent_object.get().getConfig().getBackendStackName();
			}
			else
			{
				return PbOptional.empty();
			}
		}

		@Override
		public BackendStackAsNetworkStaticMappingPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// The step keeps no base name itself, so it follows the relocated mapping path.
			final NetworkMappingPath<RE, BOE, ?> new_parent_path = this.getParentPath().relocate(baseObjectName, configuration);
			return new BackendStackAsNetworkStaticMappingPathImpl<RE, BOE>(new_parent_path);
		}

	}

}
