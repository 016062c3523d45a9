/*
 * Handles an IPC request that appends a SIP route to the SIP stack referenced by a telephony node
 * in the backend's working-copy configuration. invoke gets the web backend and the request's
 * backend entry, checks write permissions, reads the working copy and builds a changed object
 * table. That table holds the longer route list and, when the route's transport connection names
 * no stack yet, a copy of the connection bound to this stack. The new configuration goes to the
 * backend's request-handle service, which answers through one of two callbacks. Any PbException
 * raised before that hand-off becomes an error response, and both counted references are released
 * in finally blocks.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.objects.nodes.TelephonyViaSipRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRoute;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsAddNodeTransportConnectionFunc implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * Failure callback shared by every invocation; it only puts the exception reported by the
	 * config-setting service on the same request as an error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (request,
			exception) -> request.setResponseError(exception);

	@Override
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			// getOrThrow throws into the outer catch when no instance exists; the instance is
			// released in the outermost finally.
			final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				// Runs before the backend lookup, so nothing is read or built for a caller
				// rejected here.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				// The backend entry is picked from the request and released in the inner finally,
				// whether or not the request is handed off.
				final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// orElse(null) turns an absent working copy into null, which the next check
					// reports as an error.
					final AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					// This table stays unchanged and is used for lookups; all edits go into
					// objectsBuilder, created further down.
					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					final TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

					final TelephonyViaSipRoute addedTelSipRoute;
					// The payload is restored into a route struct and then converted; any
					// restoration failure is reported as a missing transportConnectionId.
					try {
						addedTelSipRoute = TelephonyViaSipRouteRest
								.fromIpcxStruct(AnfeIpcxSipNodeRoute.restore(request.getPayload()));
					} catch (PbRestorationException e) {
						throw IpcxBadRequestException.newInstance("Missing parameter: \"transportConnectionId\"");
					}

					// The route can only be added when the node references a SIP stack in the same
					// object table.
					final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node, objectTable);
					if (!sipNode.isPresent()) {
						throw IpcxBadRequestException.newInstance("Requested node has no referenced SIP node.");
					}

					ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();

					// The new route is appended after the stack's existing base routes.
					final TelephonyViaSipRouteList.Builder listBuilder = sipNode.get().getConfig().getBaseRoutes().newBuilder();
					listBuilder.add(addedTelSipRoute);

					// Rebuilds the stack with the same name and settings, swapping only the base
					// route list; it is written into objectsBuilder further down.
					final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder()
							.setConfig(sipNode.get().getConfig().newBuilder()
									.setBaseRoutes(listBuilder.build())
									.build())
							.build();

					// Set TelephonyViaSipStackName for matching sip routes route
					final PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = objectsBuilder.sipRoutesRoutes().get(addedTelSipRoute.getSipRoutesRouteName());
					// The route's sip routes route name must exist in the table, otherwise the
					// request is rejected and the unknown name is echoed in the message.
					if (!sipRoutesRoute.isPresent()) {
						throw IpcxBadRequestException.newInstance("Invalid parameter \"transportConnectionId\": " + addedTelSipRoute
								.getSipRoutesRouteName());
					}

					// Only a standard transport connection is given a stack name; other route
					// kinds are left as they are.
					if (sipRoutesRoute.get() instanceof StandardTransportConnection) {
						StandardTransportConnection standardTransportConnection = (StandardTransportConnection) sipRoutesRoute
								.get();

						// An existing binding is kept, so a connection already tied to another
						// stack stays tied there; only an unset name is filled with this stack's
						// name.
						if (!standardTransportConnection.getConfig().getTelephonyViaSipStackName().isPresent()) {
							StandardTransportConnectionOptions routeConfig = standardTransportConnection.getConfig().newBuilder()
									.setTelephonyViaSipStackName(sipNode.get().getName())
									.build();
							standardTransportConnection = standardTransportConnection.newBuilder()
									.setConfig(routeConfig)
									.build();
							standardTransportConnection.replaceIn(objectsBuilder);
						}
					}

					// Both the optional connection edit and the stack edit land in the same
					// builder, so they are stored together in one configuration.
					telSipStack.replaceIn(objectsBuilder);

					final ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
							.setObjects(objectsBuilder.build())
							.build();

					// The new configuration keeps the system identifier of the working copy it was
					// derived from.
					final AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

					// Success callback; it reads the stack back from the configuration handed to
					// it, by name, so the response reflects what was stored, not the local copy.
					final BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
						final PbOptional<TelephonyViaSipStack> modifiedTelSipStack = _newConfig.getData().getObjects().telephonyViaSipStacks().get(
								telSipStack.getName());

						if (!modifiedTelSipStack.isPresent()) {
							String reason = "Could not find modified SIP node.";
							_request.setResponseError(IpcxInternalServerException.newInstance(reason));
							return;
						}

						// Find the added route in the modified sip node
						TelephonyViaSipRoute lookupTelSipRoute = null;
						// Searches by equals, so the first stored route equal to the added one is
						// returned.
						for (TelephonyViaSipRoute telephonyViaSipRoute : modifiedTelSipStack.get().getConfig().getBaseRoutes()) {
							if (telephonyViaSipRoute.equals(addedTelSipRoute)) {
								lookupTelSipRoute = telephonyViaSipRoute;
								break;
							}
						}

						if (lookupTelSipRoute == null) {
							String reason = "Could not find added transport connection even though it should be there.";
							_request.setResponseError(IpcxInternalServerException.newInstance(reason));
							return;
						}

						// The response pairs the stored route with the result of looking up its
						// sip routes route in the stored configuration.
						final AnfeIpcxSipNodeRoute response = TelephonyViaSipRouteRest
								.toIpcxStruct(lookupTelSipRoute, _newConfig.getData().getObjects().sipRoutesRoutes().get(lookupTelSipRoute.getSipRoutesRouteName()));

						_request.setResponse(response);
					};

					// Set config and respond with success/fail
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
							request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
				} finally {
					// Runs right after the hand-off; the callbacks capture the request and local
					// values, not the backend entry.
					References.cleanup(backendEntry);
				}
			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException e) {
			// Also catches the bad-request exceptions thrown above, which reach the caller as
			// error responses.
			request.setResponseError(e);
		}
	}
}
