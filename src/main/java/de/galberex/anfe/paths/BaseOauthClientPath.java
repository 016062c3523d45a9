package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to an OAuth client record that is its own base object.
 */
public interface BaseOauthClientPath<RE, PE>
	extends
		OauthClientPath<RE, OauthClient, PE>,
		BaseObjectChildPath<RE, PE, OauthClient> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseOauthClientPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
