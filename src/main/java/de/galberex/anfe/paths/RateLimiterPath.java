/*
 * Path type for a RateLimiter object reached from a base object record. It only narrows relocate,
 * so moving it to another base object name still returns a RateLimiterPath.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface RateLimiterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, RateLimiter> {
    
    @Override
    RateLimiterPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
    
}
