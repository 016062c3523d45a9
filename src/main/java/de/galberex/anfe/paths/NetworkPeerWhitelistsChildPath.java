/*
 * Collection path for network peer whitelists, narrowing objectPath to a base whitelist path
 * rooted at the object table. The nested implementation gets its object table from its parent
 * path, whose element is the table itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkPeerWhitelistsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, NetworkPeerWhitelist>
{
   @Override
   BaseNetworkPeerWhitelistPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

   final class NetworkPeerWhitelistPathImpl<RE> extends BaseNetworkPeerWhitelistPathImpl<RE, ConfigStatusObjectTable>
   {
      NetworkPeerWhitelistPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName)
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
      public NetworkPeerWhitelistPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
      {
         // Only the record name changes; the parent path stays the same, so the result points at
         // another whitelist in the same table.
         return new NetworkPeerWhitelistPathImpl<>(parentPath, baseObjectName);
      }
   }

}
