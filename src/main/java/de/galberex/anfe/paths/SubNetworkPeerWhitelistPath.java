/*
 * Declares the sub-path form of NetworkPeerWhitelistPath. It addresses a NetworkPeerWhitelist
 * under a parent of type PE through SubObjectChildPath. As a NetworkPeerWhitelistPath, its third
 * type argument is PbOptional<PE>.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified sub path interface of {@link NetworkPeerWhitelistPath}
 * 
 */
public interface SubNetworkPeerWhitelistPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends NetworkPeerWhitelistPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, NetworkPeerWhitelist> {

	/**
	 * Redeclared to narrow the return type to SubNetworkPeerWhitelistPath.
	 */
	@Override
	public SubNetworkPeerWhitelistPath<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);
}
