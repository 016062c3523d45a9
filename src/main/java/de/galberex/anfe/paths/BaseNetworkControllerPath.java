/*
 * Path type for a named NetworkController object, joining controller path operations with
 * base-object child behaviour and narrowing relocate so results keep this interface.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseNetworkControllerPath<RE, PE>  
    extends NetworkControllerPath<RE, NetworkController, PE>,
      BaseObjectChildPath<RE, PE, NetworkController> {


  @Override
  BaseNetworkControllerPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
