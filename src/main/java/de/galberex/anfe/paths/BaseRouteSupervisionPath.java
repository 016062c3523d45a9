package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Shared contract for route supervision kinds used as base objects; BOE is bounded to
 * RouteSupervision so only those record types fit.
 */
public interface BaseRouteSupervisionPath<RE, PE, BOE extends RouteSupervision<?, ?>>
	extends
		RouteSupervisionPath<RE, BOE, PE, BOE>,
		BaseObjectChildPath<RE, PE, BOE> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseRouteSupervisionPath<RE, PE, BOE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
