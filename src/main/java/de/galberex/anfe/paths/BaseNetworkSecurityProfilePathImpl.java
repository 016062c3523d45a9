package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path rooted at a network security profile record; the profile is both the base object and the
 * element, so both type slots are NetworkSecurityProfile.
 */
public abstract class BaseNetworkSecurityProfilePathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, NetworkSecurityProfile>
	implements
		BaseNetworkSecurityProfilePath<RE, PE> {
	/**
	 * Package-private, so only classes in this package can subclass it; the sort passed up fixes
	 * which record kind this path names.
	 */
	BaseNetworkSecurityProfilePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, NetworkSecurityProfile.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link NetworkSecurityProfile} element as {@link Optional}
	 */
	@Override
	public final PbOptional<NetworkSecurityProfile> getElement(ConfigStatusConfiguration configuration) {
		// Rejects a null configuration before any table lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// Looks up by name only; an absent profile gives an empty Optional rather than an error.
		return getObjectTable(configuration).networkSecurityProfiles().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseNetworkSecurityProfilePathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * Builds a fresh sub-path on each call, anchored at this path as its parent.
	 */
	@Override
	public final SubDigitalIdentityAndTrustPath<RE, NetworkSecurityProfile, NetworkSecurityProfile> digitalIdentityAndTrustPath() {
		return new NetworkSecurityProfilePath.DigitalIdentityAndTrustPathImpl<>(this);
	};
}
