/*
 * Path to a network controller record; it adds no sub-paths and only narrows relocate so that a
 * relocated controller path keeps its controller type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkControllerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, NetworkController>
{
	@Override
	public abstract NetworkControllerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
