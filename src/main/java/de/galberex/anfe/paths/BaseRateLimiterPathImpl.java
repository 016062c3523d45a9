package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base path for a rate limiter record; no sub-paths are added here.
 */
public abstract class BaseRateLimiterPathImpl<RE, PE>
	extends
		BaseObjectChildPathImpl<RE, PE, RateLimiter>
	implements
		BaseRateLimiterPath<RE, PE> {
	/**
	 * Package-private; the sort handed up selects rate limiter records.
	 */
	BaseRateLimiterPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, RateLimiter.SORT);
	}

	/**
	 * Retrieves the referenced element from the model
	 * 
	 * @param configuration model to resolve from
	 * @return {@link RateLimiter} element as {@link Optional}
	 */
	@Override
	public final PbOptional<RateLimiter> getElement(ConfigStatusConfiguration configuration) {
		// Null configuration is rejected before the lookup.
		PbArguments.checkNotNull(configuration, "configuration");
		// A missing rate limiter comes back as an empty Optional.
		return getObjectTable(configuration).rateLimiters().get(baseObjectName);
	}

	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	public abstract BaseRateLimiterPathImpl<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
