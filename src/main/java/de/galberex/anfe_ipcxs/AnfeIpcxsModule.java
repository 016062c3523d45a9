/*
 * Ties the IPCXS function groups to the runtime module lifecycle. getDependencies reports the four
 * modules this one builds on. startupImpl calls the static _register of each of 34 function
 * groups, and shutdownImpl calls each group's _deregister. The class keeps no per-instance state;
 * every field is a static constant. The calls in both lists are plain and sequential, with no
 * error handling of their own, so an exception from one group stops the rest of that list.
 */
package de.galberex.anfe_ipcxs;

import de.galberex.anfe_ipcxs.functions.active_sessions.AnfeIpcxsActiveSessionsFuntions;
import de.galberex.anfe_ipcxs.functions.anynode_directories.AnfeIpcxsDirectoryFunctions;
import de.galberex.anfe_ipcxs.functions.authentication_profiles.AnfeIpcxsAuthenticationProfilesFuntions;
import de.galberex.anfe_ipcxs.functions.backends.AnfeIpcxsBackendsFuntions;
import de.galberex.anfe_ipcxs.functions.call_history.AnfeIpcxsCallHistoryFuntions;
import de.galberex.anfe_ipcxs.functions.configuration.AnfeIpcxsConfigurationFuntions;
import de.galberex.anfe_ipcxs.functions.configuration_backup.AnfeIpcxsConfigurationBackupFuntions;
import de.galberex.anfe_ipcxs.functions.dashboard.AnfeIpcxsDashboardFunctions;
import de.galberex.anfe_ipcxs.functions.detached_objects.AnfeIpcxsDetachedObjectsFunctions;
import de.galberex.anfe_ipcxs.functions.dial_string_rewriting.AnfeIpcxsDialStringRewritingFunctions;
import de.galberex.anfe_ipcxs.functions.forwarded_session_recording.AnfeIpcxsForwardedSessionRecordingFunctions;
import de.galberex.anfe_ipcxs.functions.frontend.AnfeIpcxsFrontendFunctions;
import de.galberex.anfe_ipcxs.functions.hot_standby.AnfeIpcxsHotStandbyFunctions;
import de.galberex.anfe_ipcxs.functions.licenses.AnfeIpcxsLicensesFunctions;
import de.galberex.anfe_ipcxs.functions.live_trace.AnfeIpcxsLiveTraceFunctions;
import de.galberex.anfe_ipcxs.functions.maintenance_mode.AnfeIpcxsMaintenanceModeFunctions;
import de.galberex.anfe_ipcxs.functions.media_recording.AnfeIpcxsMediaRecordingFunctions;
import de.galberex.anfe_ipcxs.functions.message_history.AnfeIpcxsMessageHistoryFuntions;
import de.galberex.anfe_ipcxs.functions.monitor.AnfeIpcxsMonitorConfigFuntions;
import de.galberex.anfe_ipcxs.functions.ms_teams_sba.AnfeIpcxsMsTeamsSbaFuntions;
import de.galberex.anfe_ipcxs.functions.network_controller.AnfeIpcxsNetworkControllersFuntions;
import de.galberex.anfe_ipcxs.functions.nodes.AnfeIpcxsNodeFunctions;
import de.galberex.anfe_ipcxs.functions.policies.AnfeIpcxsPoliciesFunctions;
import de.galberex.anfe_ipcxs.functions.request_router.AnfeIpcxsRequestRouterFunctions;
import de.galberex.anfe_ipcxs.functions.roles.AnfeIpcxsRolesFunctions;
import de.galberex.anfe_ipcxs.functions.routing_domain.AnfeIpcxsRoutingDomainFunctions;
import de.galberex.anfe_ipcxs.functions.routing_forward_profiles.AnfeIpcxsRoutingForwardProfilesFunctions;
import de.galberex.anfe_ipcxs.functions.system_identifier.AnfeIpcxsSystemIdentifierFunctions;
import de.galberex.anfe_ipcxs.functions.system_resources.AnfeIpcxsSystemResourcesFunctions;
import de.galberex.anfe_ipcxs.functions.tracing.AnfeIpcxsTracingFunctions;
import de.galberex.anfe_ipcxs.functions.transport_connections.AnfeIpcxsTransportConnectionsFunctions;
import de.galberex.anfe_ipcxs.functions.users.AnfeIpcxsUsersFunctions;
import de.galberex.anfe_ipcxs.functions.version.AnfeIpcxsVersionFunctions;
import de.galberex.anfe_ipcxs.functions.webserver_connectors.AnfeIpcxsWebserverConnectorsFunctions;
import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.ipcx_ws.IpcxWsModule;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.runtime.PbRuntimeModule;
import com.google.common.collect.ImmutableSet;

/**
 * AnFe IPCXS library runtime module.
 */
public final class AnfeIpcxsModule extends PbRuntimeModule {

    /**
     * Shared store address named "value" for use elsewhere in the module.
     */
    public static final PbStoreAddress VALUE_ADDRESS = PbStoreAddress.newInstance("value");

    /**
     * Single module instance; the private constructor keeps it the only one.
     */
    public static final AnfeIpcxsModule INSTANCE = new AnfeIpcxsModule();



    /**
     * The function names belong to AnfeIpcxModule; the functions are registered with Ipcx and
     * IpcxRest and served over REST and the IPCX WebSocket, so those modules are started first.
     */
    private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(
            AnfeIpcxModule.INSTANCE,
            IpcxModule.INSTANCE,
            IpcxRestModule.INSTANCE,
            IpcxWsModule.INSTANCE);

    /**
     * This runs as the initializer of INSTANCE, during static initialization. Static fields
     * initialize in source order, so VALUE_ADDRESS is already set, but DEPENDENCIES is still null
     * and must not be read from here.
     */
    private AnfeIpcxsModule() {
        // Prevent instantiation.
    }

    /**
     * Returns the same immutable four-module set on every call, and callers cannot change it
     * through the returned reference.
     */
    @Override
    public ImmutableSet<PbRuntimeModule> getDependencies() {
        return DEPENDENCIES;
    }

    /**
     * Registers every function group when the runtime starts the module. A group added here must
     * also be deregistered in shutdownImpl, or its registration outlives the module.
     */
    @Override
    protected void startupImpl() {
        // Groups are registered one after another in this list order, which is not alphabetical,
        // for example Dashboard comes after Frontend. If any _register throws, the groups below it
        // are not registered and startupImpl ends with that exception.
        AnfeIpcxsActiveSessionsFuntions._register();
        AnfeIpcxsAuthenticationProfilesFuntions._register();
        AnfeIpcxsBackendsFuntions._register();
        AnfeIpcxsCallHistoryFuntions._register();
        AnfeIpcxsConfigurationFuntions._register();
        AnfeIpcxsConfigurationBackupFuntions._register();
        AnfeIpcxsDirectoryFunctions._register();
        AnfeIpcxsForwardedSessionRecordingFunctions._register();
        AnfeIpcxsFrontendFunctions._register();
        AnfeIpcxsDashboardFunctions._register();
        AnfeIpcxsDetachedObjectsFunctions._register();
        AnfeIpcxsDialStringRewritingFunctions._register();
        AnfeIpcxsHotStandbyFunctions._register();
        AnfeIpcxsLicensesFunctions._register();
        AnfeIpcxsLiveTraceFunctions._register();
        AnfeIpcxsMaintenanceModeFunctions._register();
        // Each call is static and takes no arguments, so nothing from this module instance is
        // handed to the groups.
        AnfeIpcxsMediaRecordingFunctions._register();
        AnfeIpcxsMessageHistoryFuntions._register();
        AnfeIpcxsMonitorConfigFuntions._register();
        AnfeIpcxsMsTeamsSbaFuntions._register();
        AnfeIpcxsNetworkControllersFuntions._register();
        AnfeIpcxsNodeFunctions._register();
        AnfeIpcxsPoliciesFunctions._register();
        AnfeIpcxsRequestRouterFunctions._register();
        AnfeIpcxsRolesFunctions._register();
        AnfeIpcxsRoutingDomainFunctions._register();
        AnfeIpcxsRoutingForwardProfilesFunctions._register();
        AnfeIpcxsSystemIdentifierFunctions._register();
        AnfeIpcxsSystemResourcesFunctions._register();
        AnfeIpcxsTracingFunctions._register();
        AnfeIpcxsTransportConnectionsFunctions._register();
        AnfeIpcxsUsersFunctions._register();
        AnfeIpcxsVersionFunctions._register();
        // This is the last of the 34 groups, and shutdownImpl names the same 34 in the same
        // sequence.
        AnfeIpcxsWebserverConnectorsFunctions._register();
    }

    /**
     * Deregisters in the same forward order that startupImpl used, not in reverse, so
     * ActiveSessions is removed first and WebserverConnectors last. Nothing here records which
     * groups were registered, so whenever this method runs it calls every group's _deregister,
     * whether or not that group's _register completed.
     */
    @Override
    protected void shutdownImpl() {
        // As in startup, an exception from one _deregister skips every call after it, so those
        // groups stay registered.
        AnfeIpcxsActiveSessionsFuntions._deregister();
        AnfeIpcxsAuthenticationProfilesFuntions._deregister();
        AnfeIpcxsBackendsFuntions._deregister();
        AnfeIpcxsCallHistoryFuntions._deregister();
        AnfeIpcxsConfigurationFuntions._deregister();
        AnfeIpcxsConfigurationBackupFuntions._deregister();
        AnfeIpcxsDirectoryFunctions._deregister();
        AnfeIpcxsForwardedSessionRecordingFunctions._deregister();
        AnfeIpcxsFrontendFunctions._deregister();
        AnfeIpcxsDashboardFunctions._deregister();
        AnfeIpcxsDetachedObjectsFunctions._deregister();
        AnfeIpcxsDialStringRewritingFunctions._deregister();
        AnfeIpcxsHotStandbyFunctions._deregister();
        AnfeIpcxsLicensesFunctions._deregister();
        AnfeIpcxsLiveTraceFunctions._deregister();
        AnfeIpcxsMaintenanceModeFunctions._deregister();
        AnfeIpcxsMediaRecordingFunctions._deregister();
        AnfeIpcxsMessageHistoryFuntions._deregister();
        AnfeIpcxsMonitorConfigFuntions._deregister();
        AnfeIpcxsMsTeamsSbaFuntions._deregister();
        AnfeIpcxsNetworkControllersFuntions._deregister();
        AnfeIpcxsNodeFunctions._deregister();
        AnfeIpcxsPoliciesFunctions._deregister();
        AnfeIpcxsRequestRouterFunctions._deregister();
        AnfeIpcxsRolesFunctions._deregister();
        AnfeIpcxsRoutingDomainFunctions._deregister();
        AnfeIpcxsRoutingForwardProfilesFunctions._deregister();
        AnfeIpcxsSystemIdentifierFunctions._deregister();
        AnfeIpcxsSystemResourcesFunctions._deregister();
        AnfeIpcxsTracingFunctions._deregister();
        AnfeIpcxsTransportConnectionsFunctions._deregister();
        AnfeIpcxsUsersFunctions._deregister();
        AnfeIpcxsVersionFunctions._deregister();
        // This pairs with the WebserverConnectors _register at the end of startupImpl, closing out
        // the 34th group.
        AnfeIpcxsWebserverConnectorsFunctions._deregister();
    }

}
