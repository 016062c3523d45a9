/*
 * Declares the sub-path form of MsTeamsTenantPath. It addresses an MsTeamsTenant under a parent of
 * type PE through SubObjectChildPath. As an MsTeamsTenantPath, its third type argument becomes
 * PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link MsTeamsTenantPath}
 * 
 */
public interface SubMsTeamsTenantPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends MsTeamsTenantPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MsTeamsTenant> {

	/**
	 * Redeclared only to narrow the return type to SubMsTeamsTenantPath.
	 */
	@Override
	public SubMsTeamsTenantPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
