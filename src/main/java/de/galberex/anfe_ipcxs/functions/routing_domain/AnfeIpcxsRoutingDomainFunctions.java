/*
 * Publishes the routing-domain API in two registries. During _register, each operation name first
 * gets a handler object in the Ipcx function registry, then a REST mapping under the same name in
 * IpcxRest. _deregister removes every one of those names from both registries. The class keeps no
 * state, and its two static methods are linked only by the shared name constants, so the list in
 * _register and the list in _deregister must be edited together. Enable/disable pairs reuse one
 * handler class, built twice with a boolean that selects the direction.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.routing_domain.AnfeIpcxsRoutingDomainsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Both methods only forward to the static registries of Ipcx and IpcxRest, so any handling of
 * duplicate or unknown names is decided by those registries, not here.
 */
public class AnfeIpcxsRoutingDomainFunctions {

    /**
     * Registers 20 operations as pairs of calls. The first call, Ipcx.registerFunction, takes the
     * name, an integer argument, a new handler instance and PbOptional.empty(). The second,
     * IpcxRest.registerFunction, takes the same name and a mapping-options constant from
     * AnfeIpcxsRoutingDomainsMappings. Each call creates its own handler object, so no two names
     * share an instance, even where the same class appears twice with different constructor flags.
     */
    public static void _register() {

        // Registration of routing domain api functions:
        // add ,set, get, remove, 

        // anyNodeGetRoutingDomains
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTING_DOMAINS,
                0,
                new AnfeIpcxsGetRoutingDomainsFunc(),
                PbOptional.empty());

        // REST mapping for the get-routing-domains handler registered just above. The name
        // constant must match the one given to Ipcx, because that name is the only link between
        // the two entries.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTING_DOMAINS,
                AnfeIpcxsRoutingDomainsMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // anyNodeAddRoutingDomain
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTING_DOMAIN,
                1,
                new AnfeIpcxsAddRoutingDomainFunc(),
                PbOptional.empty());

        // The domain-level mapping constants (GET, ADD, SET, REMOVE) omit ROUTING_DOMAIN from
        // their names, unlike the function-name constants they are paired with.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTING_DOMAIN,
                AnfeIpcxsRoutingDomainsMappings.ADD_FUNCTION_MAPPING_OPTIONS);

        // anyNodeSetRoutingDomain
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTING_DOMAIN,
                1,
                new AnfeIpcxsSetRoutingDomainFunc(),
                PbOptional.empty());

        // The set operation pairs with SET_FUNCTION_MAPPING_OPTIONS, so changing its REST shape
        // means editing that constant, not this call.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTING_DOMAIN,
                AnfeIpcxsRoutingDomainsMappings.SET_FUNCTION_MAPPING_OPTIONS);

        // anyNodeRemoveRoutingDomain
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTING_DOMAIN,
                0,
                new AnfeIpcxsRemoveRoutingDomainFunc(),
                PbOptional.empty());

        // This call completes the four domain-level operations; the entries after it act on a
        // domain's signal, maintenance mode, routes and source nodes.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTING_DOMAIN,
                AnfeIpcxsRoutingDomainsMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeGetProceedingSignal
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_PROCEEDING_SIGNAL,
                0,
                new AnfeIpcxsGetRoutingDomainProceedingSignalFunc(),
                PbOptional.empty());

        // Proceeding-signal group: a getter, then an enable entry and a disable entry, each with
        // its own REST mapping constant.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_PROCEEDING_SIGNAL,
                AnfeIpcxsRoutingDomainsMappings.GET_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS);

        // anyNodeEnableProceedingSignal
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_PROCEEDING_SIGNAL,
                0,
                new AnfeIpcxsEnableDisableRoutingDomainProceedingSignalFunc(true),
                PbOptional.empty());

        // The enable handler above was constructed with true; it shares its class with the disable
        // entry below, so a change to that class affects both names.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_PROCEEDING_SIGNAL,
                AnfeIpcxsRoutingDomainsMappings.ENABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS);

        // anyNodeDisableProceedingSignal
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_PROCEEDING_SIGNAL,
                0,
                new AnfeIpcxsEnableDisableRoutingDomainProceedingSignalFunc(false),
                PbOptional.empty());

        // The disable counterpart, constructed with false. Its mapping constant is separate, so
        // its REST route is configured independently even though the handler logic is shared.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_PROCEEDING_SIGNAL,
                AnfeIpcxsRoutingDomainsMappings.DISABLE_PROCEEDING_SIGNAL_FUNCTION_MAPPING_OPTIONS);

        // anyNodeGetRouteInMaintenanceMode
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE,
                0,
                new AnfeIpcxsGetRoutingDomainRouteInMaintenanceFunc(),
                PbOptional.empty());

        // The route-in-maintenance group repeats the get/enable/disable layout of the
        // proceeding-signal group.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE,
                AnfeIpcxsRoutingDomainsMappings.GET_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeEnableRouteInMaintenanceMode
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE,
                0,
                new AnfeIpcxsEnableDisableRoutingDomainRouteInMaintenanceFunc(true),
                PbOptional.empty());

        // The maintenance-mode enable entry comes from the handler constructed with true.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE,
                AnfeIpcxsRoutingDomainsMappings.ENABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeDisableRouteInMaintenanceMode
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE,
                0,
                new AnfeIpcxsEnableDisableRoutingDomainRouteInMaintenanceFunc(false),
                PbOptional.empty());

        // The maintenance-mode disable entry comes from the same handler class, constructed with
        // false.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE,
                AnfeIpcxsRoutingDomainsMappings.DISABLE_ROUTE_IN_MAINTENANCE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeGetRoutes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTES,
                1,
                new AnfeIpcxsGetRoutingDomainRoutesFunc(),
                PbOptional.empty());

        // Route-level operations begin here, starting with the route listing, whose mapping is
        // GET_ROUTES_FUNCTION_MAPPING_OPTIONS.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTES,
                AnfeIpcxsRoutingDomainsMappings.GET_ROUTES_FUNCTION_MAPPING_OPTIONS);

        // anyNodeCloneRoute
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_CLONE_ROUTING_DOMAIN_ROUTES,
                0,
                new AnfeIpcxsCloneRoutingDomainRouteFunc(),
                PbOptional.empty());

        // The function name reads CLONE_ROUTING_DOMAIN_ROUTES while the mapping constant reads
        // CLONE_ROUTE_FUNCTION_MAPPING_OPTIONS, so searching for one spelling will not find the
        // other.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_CLONE_ROUTING_DOMAIN_ROUTES,
                AnfeIpcxsRoutingDomainsMappings.CLONE_ROUTE_FUNCTION_MAPPING_OPTIONS);
        
        // anyNodeEnableRoutingDomainRoutes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTING_DOMAIN_ROUTES,
                0,
                new AnfeIpcxsEnableDisableRoutingDomainRouteFunc(),
                PbOptional.empty());
        
        // Unlike the signal and maintenance handlers, this enable/disable handler class is created
        // without a boolean flag. Its mapping constant is ENABLE_ROUTE_FUNCTION_MAPPING_OPTIONS,
        // which does not match the function-name constant.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTING_DOMAIN_ROUTES,
                AnfeIpcxsRoutingDomainsMappings.ENABLE_ROUTE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeAddRoute
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTE,
                1,
                new AnfeIpcxsAddRoutingDomainRouteFunc(),
                PbOptional.empty());

        // Adding a single route maps through ADD_ROUTE_FUNCTION_MAPPING_OPTIONS, separate from the
        // domain-level ADD mapping.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTE,
                AnfeIpcxsRoutingDomainsMappings.ADD_ROUTE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeSetRoute
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTE,
                1,
                new AnfeIpcxsSetRoutingDomainRouteFunc(),
                PbOptional.empty());

        // Setting a route likewise has its own mapping, SET_ROUTE_FUNCTION_MAPPING_OPTIONS,
        // distinct from the domain-level SET.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTE,
                AnfeIpcxsRoutingDomainsMappings.SET_ROUTE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeRemoveRoute
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTE,
                1,
                new AnfeIpcxsRemoveRoutingDomainRouteFunc(),
                PbOptional.empty());

        // Removing a route maps through REMOVE_ROUTE_FUNCTION_MAPPING_OPTIONS; after it come the
        // source-node operations.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTE,
                AnfeIpcxsRoutingDomainsMappings.REMOVE_ROUTE_FUNCTION_MAPPING_OPTIONS);

        // anyNodeGetSourceNodes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_SOURCE_NODES,
                0,
                new AnfeIpcxsGetRoutingDomainSourceNodeFunc(),
                PbOptional.empty());

        // Source-node group: get, set, add and remove, each registered as one handler plus one
        // REST mapping.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_SOURCE_NODES,
                AnfeIpcxsRoutingDomainsMappings.GET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS);

        // anyNodeSetSourceNodes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_SOURCE_NODES,
                0,
                new AnfeIpcxsSetRoutingDomainSourceNodesFunc(),
                PbOptional.empty());

        // The set-source-nodes handler is paired with SET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_SOURCE_NODES,
                AnfeIpcxsRoutingDomainsMappings.SET_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS);

        // anyNodeAddSourceNodes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_SOURCE_NODES,
                1,
                new AnfeIpcxsAddRoutingDomainSourceNodesFunc(),
                PbOptional.empty());

        // The add-source-nodes handler is paired with ADD_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_SOURCE_NODES,
                AnfeIpcxsRoutingDomainsMappings.ADD_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS);

        // anyNodeRemoveSourceNodes
        Ipcx.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_SOURCE_NODES,
                2,
                new AnfeIpcxsRemoveRoutingDomainSourceNodesFunc(),
                PbOptional.empty());

        // Last pair registered; any new operation added after it needs matching calls in
        // _deregister.
        IpcxRest.registerFunction(
                AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_SOURCE_NODES,
                AnfeIpcxsRoutingDomainsMappings.REMOVE_SOURCE_NODES_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Undoes _register by name only. For each of the same 20 names, in the same order as
     * registration, it calls Ipcx.deregisterFunction and then IpcxRest.deregisterFunction. No
     * handler references are needed, because removal goes by name.
     */
    public static void _deregister() {

        // Each name appears in both calls; dropping either line would leave that name in one of
        // the two registries.
        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTING_DOMAINS);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTING_DOMAINS);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTING_DOMAIN);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTING_DOMAIN);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTING_DOMAIN);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTING_DOMAIN);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTING_DOMAIN);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTING_DOMAIN);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_PROCEEDING_SIGNAL);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_PROCEEDING_SIGNAL);

        // The enable and disable names share one handler class but were registered separately, so
        // each must also be removed separately.
        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_PROCEEDING_SIGNAL);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_PROCEEDING_SIGNAL);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_PROCEEDING_SIGNAL);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_PROCEEDING_SIGNAL);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_ROUTES);
        
        // This pair uses the same CLONE_ROUTING_DOMAIN_ROUTES name that was passed to both
        // registrations in _register.
        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_CLONE_ROUTING_DOMAIN_ROUTES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_CLONE_ROUTING_DOMAIN_ROUTES);
        
        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTING_DOMAIN_ROUTES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ENABLE_ROUTING_DOMAIN_ROUTES);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_ROUTE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_ROUTE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTE);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_ROUTE);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_SOURCE_NODES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_GET_SOURCE_NODES);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_SOURCE_NODES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_SET_SOURCE_NODES);

        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_SOURCE_NODES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_ADD_SOURCE_NODES);

        // Closes the list, mirroring the last registration in _register.
        Ipcx.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_SOURCE_NODES);
        IpcxRest.deregisterFunction(AnfeIpcxRoutingDomainFunctionNames.FUNCTION_ANYNODE_REMOVE_SOURCE_NODES);
    }
}
