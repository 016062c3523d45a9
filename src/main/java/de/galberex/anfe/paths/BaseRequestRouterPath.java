package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Typesafe access to a {@link RequestRouter}s contained in {@link ConfigStatusConfiguration}s.
 * 
 * @param <RE> The type of the element the return function leads to.
 * @param <PE> The type of the element the predecessor function leads to.
 * 
 * @see RequestRouter
 */
public interface BaseRequestRouterPath<RE, PE>
        extends
            RequestRouterPath<RE, RequestRouter, PE>,
            BaseObjectChildPath<RE, PE, RequestRouter> {
    /**
     * Narrows the return type so relocation keeps the request router sub-path methods available
     * without casts.
     */
    @Override
    public BaseRequestRouterPath<RE, PE> relocate(final CsObjectRecordName newBaseObjectName, final ConfigStatusConfiguration configuration);
}
