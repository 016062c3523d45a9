/*
 * Declares the sub-path form of MsTeamsConnectivityPath. It exposes an MsTeamsConnectivity element
 * under a parent of type PE as a SubObjectChildPath. As a plain MsTeamsConnectivityPath, its third
 * type argument is PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link MsTeamsConnectivityPath}
 * 
 */
public interface SubMsTeamsConnectivityPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends MsTeamsConnectivityPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MsTeamsConnectivity> {

	/**
	 * Redeclared to narrow the return type, so relocation keeps the SubMsTeamsConnectivityPath
	 * type.
	 */
	@Override
	public SubMsTeamsConnectivityPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
