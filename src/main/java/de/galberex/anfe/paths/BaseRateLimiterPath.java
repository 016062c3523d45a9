package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a rate limiter record that is its own base object.
 */
public interface BaseRateLimiterPath<RE, PE>
	extends
		RateLimiterPath<RE, RateLimiter, PE>,
		BaseObjectChildPath<RE, PE, RateLimiter> {
	/**
	 * @param target the target to operate on
	 * @param configuration the configuration to apply to
	 * @return relocated path of the original path accommodating provided target
	 */
	@Override
	BaseRateLimiterPath<RE, PE> relocate(CsObjectRecordName target, ConfigStatusConfiguration configuration);
}
