/*
 * Partial base for NetworkPeerWhitelist sub paths. It hands the parent and the
 * NetworkPeerWhitelist sort to SubObjectChildPathImpl and leaves relocate to subclasses. Its stack
 * accessor yields a NetworkController-typed child path whose parent is this instance.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubNetworkPeerWhitelistPath}.
 * 
 */
public abstract class SubNetworkPeerWhitelistPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, NetworkPeerWhitelist> 
    implements SubNetworkPeerWhitelistPath<RE, BOE, PE> {
	
	/**
	 * Package-private; the sort passed up is always NetworkPeerWhitelist.SORT.
	 */
	SubNetworkPeerWhitelistPathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, NetworkPeerWhitelist.SORT);
	}

	/**
	 * Concrete subclasses supply relocation and return their own type.
	 */
	@Override
	public abstract SubNetworkPeerWhitelistPathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

	/**
	 * Returns a new controller sub path on each call rather than a shared one; final stops
	 * subclasses from changing it.
	 */
	@Override
	public final SubNetworkControllerPath<RE, BOE, NetworkPeerWhitelist> stackPath() {
		return new NetworkPeerWhitelistPath.StackPathImpl<RE, BOE>(this);
	}
}
