package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Route supervision path whose base object is a number validation route supervision record,
 * combining its specific navigation with the generic route supervision contract.
 */
public interface BaseNumberValidationRouteSupervisionPath<RE, PE>
	extends
		NumberValidationRouteSupervisionPath<RE, NumberValidationRouteSupervision, PE>,
		BaseRouteSupervisionPath<RE, PE, NumberValidationRouteSupervision> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseNumberValidationRouteSupervisionPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
