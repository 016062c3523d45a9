/*
 * Collection path for network security profiles, narrowing objectPath to a base profile path
 * rooted at the object table. The nested implementation reads the table from its parent path's
 * element.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkSecurityProfilesChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, NetworkSecurityProfile>
{
   @Override
   BaseNetworkSecurityProfilePath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

   final class NetworkSecurityProfilePathImpl<RE> extends BaseNetworkSecurityProfilePathImpl<RE, ConfigStatusObjectTable>
   {
      NetworkSecurityProfilePathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName)
      {
         super(parentPath, baseObjectName);
      }

      @Override
      public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration)
      {
         // The configuration is checked before the parent path is asked for its element.
         PbArguments.checkNotNull(configuration, "configuration");
         return parentPath.getElement(configuration);
      }

      @Override
      public NetworkSecurityProfilePathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
      {
         // The same parent path is kept and only the record name is replaced, so the new path
         // addresses another profile in the same table.
         return new NetworkSecurityProfilePathImpl<>(parentPath, baseObjectName);
      }
   }

}
