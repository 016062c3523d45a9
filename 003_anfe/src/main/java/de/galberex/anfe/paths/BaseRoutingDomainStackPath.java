package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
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
            RoutingDomainPath<RE, RoutingDomain, PE>,
            BaseObjectChildPath<RE, PE, RoutingDomain> {
    /**
     * Narrows the return type so relocation keeps the routing domain sub-path methods available
     * without casts.
     */
    @Override
    public BaseRoutingDomainStackPath<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);
}
