/*
 * Path type for a named NetworkPeerWhitelist object, merging whitelist path operations with
 * base-object child behaviour; relocate returns this interface so chained navigation keeps its
 * type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseNetworkPeerWhitelistPath<RE, PE>  
    extends NetworkPeerWhitelistPath<RE, NetworkPeerWhitelist, PE>,
      BaseObjectChildPath<RE, PE, NetworkPeerWhitelist> {


  @Override
  BaseNetworkPeerWhitelistPath<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);
  
}
