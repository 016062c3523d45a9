/*
 * Path type for a named MsTeamsConnectivity object, merging the connectivity path operations with
 * base-object child behaviour and narrowing relocate so the result keeps this interface.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMsTeamsConnectivityPath<RE, PE>  
    extends MsTeamsConnectivityPath<RE, MsTeamsConnectivity, PE>,
      BaseObjectChildPath<RE, PE, MsTeamsConnectivity> {


  @Override
  BaseMsTeamsConnectivityPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
