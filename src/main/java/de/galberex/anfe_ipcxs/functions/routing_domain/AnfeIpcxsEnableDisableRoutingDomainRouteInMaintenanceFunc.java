/*
 * Switches the MAINTENANCE_ROUTE flag of one routing domain on or off in response to an IPC
 * request, depending on the flag given at construction. It checks write permissions, reads the
 * working copy of the configuration from the request's backend and finds the domain. If the flag
 * already has the wanted state, it answers at once with an empty response. Otherwise it rebuilds
 * the domain, the object table and the whole configuration through builders. It then hands the new
 * configuration to the backend's request handle service, together with callbacks that answer the
 * request on success or on failure.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.telrt.TelrtFlag;

public class AnfeIpcxsEnableDisableRoutingDomainRouteInMaintenanceFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	private final boolean enable;

	/**
	 * True makes invoke set MAINTENANCE_ROUTE and false makes it clear the flag.
	 */
	public AnfeIpcxsEnableDisableRoutingDomainRouteInMaintenanceFunc(boolean enable) {
		this.enable = enable;
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		// This check sits outside the try, so whatever it raises is not turned into an error
		// response by the catch at the bottom.
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// The permission check comes before the backend entry is fetched; if it throws,
				// the outer finally still releases webBackend.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
					// ------------------------------------------------------------
			    	// get the current config
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
			        												 .getConfig()
			        												 .getValue0()
			        												 .orElse(null);
		        	// An absent working copy is mapped to null by orElse, and this check turns it
		        	// into a PbException, which the final catch sends back as an error response.
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

			    	// ------------------------------------------------------------
		        	// get the objects table
					ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

					// ------------------------------------------------------------
					// get the objects configuration
					TelephonyRouterStack.Builder objectBuilder = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains()).newBuilder();

					// The options are edited through their own builder because the domain builder
					// only takes a finished options object back in setConfig.
					RoutingDomainOptions.Builder objectConfigBuilder = objectBuilder.getConfig().newBuilder();

					PbFlagSet<TelrtFlag> flags = objectConfigBuilder.getFlags();
					boolean isRouteInMaintenance = flags.getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

					// This is an early exit when nothing would change: for example, with enable
					// true and the flag already present, the request gets an empty store and no
					// configuration is submitted. The return still runs both finally blocks.
					if (isRouteInMaintenance == this.enable) {
						request.setResponse(PbStore.getEmptyInstance());
						return;
					}

					if (this.enable) {
						// The set returned by addKnownFlags is written back with setFlags; the
						// builder only takes on the change through that call.
						objectConfigBuilder.setFlags(flags.addKnownFlags(TelrtFlag.MAINTENANCE_ROUTE));
					} else {
						objectConfigBuilder.setFlags(flags.removeKnownFlags(TelrtFlag.MAINTENANCE_ROUTE));
					}
					// Without this step the rebuilt options would be dropped and the built domain
					// would keep its old flags.
					objectBuilder.setConfig(objectConfigBuilder.build());

					// ------------------------------------------------------------
					// build new config status configuration
					objectTableBuilder.routingDomains().add(objectBuilder.build());

					// The object table builder was copied from the old objects and now also holds
					// the rebuilt domain. It replaces the objects in a builder made from the old
					// data, which supplies everything else in the new configuration.
					ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();

					// ------------------------------------------------------------
					// build new anynode configuration
					AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);
					// This success callback ignores the request and configuration it is given and
					// answers the captured request with an empty store; failures go to the shared
					// SETTING_CONFIG_FAILED_FUNC, which forwards the exception as the error
					// response.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> request.setResponse(PbStore.getEmptyInstance());

					// ------------------------------------------------------------
					// handle with backend service
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
				} finally {
					// This runs on every path out of the inner try, including the early return and
					// thrown exceptions.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Every PbException raised above, from the permission check, the backend lookup, the
			// null check or the domain lookup, becomes the error response. Other exception types
			// are not caught here.
			request.setResponseError(e);
		}
	}

	// ################################################################################
	// ## Constants ##
	// ################################################################################

    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

}
