/*
 * Reads the working copy configuration of the backend chosen by the request, finds the routing
 * domain the request names and answers with that domain's proceeding setting as one value. Nothing
 * is written back. The web backend and the backend entry are held in nested try/finally blocks and
 * are released innermost first. Any PbException from these steps becomes the request's error
 * response.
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
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Answers whether "proceeding" is set for one routing domain. The answer is ENABLED or DISABLED,
 * stored under VALUE_ADDRESS.
 */
public class AnfeIpcxsGetRoutingDomainProceedingSignalFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsGetRoutingDomainProceedingSignalFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		// This check runs outside the try block, so a null request is not caught as a PbException
		// and gets no IPCX error response.
		PbArguments.checkNotNull(request, "request");

		try {
			// The singleton is fetched inside the try, so a PbException from getOrThrow is
			// answered as an error response.
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// Reading only needs read permission, unlike the enable, disable and remove
				// handlers.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

		        // The backend entry is resolved from the request only after the permission check
		        // has passed, so a caller without read permission never reaches a backend.
		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
		        	// A missing working copy is turned into null, so the check below can raise a
		        	// PbException that the outer catch reports.
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
		        													 .getConfig()
		        													 .getValue0()
		        													 .orElse(null);
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

					// ------------------------------------------------------------
		        	// get the routing domain

					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());

			    	// ------------------------------------------------------------
					// create the response

					PbStore.Builder responseBuilder = PbStore.Builder.newInstance();

					// The config is cast to RoutingDomainOptions. A routing domain whose config is
					// another type would fail here with a ClassCastException, not a PbException.
					responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS, ((RoutingDomainOptions)routingDomain.getConfig()).isProceeding() ? AnfeIpcxRoutingEnabledDisabled.ENABLED.toString() : AnfeIpcxRoutingEnabledDisabled.DISABLED.toString());
					// This is the only place a success response is set. Any exception thrown above
					// leaves the request to the catch.
					request.setResponse(responseBuilder.build());
				} finally {
					// The backend entry is released before webBackend, also when the lookup or the
					// cast throws.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Backend, permission, lookup and missing-config failures all end here. The
			// ClassCastException described above is not a PbException, so it is not caught here.
			request.setResponseError(e);
		}
	}

}
