/*
 * Handles an add routing forward profile request by turning one payload into up to four linked
 * config objects and submitting the resulting anynode configuration. The router forwarder may name
 * a forwarding stack; an existing stack of that name is reused, otherwise one is parsed from the
 * payload. A media negotiation forwarder pointing at the parsed media transcoding options is added
 * to the stack's domain names, and the router forwarder is relinked to the stack's name. The
 * success callback answers with the stored router forwarder, and the failure callback answers with
 * the exception.
 */
package de.galberex.anfe_ipcxs.functions.routing_forward_profiles;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.rest.objects.routing_forward_profiles.MediaNegotiationForwarderDomainRest;
import de.galberex.anfe.rest.objects.routing_forward_profiles.MediaTranscodingOptionsRest;
import de.galberex.anfe.rest.objects.routing_forward_profiles.TelephonyForwardingStackRest;
import de.galberex.anfe.rest.objects.routing_forward_profiles.TelephonyRouterForwarderDomainRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxMediaTranscodingOptions;
import de.galberex.anfe_ipcx.routing_forward_profiles.AnfeIpcxTelephonyRouterForwarderOptions;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import lombok.val;

public class AnfeIpcxsAddRoutingForwardProfileFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Function to forward exception while setting the anynode config to the ipcx request.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = ( request, exception ) -> {
		// Shared by every invocation; it only copies the exception into the response of the
		// request it is handed.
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
					// Without a working copy there is nothing to base the change on, so the
					// request fails through the PbException handler at the end.
					if ( config == null ) {
						throw PbException.newInstance( "The anynode configuration is unavailable." );
					}

					// Get object table
					val objectTable = config.getData().getObjects();

					// Create the new telephony router forwarder
					var telephonyRouterForwarder = TelephonyRouterForwarderDomainRest.fromIpcxStruct( AnfeIpcxTelephonyRouterForwarderOptions.restore( request.getPayload() ),
							objectTable );

					// Is the telephony forwarding stack already present?
					PbOptional<TelephonyForwardingStack> telephonyForwardingStack = PbOptional.empty();
					var telephonyForwardingStackName = telephonyRouterForwarder.getConfig().getTelephonyForwardingStackName();
					if ( telephonyForwardingStackName.isPresent() ) {
						// If no stack name is set, or the name is not found in the table, the
						// optional stays empty and a new stack is built below.
						telephonyForwardingStack = config.getData().getObjects().telephonyForwardingStacks().get( telephonyForwardingStackName.get() );
					}

					// Create a new telephony forwarding stack if we do not need to use the old stack
					if ( !telephonyForwardingStack.isPresent() ) {
						// The payload is parsed a second time, here as a forwarding stack, and the
						// router forwarder is later linked to this stack's name.
						var newTelephonyForwardingStack = TelephonyForwardingStackRest.fromIpcxStruct( request.getPayload() );
						telephonyForwardingStack = PbOptional.of( newTelephonyForwardingStack );
					}

					// Create the new media negotiation forwarder
					var mediaForwarderBuilder = MediaNegotiationForwarderDomainRest.fromIpcxStruct( request.getPayload() ).newBuilder();
					val mediaTranscodingOptions = MediaTranscodingOptionsRest.fromIpcxStruct( AnfeIpcxMediaTranscodingOptions.restore( request.getPayload() ), objectTable );
					// The media forwarder's config is rebuilt only to point it, by name, at the
					// transcoding options parsed just above.
					mediaForwarderBuilder
							.setConfig( mediaForwarderBuilder.getConfig().newBuilder().setMediaTranscodingOptionsName( mediaTranscodingOptions.getName() ).build() );
					val mediaForwarder = mediaForwarderBuilder.build();

					// Connect forwarders to forwarding stack
					var domainNames = CsObjectRecordNameSet.copyOf( ImmutableSet.copyOf( Iterables.concat( telephonyForwardingStack.get().getConfig().getDomainNames(),
							ImmutableSet.of( mediaForwarder.getName() ) ) ) );
					// The stack's domain names are merged with the new media forwarder. A reused
					// stack therefore keeps any domain names it had before.
					var forwardingOptions = telephonyForwardingStack.get().getConfig()
							.newBuilder()
							.setDomainNames( domainNames )
							.build();
					// get() has a value here because the branch above fills an empty optional.
					// Example: a stack with domain names {a} and a media forwarder named m ends
					// with {a, m}; the set drops the repeat if m was already listed.
					telephonyForwardingStack = PbOptional.of( telephonyForwardingStack.get().newBuilder().setConfig( forwardingOptions ).build() );

					// Add link to forwarding stack in router options
					var forwarderOptions = telephonyRouterForwarder.getConfig().newBuilder().setTelephonyForwardingStackName( telephonyForwardingStack.get().getName() ).build();
					// For a reused stack this writes back the name it was found by; for a new
					// stack it points the router forwarder at the name from the payload.
					telephonyRouterForwarder = telephonyRouterForwarder.newBuilder().setConfig( forwarderOptions ).build();

					// Save changes
					var objectTableBuilder = config.getData().getObjects().newBuilder();
					// The builder starts from the unchanged object table, and the four objects are
					// added to it to form the new table.
					objectTableBuilder.add( mediaTranscodingOptions );
					objectTableBuilder.add( mediaForwarder );
					objectTableBuilder.add( telephonyForwardingStack.get() );
					objectTableBuilder.add( telephonyRouterForwarder );
					// The name is captured for the success callback after the relinking above.
					final var result = telephonyRouterForwarder.getName();

					// The new configuration
					val newConfiguration = config.getData().newBuilder().setObjects( objectTableBuilder.build() ).build();
					val newConfig = AnynodeConfigSystemData.newInstance( config.getSystemIdentifier(), newConfiguration );
					// Success function
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = ( _request, _newConfig ) -> {
						// The profile is read back by name from the configuration the callback
						// receives; if it is absent, an internal error is reported even though the
						// set call returned.
						PbOptional<TelephonyRouterForwarderDomain> setObject = _newConfig.getData().getObjects().telephonyRouterForwarderDomains().get( result );

						if ( setObject.isPresent() ) {
							// true is passed where the get function passes its completeData
							// parameter.
							_request.setResponse( TelephonyRouterForwarderDomainRest.toIpcxStruct( setObject.get(), _newConfig.getData().getObjects(), true ) );
						} else {
							_request.setResponseError( IpcxInternalServerException.newInstance( "Could not set anynode configuration" ) );
						}
					};

					// Set configuration on backend
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest( request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc );
				} finally {
					// Runs on every exit, including the throw for a missing config, after the set
					// request has been handed to the backend.
					References.cleanup( backendEntry );
				}
			} finally {
				References.cleanup( webBackend );
			}
		} catch ( PbException exception ) {
			// A PbException from any step above, such as a missing web backend or backend entry,
			// becomes the error response.
			request.setResponseError( exception );
		}
	}

}
