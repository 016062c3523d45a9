/*
 * Deletes one routing domain from the anynode configuration in response to an IPC request. After a
 * write-permission check it copies the object table of the backend's working copy, removes the
 * domain by name and rebuilds the whole configuration. It passes the result to the backend's
 * request handle service together with a success callback and a failure callback. The success
 * callback looks the domain up again in the configuration it receives: it answers with an internal
 * server error if the domain is still there, and otherwise with an empty response.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsRemoveRoutingDomainFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsRemoveRoutingDomainFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// Removing a domain changes the configuration, so write permissions are required.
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
		        	// An absent working copy becomes a PbException and so an error response.
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

			    	// ------------------------------------------------------------
		        	// get the objects table
					ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

					// ------------------------------------------------------------
					// get the routing domain
					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

					// ------------------------------------------------------------
					// remove from the new table
					objectTableBuilder.routingDomains().remove(routingDomain.getName());

					// ------------------------------------------------------------
					// build new config status configuration
					ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder().setObjects(objectTableBuilder.build()).build();

					// ------------------------------------------------------------
					// build new anynode configuration
					AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

					// The callback captures routingDomain so it can check the same name in the
					// configuration the service hands back, and it answers through the request it
					// is given rather than the captured one.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
						// verify that routing domain is really removed, error response otherwise
						PbOptional<TelephonyRouterStack> removedRoutingDomain = _newConfig.getData().getObjects().routingDomains().get(routingDomain.getName());
						// For example, if the removed domain was named X and the received
						// configuration still has an entry X, the request gets an internal server
						// error instead of success.
						if (removedRoutingDomain.isPresent()) {
							final String reason = "Routing domain was not removed.";
							_request.setResponseError(IpcxInternalServerException.newInstance(reason));
							return;
						}

						// Removal is confirmed, so the request gets an empty response.
						_request.setResponse();
					};

					// ------------------------------------------------------------
					// handle with backend service
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
				} finally {
					// This runs on every path out of the inner try, including when the domain
					// lookup or the null check throws.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// A PbException raised before the configuration is handed off becomes the error
			// response here.
			request.setResponseError(e);
		}
	}

	// ################################################################################
	// ## Constants ##
	// ################################################################################

    private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request, exception) -> request.setResponseError(exception);

}
