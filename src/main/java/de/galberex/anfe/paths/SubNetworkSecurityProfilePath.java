/*
 * Declares the sub-path form of NetworkSecurityProfilePath. It addresses a NetworkSecurityProfile
 * under a parent of type PE as a SubObjectChildPath. As a NetworkSecurityProfilePath, its third
 * type argument becomes PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link NetworkSecurityProfilePath}
 * 
 */
public interface SubNetworkSecurityProfilePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends NetworkSecurityProfilePath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, NetworkSecurityProfile> {

	/**
	 * Redeclared only to narrow the return type, so relocation keeps the sub-path type.
	 */
	@Override
	public SubNetworkSecurityProfilePath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
