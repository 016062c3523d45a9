/*
 * Declares the sub-path form of NetworkControllerPath. It addresses a NetworkController under a
 * parent of type PE as a SubObjectChildPath. As a NetworkControllerPath, its third type argument
 * is PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link NetworkControllerPath}
 * 
 */
public interface SubNetworkControllerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends NetworkControllerPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, NetworkController> {

	/**
	 * Redeclared to narrow the return type to SubNetworkControllerPath.
	 */
	@Override
	public SubNetworkControllerPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
