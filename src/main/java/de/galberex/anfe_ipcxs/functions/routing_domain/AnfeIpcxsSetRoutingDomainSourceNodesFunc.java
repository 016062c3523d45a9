package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import lombok.val;

/**
 * Sets the source telephony stacks of the named routing domain to the record names in the request
 * payload; the config is only changed once every name has been found.
 */
public class AnfeIpcxsSetRoutingDomainSourceNodesFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Function to forward exception while setting the anynode config to the ipcx request.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = ( request, exception ) -> {
		request.setResponseError( exception );
	};

	@Override
	public void invoke( IpcxRequest request, PbOptional<PbRcObject> closure ) {
		PbArguments.checkNotNull( request, "request" );

		try {
			val webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Check permissions
				webBackend.userManagement().checkPermissions( request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS );

				// Get and check backend entry
				val backendEntry = webBackend.backendsService().getBackendEntry( request ).getOrThrow();
				try {
					// Get the config
					val config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse( null );
					// The working copy config may be absent; this becomes a PbException, which the
					// outer catch turns into an error response.
					if ( config == null ) {
						throw PbException.newInstance( "The anynode configuration is unavailable." );
					}

					val objectTableBuilder = config.getData().getObjects().newBuilder();

					// Read the new source nodes
					val newSourceNodes = CsObjectRecordNameSet.restore( request.getPayload() );

					val objectBuilder = AnfeIpcxsRoutingDomainUtils.getRoutingDomain( request, config.getData().getObjects().routingDomains() ).newBuilder();
					var objectConfigBuilder = objectBuilder.getConfig().newBuilder();
					// Every source node must already exist as a telephony stack. The first unknown
					// name rejects the request as a bad request before anything is added, and the
					// finally blocks still release both references.
					for ( var sourceNodeName : newSourceNodes ) {
						if ( !objectTableBuilder.telephonyStacks().contains( sourceNodeName ) ) {
							request.setResponseError( IpcxBadRequestException.newInstanceFmt( "Tried to add source node that does not exist: %s", sourceNodeName.toString() ) );
							return;
						}
					}

					objectConfigBuilder.setSourceTelephonyStackNames( newSourceNodes );
					objectBuilder.setConfig( objectConfigBuilder.build() );
					objectTableBuilder.routingDomains().add( objectBuilder.build() );

					// The new configuration
					val newConfigStatusConfiguration = config.getData().newBuilder().setObjects( objectTableBuilder.build() ).build();
					val newConfig = AnynodeConfigSystemData.newInstance( config.getSystemIdentifier(), newConfigStatusConfiguration );
					// Success function
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = ( _request, _newConfig ) -> {
						// The success callback looks the domain up by its name in the config the
						// backend reports as set. If it is missing, the request fails,
						// even though the set call itself succeeded.
						PbOptional<TelephonyRouterStack> setObject = _newConfig.getData().getObjects().routingDomains().get( objectBuilder.getName() );

						if ( setObject.isPresent() ) {
							_request.setResponse( setObject.get().getConfig().getSourceTelephonyStackNames().store() );
						} else {
							_request.setResponseError( IpcxInternalServerException.newInstance( "Could not set anynode configuration" ) );
						}
					};

					// Set configuration on backend
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest( request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc );
				} finally {
					// Released in finally so that the early return and thrown exceptions also drop
					// the backend entry reference.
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
