/*
 * Base for the network controller sort path: it passes the controller sort constant to the generic
 * sort path and turns a record name into a controller object path parented by this sort.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class NetworkControllersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, NetworkController> implements NetworkControllersChildPath<RE, PE>
{

	NetworkControllersChildPathImpl(Path<RE, PE> parentPath)
	{
		super(parentPath, NetworkController.SORT);
	}

	@Override
	public final BaseNetworkControllerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName)
	{

		return new NetworkControllerPathImpl<RE>(this, baseObjectName);
	}

}
