/*
 * Declares the sub-path form of NetworkMappingPath. It addresses a NetworkMapping under a parent
 * of type PE via SubObjectChildPath. As a NetworkMappingPath, its third type argument becomes
 * PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link NetworkMappingPath}
 * 
 */
public interface SubNetworkMappingPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends NetworkMappingPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, NetworkMapping> {

	/**
	 * Redeclared only so relocation keeps the SubNetworkMappingPath type.
	 */
	@Override
	public SubNetworkMappingPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
