/*
 * Path type for a named NetworkSecurityProfile object, joining security-profile path operations
 * with base-object child behaviour and narrowing relocate so results keep this interface type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseNetworkSecurityProfilePath<RE, PE>  
    extends NetworkSecurityProfilePath<RE, NetworkSecurityProfile, PE>,
      BaseObjectChildPath<RE, PE, NetworkSecurityProfile> {


  @Override
  BaseNetworkSecurityProfilePath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
