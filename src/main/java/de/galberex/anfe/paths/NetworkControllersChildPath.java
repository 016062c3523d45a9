/*
 * Declares the network controller sort path and the controller object path it yields, whose parent
 * path supplies the object table itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkControllersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, NetworkController>
{
	@Override
	public abstract BaseNetworkControllerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Object paths built by the sort path use this class, with ConfigStatusObjectTable as the
	 * parent element type.
	 */
	static final class NetworkControllerPathImpl<RE> extends BaseNetworkControllerPathImpl<RE, ConfigStatusObjectTable>
	{

		NetworkControllerPathImpl(Path<RE, ConfigStatusObjectTable> parent_path, CsObjectRecordName base_object_name)
		{
			super(parent_path, base_object_name);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration)
		{
			// A null configuration is rejected before the parent is asked for its element, which
			// here is the object table.
			PbArguments.checkNotNull(configuration, "configuration");
			return this.parentPath.getElement(configuration);
		}

		@Override
		public NetworkControllerPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// Only the base name changes on relocation; the parent path is reused and the
			// configuration is ignored.
			return new NetworkControllerPathImpl<RE>(this.parentPath, baseObjectName);
		}

	}

}
