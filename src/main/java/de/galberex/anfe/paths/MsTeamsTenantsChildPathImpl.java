/*
 * Base for the tenant sort path: it passes the tenant sort constant upward and builds tenant
 * object paths with itself as parent, so a tenant name becomes a path below this sort.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MsTeamsTenantsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MsTeamsTenant> implements MsTeamsTenantsChildPath<RE, PE>
{

	MsTeamsTenantsChildPathImpl(Path<RE, PE> parentPath)
	{
		super(parentPath, MsTeamsTenant.SORT);
	}

	@Override
	public final BaseMsTeamsTenantPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName)
	{

		return new MsTeamsTenantPathImpl<RE>(this, baseObjectName);
	}

}
