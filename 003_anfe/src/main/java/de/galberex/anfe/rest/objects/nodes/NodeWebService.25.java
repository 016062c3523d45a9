package de.galberex.anfe.rest.objects.nodes;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public final class NodeWebService extends AsyncHaltTaskTemplate {

	private final static class Imp extends AsyncHaltTaskTemplate.Imp {
		private final static Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
		                                                                       .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
		                                                                       .build();
		private final static Permissions DELETE_PERMISSIONS = Permissions.Builder.newInstance()
		                                                                        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
		                                                                        .build();

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Appends one route taken from the JSON body to the base routes of the SIP node referenced
		 * by the requested node, and answers with the stored route.
		 */
		private final class AddTransportConnectionsRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private JsonObject intReceivedJsonObject = null;

			private Backend<?, ?> intBackend;

			private ExclusiveAccessToken intToken;

			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			AddTransportConnectionsRequestCoroutine(WebServerConnection connection) {
				super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/transportConnections/add",
						NodeWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return NodeWebService.Imp.this.extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/add";

				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine =
							RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(NodeWebService.Imp.this.isTrs,
									trsOperation, NodeWebService.Imp.this.isTask.asSignalable(),
									NodeWebService.Imp.this.isTask.asAlertable(), fixConnection,
									Defaultable.<JsonObject>getDefault(), intHalt
							);
				}
				// Each call resumes where the previous one returned; false means the body is still
				// incomplete, so the request is left to be re-entered later without doing any
				// further work.
				if (!intReceiveJsonObjectCoroutine.process()) {
					return;
				}
				// The received body is fetched only once, so a re-entry after a yield keeps the
				// same object instead of reading the coroutine result again.
				if (intReceivedJsonObject == null) {
					intReceivedJsonObject =
							(JsonObject) intReceiveJsonObjectCoroutine.getResult();
				}
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							NodeWebService.Imp.this.fixBackendsService, NodeWebService.Imp.this.isTrs, getClass(),
							trsMethod, trsOperation
					);
					// The backend reference is taken out of the entry before the entry is
					// released; releaseRequestImpl cleans up the backend itself, so the entry must
					// not keep it alive.
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken =
							RestRequestUtils.getAnynodeConfigToken(NodeWebService.Imp.this.isTrs, fixConnection);
				}

				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									NodeWebService.Imp.this.isTrs, trsOperation,
									NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend,
									intToken, intHalt
							);
				}
				// Nothing below may run until exclusive access to the working copy is held;
				// returning here yields and the whole method is re-entered from the top, where
				// every step above is skipped because its field is already set.
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				// getResult is read only once, on the first pass after acquisition completes; the
				// flag keeps later passes from asking for the result again.
				if (!intExclusiveAccessAcquired) {
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				final TelephonyViaSipRoute addedTelSipRoute;

				try {
					addedTelSipRoute = TelephonyViaSipRouteRest.fromJson(intReceivedJsonObject);
				} catch (final PbRestorationException e) {
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
							"Missing parameter: \"transportConnectionId\"");
					throw RestRequestCompletedException.newInstance(e);
				}

				// The revision is read together with the data so that setConfig below writes only
				// on top of the same revision; a concurrent change in between makes the write fail
				// instead of silently overwriting it.
				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();

				if (!configDataAndRevision.getValue0().isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

				final TelephonyStack requestedNode =
						NodeWebService.Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

				final Optional<TelephonyViaSipStack> sipNode =
						NodeUtils.getSipNode(requestedNode, objects);

				// A node without a SIP node is treated as an internal inconsistency, not as bad
				// client input, so no response is completed here.
				if (!sipNode.isPresent()) {
					throw UnexpectedException.newInstance("Requested node has no referenced SIP node.");
				}

				// The new route is appended after the existing base routes, so their order and
				// indexes stay unchanged.
				final TelephonyViaSipRouteList.Builder listBuilder = sipNode.get().getConfig().getBaseRoutes().newBuilder();
				listBuilder.add(addedTelSipRoute);

				TelephonyViaSipStack telSipStack = sipNode.get().newBuilder()
				                                          .setConfig(sipNode.get().getConfig().newBuilder()
				                                                            .setBaseRoutes(listBuilder.build())
				                                                            .build())
				                                          .build();


				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				// The route name is looked up among the SIP routes of the copied table; an unknown
				// name rejects the whole request before anything is written.
				final Optional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute =
						objectsBuilder.sipRoutesRoutes().get(addedTelSipRoute.getSipRoutesRouteName());

				if (sipRoutesRoute.isPresent()) {
					StandardTransportConnection standardTransportConnection;
					if (sipRoutesRoute.get() instanceof StandardTransportConnection) {
						standardTransportConnection = (StandardTransportConnection) sipRoutesRoute.get();

						// A standard transport connection gets bound to this SIP node only when it
						// has no stack name yet; a connection already bound elsewhere is left as
						// it is.
						if (!standardTransportConnection.getConfig().getTelephonyViaSipStackName().isPresent()) {
							final StandardTransportConnectionOptions routeConfig =
									standardTransportConnection.getConfig()
									                           .newBuilder()
									                           .setTelephonyViaSipStackName(sipNode.get().getName())
									                           .build();
							standardTransportConnection = standardTransportConnection.newBuilder()
							                                                         .setConfig(routeConfig)
							                                                         .build();

							standardTransportConnection.replaceIn(objectsBuilder);
						}
					}

					// The stack is replaced only after the transport connection, and in the same
					// builder, so both changes reach setConfig as one configuration.
					telSipStack.replaceIn(objectsBuilder);
				} else {
					final String reason =
							"Invalid parameter \"transportConnectionId\": " + addedTelSipRoute.getSipRoutesRouteName();
					RestResponseUtils.completeWithBadParameter(fixConnection, NodeWebService.Imp.this.isTrs,
							getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusConfiguration newConfig =
						configDataAndRevision.getValue0().get().getData().newBuilder()
						                     .setObjects(objectsBuilder.build()).build();

				final PbIdentifier systemIdentifier =
						configDataAndRevision.getValue0().get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				// Overwrite.nothing together with the expected revision makes this a conditional
				// write of the whole configuration.
				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken, Optional.of(systemIdentifier), newConfig,
										Overwrite.nothing(), Optional.of(revision));

				final Optional<TelephonyViaSipStack> modifiedTelSipStack =
						setConfigData.getData().getObjects().telephonyViaSipStacks()
						             .get(telSipStack.getName());

				if (!modifiedTelSipStack.isPresent()) {
					final String reason = "Could not find modified SIP node.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				TelephonyViaSipRoute lookupTelSipRoute = null;

				// The route is located again in the stored result by equality, so the response
				// shows what was actually saved; with duplicate equal routes the first match is
				// returned.
				for (final TelephonyViaSipRoute telephonyViaSipRoute :
						modifiedTelSipStack.get().getConfig().getBaseRoutes()) {
					if (telephonyViaSipRoute.equals(addedTelSipRoute)) {
						lookupTelSipRoute = telephonyViaSipRoute;
						break;
					}
				}
				if (lookupTelSipRoute == null) {
					final String reason =
							"Could not find added transport connection even though it should be there.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The SIP route is looked up in newConfig, the configuration that was sent, not in
				// the stored result.
				final JsonObject response =
						TelephonyViaSipRouteRest.toJson(lookupTelSipRoute,
								newConfig.getObjects().sipRoutesRoutes().get(lookupTelSipRoute.getSipRoutesRouteName()));
				RestResponseUtils.completeWithSuccess(fixConnection,
						NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
						response);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// Releases the backend reference taken while processing; nullable because the
				// request may end before a backend was obtained.
				References.cleanupNullable(intBackend);

				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intReceiveJsonObjectCoroutine != null) {
					intReceiveJsonObjectCoroutine.process();
				}
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}

				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Removes one base route, chosen by its zero-based "index" parameter, from the SIP node
		 * referenced by the requested node.
		 */
		private final class RemoveTransportConnectionRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;

			private ExclusiveAccessToken intToken;

			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			private boolean intExclusiveAccessAcquired;

			RemoveTransportConnectionRequestCoroutine(WebServerConnection connection) {
				super(connection, NodeWebService.Imp.this.isTrs, "/api/nodes/transportConnections/remove",
						NodeWebService.Imp.this.fixUserManagement, DELETE_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return NodeWebService.Imp.this.extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/nodes/transportConnections/remove";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection,
							NodeWebService.Imp.this.fixBackendsService, NodeWebService.Imp.this.isTrs, getClass(),
							trsMethod, trsOperation
					);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}
				if (intToken == null) {
					intToken =
							RestRequestUtils.getAnynodeConfigToken(NodeWebService.Imp.this.isTrs, fixConnection);
				}

				if (intAcquireExclusiveAccessCoroutine == null) {
					intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
									NodeWebService.Imp.this.isTrs, trsOperation,
									NodeWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend,
									intToken, intHalt
							);
				}
				if (!intAcquireExclusiveAccessCoroutine.process()) {
					return;
				}
				if (!intExclusiveAccessAcquired) {
					intAcquireExclusiveAccessCoroutine.getResult();
				}
				intExclusiveAccessAcquired = true;

				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision =
						intBackend.anynodeConfigWorkingCopyService().getConfig();

				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				final TelephonyStack requestedNode =
						NodeWebService.Imp.this.getNode(fixConnection, objects.telephonyStacks(), trsOperation);

				final Optional<TelephonyViaSipStack> sipNode =
						NodeUtils.getSipNode(requestedNode, objects);

				if (!sipNode.isPresent()) {
					throw UnexpectedException.newInstance("Requested node has no referenced SIP node.");
				}

				final Optional<Integer> routeIndex = RestParameterUtils.getOptionalInt(fixConnection, "index");

				if (!routeIndex.isPresent()) {
					final String reason = "Missing parameter: \"index\"";
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

				// Valid range is 0 to size-1; with an empty list every index is rejected. For size
				// 3, index 3 fails and index 2 removes the last route.
				if (routeIndex.get() < 0 || routeIndex.get() > routes.size()-1) {
					final String reason = String.format("Index %s out of bounds for list of size %s.",
							routeIndex.get(), routes.size());
					RestResponseUtils.completeWithBadParameter(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				final TelephonyViaSipRouteList.Builder routesBuilder = routes.newBuilder();
				// intValue makes sure the int-position remove is called, never an object-based
				// overload taking the boxed Integer.
				routesBuilder.remove(routeIndex.get().intValue());
				routes = routesBuilder.build();

				final TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder()
				                                                   .setBaseRoutes(routes).build();

				final TelephonyViaSipStack telSipStack = sipNode.get().newBuilder()
				                                                .setConfig(stackOptions)
				                                                .build();


				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				telSipStack.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig =
						configData.get().getData().newBuilder()
						          .setObjects(objectsBuilder.build())
						          .build();


				final PbIdentifier systemIdentifier =
						configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				final AnynodeConfigSystemData setConfigData =
						intBackend.anynodeConfigWorkingCopyService()
								.setConfig(intToken, Optional.of(systemIdentifier), newConfig,
										Overwrite.nothing(), Optional.of(revision));

				final Optional<TelephonyViaSipStack> modifiedTelSipStack =
						setConfigData.getData().getObjects().telephonyViaSipStacks()
						             .get(telSipStack.getName());

				if (!modifiedTelSipStack.isPresent()) {
					final String reason = "Could not find modified SIP node.";
					RestResponseUtils.completeWithServerError(fixConnection,
							NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				// The reply is the full remaining route list as stored, so clients can re-read the
				// indexes after the shift caused by the removal.
				RestResponseUtils.completeWithSuccess(fixConnection,
						NodeWebService.Imp.this.isTrs, getClass(), trsMethod, trsOperation,
						TelephonyViaSipRouteListRest.toJsonList(
								modifiedTelSipStack.get().getConfig().getBaseRoutes()));
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				References.cleanupNullable(intBackend);

				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intAcquireExclusiveAccessCoroutine != null) {
					intAcquireExclusiveAccessCoroutine.process();
				}

				super.cleanupSubCoroutinesOnHalt();
			}
		}
	}
}
