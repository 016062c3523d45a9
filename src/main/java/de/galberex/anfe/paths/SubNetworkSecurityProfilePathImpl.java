/*
 * Partial base for NetworkSecurityProfile sub paths. It registers the parent and the
 * NetworkSecurityProfile sort with SubObjectChildPathImpl and leaves relocate abstract. It exposes
 * one child, a digital identity and trust path, that takes this instance as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubNetworkSecurityProfilePath}.
 * 
 */
public abstract class SubNetworkSecurityProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, NetworkSecurityProfile> 
    implements SubNetworkSecurityProfilePath<RE, BOE, PE> {
	
	/**
	 * Package-private constructor; the sort is always NetworkSecurityProfile.SORT.
	 */
	SubNetworkSecurityProfilePathImpl( ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, NetworkSecurityProfile.SORT);
	}

	/**
	 * Abstract with a narrowed return type, so each concrete subclass returns its own relocated
	 * path.
	 */
	@Override
	public abstract SubNetworkSecurityProfilePathImpl<RE, BOE, PE> relocate(CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

	/**
	 * A new child path is created on every call with this path as its parent; final keeps
	 * subclasses from substituting another.
	 */
	@Override
	public final SubDigitalIdentityAndTrustPath<RE, BOE, NetworkSecurityProfile> digitalIdentityAndTrustPath() {
		return new NetworkSecurityProfilePath.DigitalIdentityAndTrustPathImpl<RE, BOE>(this);
	}
}
