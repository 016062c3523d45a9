/*
 * Resolves a named NetworkPeerWhitelist from a configuration and exposes its stack as a child path
 * typed as a network controller path. The child path is created anew on each call with this path
 * as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseNetworkPeerWhitelistPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, NetworkPeerWhitelist>
    implements BaseNetworkPeerWhitelistPath<RE, PE> {

  BaseNetworkPeerWhitelistPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // NetworkPeerWhitelist.SORT hands the parent class the object kind this path names.
    super(parentPath, baseObjectName, NetworkPeerWhitelist.SORT);
  }

  @Override
  public final PbOptional<NetworkPeerWhitelist> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    return getObjectTable(configuration).networkPeerWhitelists().get(baseObjectName);
  }
  
  @Override
  public abstract BaseNetworkPeerWhitelistPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  /**
   * Not final, so a subclass may return a different stack path.
   */
  @Override
  public SubNetworkControllerPath<RE, NetworkPeerWhitelist, NetworkPeerWhitelist> stackPath() {
    return new NetworkPeerWhitelistPath.StackPathImpl<>(this);
  }



  
}
