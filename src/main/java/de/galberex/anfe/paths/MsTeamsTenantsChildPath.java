/*
 * Declares the tenant sort path and the concrete tenant object path it produces, whose parent path
 * yields the object table directly.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MsTeamsTenantsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MsTeamsTenant>
{
	@Override
	public abstract BaseMsTeamsTenantPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	static final class MsTeamsTenantPathImpl<RE> extends BaseMsTeamsTenantPathImpl<RE, ConfigStatusObjectTable>
	{

		MsTeamsTenantPathImpl(Path<RE, ConfigStatusObjectTable> parent_path, CsObjectRecordName base_object_name)
		{
			super(parent_path, base_object_name);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration)
		{
			// The configuration is checked here because the object table is fetched straight from
			// the parent path's element.
			PbArguments.checkNotNull(configuration, "configuration");
			return this.parentPath.getElement(configuration);
		}

		@Override
		public MsTeamsTenantPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
		{
			// Relocation keeps the same parent and only swaps the base name; the configuration
			// argument is not consulted.
			return new MsTeamsTenantPathImpl<RE>(this.parentPath, baseObjectName);
		}

	}

}
