package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Typesafe access to a {@link RoutingDomain}s contained in {@link ConfigStatusConfiguration}s.
 * 
 * @param <RE> The type of the element the return function leads to.
 * @param <PE> The type of the element the predecessor function leads to.
 * 
 * @see RoutingDomain
 */
public interface BaseRoutingDomainStackPath<RE, PE>
        extends
            RoutingDomainPath<RE, TelephonyRouterStack, PE>,
            BaseObjectChildPath<RE, PE, TelephonyRouterStack> {
    /**
     * Narrows the return type so relocation keeps the routing domain sub-path methods available
     * without casts.
     */
    @Override
    public BaseRoutingDomainStackPath<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);
}
