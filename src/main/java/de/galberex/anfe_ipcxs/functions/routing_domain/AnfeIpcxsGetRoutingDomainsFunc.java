/*
 * Returns the whole routing domain table from the working copy configuration of the backend chosen
 * by the request, after checking read permission. The web backend and the backend entry are held
 * in nested try/finally blocks and released innermost first. Any PbException along the way becomes
 * the error response.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns the whole routing domain table of the current working copy, converted by the REST
 * mapper.
 */
public class AnfeIpcxsGetRoutingDomainsFunc implements IpcxInvokeFunc<PbRcObject> {

	// ################################################################################
	// ## Constructor ##
	// ################################################################################

	public AnfeIpcxsGetRoutingDomainsFunc() {
	}

	// ################################################################################
	// ## IpcxInvokeFunc ##
	// ################################################################################

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		// The null check runs before the try, so this failure is never turned into an error
		// response.
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();

			try {
				// Read permission is checked before the configuration is touched.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

		        // The backend entry is resolved from the request only after the permission check
		        // has passed.
		        BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();

		        try {
		        	// When there is no working copy, the value becomes null and the check below
		        	// reports an error instead of an empty table.
		        	AnynodeConfigSystemData config = backendEntry.backend()
		        													 .anynodeConfigWorkingCopyService()
		        													 .getConfig()
		        													 .getValue0()
		        													 .orElse(null);
		        	if (config == null) {
		        		throw PbException.newInstance("The anynode configuration is unavailable.");
		        	}

		        	// An empty table is passed on as it is. No extra check is made for zero
		        	// routing domains.
		        	request.setResponse(RoutingDomainTableRest.toIpcxStruct(config.getData().getObjects().routingDomains()));
		        } finally {
		        	// This runs before webBackend is released, also when the conversion throws.
		        	References.cleanup(backendEntry);
		        }
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Backend lookup, permission and missing-config failures are all reported here as the
			// request's error.
			request.setResponseError(e);
		}
	}

}
