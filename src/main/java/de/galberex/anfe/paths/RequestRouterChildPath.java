/*
 * Declares the child path from a parent element to its RequestRouter objects, plus a concrete
 * router path whose object table is the parent path's own element. The nested class builds primary
 * and secondary side-route paths by passing itself, with a route index, to the route
 * implementations in RequestRouterPath. Relocating keeps the same parent path and swaps only the
 * object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Child path to the {@link RequestRouter} objects of a parent element.
 */

public interface RequestRouterChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, RequestRouter> {

    /**
     * Narrows the inherited return type so callers get the router-specific sub-path methods
     * without casting.
     */
    @Override
    BaseRequestRouterPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName objectName);

    /**
     * Router path used when the parent path's element is itself the object table.
     */
    public static final class RequestRouterStackPathImpl<RE>
            extends BaseRequestRouterPathImpl<RE, ConfigStatusObjectTable> {

        RequestRouterStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                                   CsObjectRecordName objectName) {
            super(parentPath, objectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // The table is not stored; it is resolved again through the parent path on every call,
            // so it follows whatever configuration is passed in.
            return this.parentPath.getElement(configuration);
        }

        @Override
        public RequestRouterStackPathImpl<RE> relocate(CsObjectRecordName objectName, ConfigStatusConfiguration configuration) {
            // The configuration argument is not used here; only the object name changes, and the
            // parent path is shared with the new instance.
            return new RequestRouterStackPathImpl<RE>(parentPath, objectName);
        }

        @Override
        public RequestRouterSideRoutePath<RE, RequestRouter, RequestRouter> primarySideRoutePath(int routeIndex) {
            // The primary and secondary route paths are built from this same instance and differ
            // only in the class used.
            return new RequestRouterPath.PrimarySideRoutePathImpl<RE, RequestRouter>(this, routeIndex);
        }

        @Override
        public RequestRouterSideRoutePath<RE, RequestRouter, RequestRouter> secondarySideRoutePath(int routeIndex) {
            return new RequestRouterPath.SecondarySideRoutePathImpl<RE, RequestRouter>(this, routeIndex);
        }

    }

}
