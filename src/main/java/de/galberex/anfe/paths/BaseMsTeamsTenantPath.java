/*
 * Path type for a named MsTeamsTenant object, joining tenant path operations with base-object
 * child behaviour; relocate returns this interface so chained navigation keeps its type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMsTeamsTenantPath<RE, PE>  
    extends MsTeamsTenantPath<RE, MsTeamsTenant, PE>,
      BaseObjectChildPath<RE, PE, MsTeamsTenant> {


  @Override
  BaseMsTeamsTenantPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
