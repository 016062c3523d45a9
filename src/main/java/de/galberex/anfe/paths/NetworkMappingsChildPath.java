/*
 * Declares the network mapping sort path and the mapping object path it produces, whose parent
 * path yields the object table directly.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkMappingsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, NetworkMapping>
{
	@Override
	public abstract BaseNetworkMappingPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Concrete object path used for mappings reached through the sort, with the object table as
	 * parent element type.
	 */
	static final class NetworkMappingPathImpl<RE> extends BaseNetworkMappingPathImpl<RE, ConfigStatusObjectTable>
	{

		NetworkMappingPathImpl(Path<RE, ConfigStatusObjectTable> parent_path, CsObjectRecordName base_object_name)
		{
			super(parent_path, base_object_name);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration)
		{
			// The configuration must be non-null; the object table is then the parent path's own
			// element.
			PbArguments.checkNotNull(configuration, "configuration");
			return this.parentPath.getElement(configuration);
		}

		@Override
		public NetworkMappingPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// Relocation reuses the parent, swaps only the base name, and leaves the configuration
			// unused.
			return new NetworkMappingPathImpl<RE>(this.parentPath, baseObjectName);
		}

	}

}
