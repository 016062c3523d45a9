/*
 * Returns one route list of a routing domain over IPC: either the establishment routes or the path
 * replacement routes, chosen by the optional "mode" parameter. It reads the backend's working copy
 * of the configuration after a read-permission check and finds the domain. It then converts the
 * list with a response format picked by the request's major version. PbExceptions become error
 * responses, and both references are released in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteListRest;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteListRestV0;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteType;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetRoutingDomainRoutesFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsGetRoutingDomainRoutesFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
		        													 .getConfig()
		        													 .getValue0()
		        													 .orElse(null);
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

			    	// ------------------------------------------------------------
			    	// get the route type mode

		        	PbOptional<String> routeTypeStr = request.getParams().getValue("mode");
					// When fromString yields no value for the "mode" parameter, the mode defaults
					// to ESTABLISHMENT.
					AnfeIpcxRoutingDomainRouteType mode = AnfeIpcxRoutingDomainRouteType.fromString(routeTypeStr).orElse(AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT);

		    		// ------------------------------------------------------------
			    	// get the routes

			        TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(request, config.getData().getObjects().routingDomains());
			        RoutingDomainRouteList routes;
			        // Only ESTABLISHMENT selects the establishment routes; every other mode value
			        // falls to the else branch and gets the path replacement routes.
			        if (mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT) {
			        	// The cast assumes the domain's config is a RoutingDomainOptions; a
			        	// ClassCastException would not be caught by the PbException handler.
			        	routes = ((RoutingDomainOptions)routingDomain.getConfig()).getEstablishmentRoutes();
			        } else {
			        	routes = ((RoutingDomainOptions)routingDomain.getConfig()).getPathReplacementRoutes();
			        }

					// ------------------------------------------------------------
		    		// create response

			    	int version = request.getVersion().getMajor().intValue();
			        // Major version 0 gets the V0 conversion, and every other major version, for
			        // example 1 or 2, gets the current RoutingDomainRouteListRest form.
			        if (version == 0) {
			        	request.setResponse(RoutingDomainRouteListRestV0.toIpcxStruct(routes));
			        } else {
			        	request.setResponse(RoutingDomainRouteListRest.toIpcxStruct(routes));
			        }
		        } finally {
		        	// The backend entry is released on every path out of the inner try.
		        	References.cleanup(backendEntry);
		        }
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Errors from the permission check, the backend lookup, the null check or the domain
			// lookup are answered here as PbException responses.
			request.setResponseError(e);
		}
	}

}
