/*
 * Answers an IPC request with the source telephony stack names configured for one routing domain.
 * After a read-permission check it looks the domain up in the backend's working copy of the
 * configuration and sends the names' store as the response. PbExceptions become error responses,
 * and both references are released in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetRoutingDomainSourceNodeFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsGetRoutingDomainSourceNodeFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// Only read permission is required, since nothing is written.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
		        													 .getConfig()
		        													 .getValue0()
		        													 .orElse(null);
		        	// An absent working copy becomes a PbException and so an error response.
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

					// The lookup uses the request and the routing domain table; any PbException it
					// raises ends in the catch below.
					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

			    	// ------------------------------------------------------------
					// create the response

					request.setResponse(((RoutingDomainOptions)routingDomain.getConfig()).getSourceTelephonyStackNames().store());
				} finally {
					// The backend entry is released on every path.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// A PbException from any step above becomes the error response instead of propagating.
			request.setResponseError(e);
		}
	}

}
