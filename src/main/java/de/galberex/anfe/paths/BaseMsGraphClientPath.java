/*
 * Path type for a named MsGraphClient object, combining the MsGraphClient path operations with
 * base-object child behaviour; relocate is narrowed so its result stays of this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMsGraphClientPath<RE, PE>  
    extends MsGraphClientPath<RE, MsGraphClient, PE>,
      BaseObjectChildPath<RE, PE, MsGraphClient> {


  @Override
  BaseMsGraphClientPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
