/*
 * Abstract base for site paths: it hands the owning object-based path to the generic sub-object
 * path and provides the node step, leaving element lookup, qualification and relocation to
 * subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantSite;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MsTeamsTenantSitePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends
			SubObjectBasedChildPathImpl<RE, BOE, PE, MsTeamsTenantSite>
		implements
			MsTeamsTenantSitePath<RE, BOE, PE>
{
	MsTeamsTenantSitePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent_path)
	{
		super(parent_path);
	}

	@Override
	public abstract MsTeamsTenantSitePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	@Override
	public final SubTelephonyStackPath<RE, BOE, MsTeamsTenantSite> nodePath()
	{
		// A fresh field is built on each call with this path as its parent.
		return new NodePathField<RE, BOE>(this);
	}

}
