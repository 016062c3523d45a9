package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a number validation route supervision record; offers an HTTP client and a rewrite
 * domain sub-path.
 */
public abstract class BaseNumberValidationRouteSupervisionPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, NumberValidationRouteSupervision>
	implements
		BaseNumberValidationRouteSupervisionPath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects number validation route supervision records.
	 */
	BaseNumberValidationRouteSupervisionPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, NumberValidationRouteSupervision.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link NumberValidationRouteSupervision} element as {@link Optional}
	 */
	@Override
	public final PbOptional<NumberValidationRouteSupervision> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// Missing records come back as an empty Optional.
		return getObjectTable(configuration).numberValidationRouteSupervisions().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseNumberValidationRouteSupervisionPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * Each call returns a new sub-path with this path as parent.
	 */
	@Override
	public final SubHttpClientPath<RE, NumberValidationRouteSupervision, NumberValidationRouteSupervision> httpClientPath() {
		return new NumberValidationRouteSupervisionPath.HttpClientPathImpl<>(this);
	};
	
	/**
	 * Unlike httpClientPath this is not final, so subclasses may override it.
	 */
	@Override
	public SubTelephonyRewriteDomainPath<RE, NumberValidationRouteSupervision, NumberValidationRouteSupervision> rewriteDomainPath() {
		return new NumberValidationRouteSupervisionPath.TelephonyRewriteDomainPathImpl<>(this);
	};
}
