package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a REST client route supervision record, exposing its HTTP client sub-path.
 */
public abstract class BaseRestClientRouteSupervisionPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, RestClientRouteSupervision>
	implements
		BaseRestClientRouteSupervisionPath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects REST client route supervision records.
	 */
	BaseRestClientRouteSupervisionPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, RestClientRouteSupervision.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link RestClientRouteSupervision} element as {@link Optional}
	 */
	@Override
	public final PbOptional<RestClientRouteSupervision> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// An absent record yields an empty Optional.
		return getObjectTable(configuration).restClientRouteSupervisions().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseRestClientRouteSupervisionPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
	
	/**
	 * A new sub-path per call, parented on this path.
	 */
	@Override
	public final SubHttpClientPath<RE, RestClientRouteSupervision, RestClientRouteSupervision> httpClientPath() {
		return new RestClientRouteSupervisionPath.HttpClientPathImpl<>(this);
	};
}
