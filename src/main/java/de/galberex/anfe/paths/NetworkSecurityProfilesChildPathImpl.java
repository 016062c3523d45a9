/*
 * Abstract collection node for network security profiles. It hands the NetworkSecurityProfile sort
 * to its base class and creates a profile path for a given record name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class NetworkSecurityProfilesChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, NetworkSecurityProfile> implements NetworkSecurityProfilesChildPath<RE, PE>
{

   NetworkSecurityProfilesChildPathImpl(Path<RE, PE> parentPath)
   {
      super(parentPath, NetworkSecurityProfile.SORT);
   }

   @Override
   public final BaseNetworkSecurityProfilePath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName)
   {
      // Each call yields a fresh path object with this node as parent; paths are not shared
      // between calls.
      return new NetworkSecurityProfilePathImpl<>(this, baseObjectName);
   }

}
