package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for an OAuth client record, exposing its HTTP client sub-path.
 */
public abstract class BaseOauthClientPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, OauthClient>
	implements
		BaseOauthClientPath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects OAuth client records.
	 */
	BaseOauthClientPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, OauthClient.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link OauthClient} element as {@link Optional}
	 */
	@Override
	public final PbOptional<OauthClient> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// An unknown name gives an empty Optional.
		return getObjectTable(configuration).oauthClients().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseOauthClientPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * A new sub-path per call, parented on this path.
	 */
	@Override
	public final SubHttpClientPath<RE, OauthClient, OauthClient> httpClientPath() {
		return new OauthClientPath.HttpClientPathImpl<>(this);
	};
}
