package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a SIP authentication stack record that is its own base object.
 */
public interface BaseSipAuthenticationStackPath<RE, PE>
	extends
		SipAuthenticationStackPath<RE, SipAuthenticationStack, PE>,
		BaseObjectChildPath<RE, PE, SipAuthenticationStack> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseSipAuthenticationStackPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
