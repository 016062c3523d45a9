package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a QoS profile record that is its own base object.
 */
public interface BaseQosProfilePath<RE, PE>
	extends
		QosProfilePath<RE, QosProfile, PE>,
		BaseObjectChildPath<RE, PE, QosProfile> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseQosProfilePath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
