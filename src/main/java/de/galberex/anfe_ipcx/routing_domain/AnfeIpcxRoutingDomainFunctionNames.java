/*
 * Declares the IPCX function identifiers for routing-domain operations, each pairing
 * AnfeIpcxModule.INSTANCE with a fixed function name built by IpcxName.newInstance. Callers refer
 * to these constants rather than spelling the names out themselves.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Holds only static constants, created once when the class is initialized.
 */
public class AnfeIpcxRoutingDomainFunctionNames {
    /**
     * Whole-domain calls: get the list, add, set and remove a routing domain.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_ROUTING_DOMAINS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetRoutingDomains"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_ROUTING_DOMAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddRoutingDomain"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_ROUTING_DOMAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetRoutingDomain"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_ROUTING_DOMAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveRoutingDomain"));
    /**
     * The proceeding signal has a get plus separate enable and disable functions; none of these
     * constants takes the on/off state as a flag.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_PROCEEDING_SIGNAL = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetProceedingSignal"));
    public static final IpcxFunction FUNCTION_ANYNODE_ENABLE_PROCEEDING_SIGNAL = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableProceedingSignal"));
    public static final IpcxFunction FUNCTION_ANYNODE_DISABLE_PROCEEDING_SIGNAL = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeDisableProceedingSignal"));
    /**
     * Maintenance mode follows the same pattern of one get and separate enable and disable
     * functions.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_ROUTE_IN_MAINTENANCE_MODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetRouteInMaintenanceMode"));
    public static final IpcxFunction FUNCTION_ANYNODE_ENABLE_ROUTE_IN_MAINTENANCE_MODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableRouteInMaintenanceMode"));
    public static final IpcxFunction FUNCTION_ANYNODE_DISABLE_ROUTE_IN_MAINTENANCE_MODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeDisableRouteInMaintenanceMode"));
    /**
     * The constant says ROUTES while the name string is anynodeGetRoutingDomainRoutes; the string,
     * not the constant name, is what IpcxName carries, so keep it unchanged when renaming the
     * constant.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_ROUTES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetRoutingDomainRoutes"));
    /**
     * These two constants end in the plural ROUTES, but both name strings end in the singular
     * Route.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_CLONE_ROUTING_DOMAIN_ROUTES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeCloneRoutingDomainRoute"));
    public static final IpcxFunction FUNCTION_ANYNODE_ENABLE_ROUTING_DOMAIN_ROUTES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableRoutingDomainRoute"));
    /**
     * Add, set and remove for a single route, each named with the RoutingDomainRoute stem.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_ROUTE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddRoutingDomainRoute"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_ROUTE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetRoutingDomainRoute"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_ROUTE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveRoutingDomainRoute"));
    /**
     * Source nodes can be replaced as a whole with the set function or changed step by step with
     * add and remove.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_SOURCE_NODES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetRoutingDomainSourceNodes"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_SOURCE_NODES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetRoutingDomainSourceNodes"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_SOURCE_NODES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddRoutingDomainSourceNodes"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_SOURCE_NODES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveRoutingDomainSourceNodes"));
}
