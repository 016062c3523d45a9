/*
 * Path type for a named NetworkMapping object, combining mapping path operations with base-object
 * child behaviour; relocate is narrowed so the result stays of this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseNetworkMappingPath<RE, PE>  
    extends NetworkMappingPath<RE, NetworkMapping, PE>,
      BaseObjectChildPath<RE, PE, NetworkMapping> {


  @Override
  BaseNetworkMappingPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
