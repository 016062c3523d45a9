/*
 * Abstract collection node for network peer whitelists. It passes the NetworkPeerWhitelist sort to
 * its base class and builds object paths beneath itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class NetworkPeerWhitelistsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, NetworkPeerWhitelist> implements NetworkPeerWhitelistsChildPath<RE, PE>
{

   NetworkPeerWhitelistsChildPathImpl(Path<RE, PE> parentPath)
   {
      super(parentPath, NetworkPeerWhitelist.SORT);
   }

   @Override
   public final BaseNetworkPeerWhitelistPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName)
   {
      // A new path object is built on each call, with this node as its parent; none is cached.
      return new NetworkPeerWhitelistPathImpl<>(this, baseObjectName);
   }

}
