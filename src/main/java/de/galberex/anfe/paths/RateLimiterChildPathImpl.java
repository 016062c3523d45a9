/*
 * Binds RateLimiter.SORT to a parent path to list RateLimiter objects, and creates each object
 * path with this list path as its parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class RateLimiterChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, RateLimiter>
        implements RateLimiterChildPath<RE, PE> {
    
    RateLimiterChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, RateLimiter.SORT);
    }
    
    @Override
    public final BaseRateLimiterPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        // With this path as parent, the object path's table lookup goes through this path's
        // element.
        return new RateLimiterChildPath.RateLimiterPathImpl<>(this, baseObjectName);
    }
    
}
