/*
 * Answers an IPC request with whether one routing domain has the MAINTENANCE_ROUTE flag set. After
 * a read-permission check it takes the working copy of the configuration from the request's
 * backend and locates the domain through AnfeIpcxsRoutingDomainUtils. It then writes ENABLED or
 * DISABLED under the module's value address. Any PbException along the way becomes an error
 * response, and the backend entry and web backend are released in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingEnabledDisabled;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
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

public class AnfeIpcxsGetRoutingDomainRouteInMaintenanceFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsGetRoutingDomainRouteInMaintenanceFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// Read permissions are enough here, because the configuration is only inspected.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
		        													 .getConfig()
		        													 .getValue0()
		        													 .orElse(null);
		        	// An absent working copy becomes a PbException, which is answered as an error
		        	// below.
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

			    	// ------------------------------------------------------------
					// get inMaintenance status

					PbFlagSet<TelrtFlag> flags = ((RoutingDomainOptions)routingDomain.getConfig()).getFlags();
					// Only the known flags are searched, so the answer depends solely on whether
					// MAINTENANCE_ROUTE is among them.
					boolean isRouteInMaintenance = flags.getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

			    	// ------------------------------------------------------------
					// create the response

					PbStore.Builder responseBuilder = PbStore.Builder.newInstance();

					// With the flag present the value is the string form of ENABLED, and otherwise
					// it is the string form of DISABLED.
					responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS, isRouteInMaintenance ? AnfeIpcxRoutingEnabledDisabled.ENABLED.toString() : AnfeIpcxRoutingEnabledDisabled.DISABLED.toString());
					request.setResponse(responseBuilder.build());
				} finally {
					// The backend entry is released whether the response was set or an exception
					// was thrown.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// A PbException from the permission check, the lookups or the null check becomes the
			// error response.
			request.setResponseError(e);
		}
	}

}
