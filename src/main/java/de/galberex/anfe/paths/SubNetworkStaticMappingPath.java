/*
 * Declares the sub-path form of NetworkStaticMappingPath. It addresses a NetworkStaticMapping
 * under a parent of type PE through SubObjectChildPath. As a NetworkStaticMappingPath, its third
 * type argument is PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link NetworkStaticMappingPath}
 * 
 */
public interface SubNetworkStaticMappingPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends NetworkStaticMappingPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, NetworkStaticMapping> {

	/**
	 * Redeclared to narrow the return type, so relocating keeps the SubNetworkStaticMappingPath
	 * type.
	 */
	@Override
	public SubNetworkStaticMappingPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
