package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a QoS profile record; no sub-paths are added here.
 */
public abstract class BaseQosProfilePathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, QosProfile>
	implements
		BaseQosProfilePath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects QoS profile records.
	 */
	BaseQosProfilePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, QosProfile.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link QosProfile} element as {@link Optional}
	 */
	@Override
	public final PbOptional<QosProfile> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// An unknown profile name gives an empty Optional.
		return getObjectTable(configuration).qosProfiles().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseQosProfilePathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
