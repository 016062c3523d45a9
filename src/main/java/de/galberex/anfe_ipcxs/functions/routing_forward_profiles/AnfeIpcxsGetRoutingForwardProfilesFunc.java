/*
 * Answers a read request with the table of telephony router forwarders from the current working
 * copy of the anynode configuration. It needs only read permissions and changes nothing, so the
 * response is set directly rather than through a set-config callback.
 */
package de.galberex.anfe_ipcxs.functions.routing_forward_profiles;

import de.galberex.anfe.rest.objects.routing_forward_profiles.TelephonyRouterForwarderDomainTableRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import lombok.val;

public class AnfeIpcxsGetRoutingForwardProfilesFunc implements IpcxInvokeFunc<PbRcObject> {

	@Override
	public void invoke( IpcxRequest request, PbOptional<PbRcObject> closure ) {
		PbArguments.checkNotNull( request, "request" );

		try {
			val webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Check permissions
				webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS );

				// Get and check backend entry
				val backendEntry = webBackend.backendsService().getBackendEntry( request ).getOrThrow();
				try {
					// Get the config
					val config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse( null );
					if ( config == null ) {
						throw PbException.newInstance( "The anynode configuration is unavailable." );
					}

					// Parameters
					var completeData = request.getParams().getValueBool( "completeData" ).orElse( false );

					// Get table of telephony router forwarders
					var objectTable = config.getData().getObjects();
					// completeData defaults to false when the parameter is absent, and it is
					// passed to the conversion together with the whole object table.
					var routingForwardProfilesTable = objectTable.telephonyRouterForwarderDomains();

					// Send response
					var response = TelephonyRouterForwarderDomainTableRest.toIpcxStruct( routingForwardProfilesTable, objectTable, completeData );
					request.setResponse( response );
				} finally {
					References.cleanup( backendEntry );
				}
			} finally {
				References.cleanup( webBackend );
			}
		} catch ( PbException exception ) {
			request.setResponseError( exception );
		}
	}

}
