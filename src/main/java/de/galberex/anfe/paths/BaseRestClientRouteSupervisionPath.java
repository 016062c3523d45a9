package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Route supervision path whose base object is a REST client route supervision record.
 */
public interface BaseRestClientRouteSupervisionPath<RE, PE>
	extends
		RestClientRouteSupervisionPath<RE, RestClientRouteSupervision, PE>,
		BaseRouteSupervisionPath<RE, PE, RestClientRouteSupervision> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseRestClientRouteSupervisionPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
