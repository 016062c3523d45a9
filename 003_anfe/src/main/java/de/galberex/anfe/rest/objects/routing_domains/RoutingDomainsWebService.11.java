package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Asserts;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		private final class CloneRouteRequestCoroutine extends RestRequestCoroutine {
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			private Optional<Integer> oldRouteIndex = Optional.empty();
			private Optional<String> oldRouteComment = Optional.empty();
			private Optional<PbIdentifier> oldRouteIdentifier = Optional.empty();

			CloneRouteRequestCoroutine(final WebServerConnection connection) {
				super(
					connection,
					Imp.this.isTrs,
					"/api/routingDomains/routes/clone",
					Imp.this.fixUserManagement,
					POST_PERMISSIONS,
					0,
					0
				);
			}

			@Override
			protected boolean checkHalted() {
				return Imp.this.extHalt;
			}

			@Override
			@SuppressWarnings({"checkstyle:CyclomaticComplexity", "checkstyle:NPathComplexity"})
			protected void processRequestImpl() throws UnexpectedException {
				{
					final String trsMethod = "processRequestImpl";
					final String trsOperation = "/api/routingDomains/routes/clone";

					// --- Parameters begin ---
					if (!this.oldRouteIndex.isPresent() && !this.oldRouteComment.isPresent()) {
						final Optional<Integer> routeIndex = RestParameterUtils.getOptionalInt(this.fixConnection, "index");
						final Optional<String> routeComment = RestParameterUtils.getOptionalString(this.fixConnection, "displayName");
						final Optional<PbIdentifier> routeIdentifier = PbIdentifier.fromString(RestParameterUtils.getOptionalString(this.fixConnection, "id"));

						// At least one selector is required; if several are given, index wins over
						// displayName, and displayName wins over id.
						if (!routeIndex.isPresent() && !routeComment.isPresent() && !routeIdentifier.isPresent()) {
							final String reason = "Missing parameter: \"index\", \"displayName\" or \"id\" must be specified.";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
						this.oldRouteIndex = routeIndex;
						this.oldRouteComment = routeComment;
						this.oldRouteIdentifier = routeIdentifier;
					}
					// --- Parameters end ---

					// --- Get config begin ---
					if (this.intBackend == null) {
						final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
							this.fixConnection,
							Imp.this.fixBackendsService,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation
						);
						// The finally block releases the entry even when getBackend throws, so the
						// reference count stays balanced.
						try {
							this.intBackend = backendEntry.getBackend();
						} finally {
							References.cleanup(backendEntry);
						}
					}

					if (this.intToken == null) {
						this.intToken = RestRequestUtils.getAnynodeConfigToken(Imp.this.isTrs, this.fixConnection);
					}

					if (!this.intExclusiveAccessAcquired) {
						// Exclusive access
						if (this.intAcquireExclusiveAccessCoroutine == null) {
							this.intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
								Imp.this.isTrs,
								trsOperation,
								Imp.this.isTask.asSignalable(),
								this.fixConnection,
								this.intBackend,
								this.intToken,
								this.intHalt
							);
						}

						// Returning false yields control until the lock is granted;
						// processRequestImpl then runs again from the top, so every step before
						// this point must be guarded by a field check to avoid being repeated.
						if (!this.intAcquireExclusiveAccessCoroutine.process()) {
							// give signalable control
							return;
						}
						// Fetching the result surfaces any failure from the acquire coroutine
						// before the flag marks access as held.
						this.intAcquireExclusiveAccessCoroutine.getResult();
						this.intExclusiveAccessAcquired = true;
					}

					// The config is read only after exclusive access is held, so the revision sent
					// back with setConfig matches what was edited.
					final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = this.intBackend.anynodeConfigWorkingCopyService().getConfig();
					final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();
					if (!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// --- Get config end ---

					// --- Parse config begin ---
					final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

					final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(this.fixConnection, trsOperation, objects.telephonyRouterStacks());

					// Without a "mode" parameter, establishment routes are used; any other value
					// than the two known ones is rejected.
					final boolean establishmentMode;
					final Optional<String> mode = RestParameterUtils.getOptionalString(this.fixConnection, "mode");
					if (mode.isPresent()) {
						switch (mode.get()) {
							case "establishment":
								establishmentMode = true;
								break;
							case "pathReplacement":
								establishmentMode = false;
								break;
							default:
								final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
						}
					} else {
						establishmentMode = true;
					}

					Optional<TelephonyRouterRoute> toBeCloned = Optional.empty();
					final TelephonyRouterRouteList.Builder routeListBuilder;
					if (establishmentMode) {
						routeListBuilder = oldRoutingDomain.getConfig().getEstablishmentRoutes().newBuilder();
					} else {
						routeListBuilder = oldRoutingDomain.getConfig().getPathReplacementRoutes().newBuilder();
					}
					if (this.oldRouteIndex.isPresent()) {
						// The index is checked against the list of the selected mode, so index 3
						// on a list of 3 entries is out of bounds.
						if (this.oldRouteIndex.get() < 0 || this.oldRouteIndex.get() >= routeListBuilder.size()) {
							final String reason = String.format("Index out of bounds. Can't select index %d from %d entries.", this.oldRouteIndex.get(), routeListBuilder.size());
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
						toBeCloned = Optional.of(routeListBuilder.get(this.oldRouteIndex.get()));
					} else if (this.oldRouteComment.isPresent()) {
						// The comment lookup must match exactly one route; zero matches and more
						// than one match are both rejected.
						for (final TelephonyRouterRoute route : routeListBuilder.build()) {
							// getComment() returns an Optional and is compared with the stored
							// Optional, so a route without a comment never matches a given
							// displayName.
							if (!route.getComment().equals(this.oldRouteComment)) {
								continue;
							}
							if (toBeCloned.isPresent()) {
								final String reason = "Multiple entries found for \"" + this.oldRouteComment.get() + "\"";
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
							}
							toBeCloned = Optional.of(route);
						}
						if (!toBeCloned.isPresent()) {
							final String reason = "No route found by \"" + this.oldRouteComment.get() + "\"";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
					} else if (this.oldRouteIdentifier.isPresent()) {
						// Like the comment lookup, the identifier must match exactly one route.
						for (final TelephonyRouterRoute route : routeListBuilder.build()) {
							if (!route.getIdentifier().equals(this.oldRouteIdentifier)) {
								continue;
							}
							if (toBeCloned.isPresent()) {
								final String reason = "Multiple entries found for \"" + this.oldRouteIdentifier.get() + "\"";
								RestResponseUtils.completeWithBadParameter(
									this.fixConnection,
									Imp.this.isTrs,
									this.getClass(),
									trsMethod,
									trsOperation,
									reason
								);
								throw RestRequestCompletedException.newInstance(reason);
							}
							toBeCloned = Optional.of(route);
						}
						if (!toBeCloned.isPresent()) {
							final String reason = "No route found by \"" + this.oldRouteIdentifier.get() + "\"";
							RestResponseUtils.completeWithBadParameter(
								this.fixConnection,
								Imp.this.isTrs,
								this.getClass(),
								trsMethod,
								trsOperation,
								reason
							);
							throw RestRequestCompletedException.newInstance(reason);
						}
					}
					Asserts.assertPresent(toBeCloned, "toBeCloned");

					// The clone gets a fresh random identifier so that it can be told apart from
					// the source; a route without a comment becomes "Copy of ".
					final TelephonyRouterRoute clonedRoute = toBeCloned.get().newBuilder()
							.setComment("Copy of " + toBeCloned.get().getComment().orElse(""))
							.setIdentifier(PbIdentifier.newRandomInstance())
							.build();
					// The clone is inserted directly after its source, so cloning index 2 places
					// the copy at index 3 and shifts later routes down by one.
					routeListBuilder.add(routeListBuilder.indexOf(toBeCloned.get()) + 1, clonedRoute);

					// Only the list for the selected mode is replaced; the other route list is
					// carried over unchanged.
					final TelephonyRouterOptions.Builder telephonyRouterOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
					if (establishmentMode) {
						telephonyRouterOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
					} else {
						telephonyRouterOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
					}

					final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
					final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder().setConfig(telephonyRouterOptionsBuilder.build()).build();
					// The updated stack replaces the old entry of the same name in the object
					// table.
					newRoutingDomain.replaceIn(objectsBuilder);
					final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder().setObjects(objectsBuilder.build()).build();
					// --- Parse config end ---

					// --- Set config begin ---
					final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();
					final Revision revision = configDataAndRevision.getValue1();
					// The revision read earlier is passed along, which lets the working copy
					// detect a change made since that read.
					final AnynodeConfigSystemData setConfig = this.intBackend.anynodeConfigWorkingCopyService().setConfig(
						this.intToken,
						Optional.of(systemIdentifier),
						newConfig,
						Overwrite.nothing(),
						Optional.of(revision)
					);
					// The stored result is read back by domain name to confirm that the write took
					// effect.
					final Optional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());
					if (!modifiedRoutingDomain.isPresent()) {
						final String reason = "Could not find modified routing domain.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					// --- Set config end ---

					final boolean containsEstablishment = modifiedRoutingDomain.get().getConfig().getEstablishmentRoutes().contains(clonedRoute);
					final boolean containsPathReplacement = modifiedRoutingDomain.get().getConfig().getPathReplacementRoutes().contains(clonedRoute);
					if (!containsEstablishment && !containsPathReplacement) {
						final String reason = "Route was not cloned.";
						RestResponseUtils.completeWithServerError(
							this.fixConnection,
							Imp.this.isTrs,
							this.getClass(),
							trsMethod,
							trsOperation,
							reason
						);
						throw RestRequestCompletedException.newInstance(reason);
					}
					final JsonObject response = TelephonyRouterRouteRest.toJson(clonedRoute);
					RestResponseUtils.completeWithSuccess(
						this.fixConnection,
						Imp.this.isTrs,
						this.getClass(),
						trsMethod,
						trsOperation,
						response
					);
				}

				// The result is set only after a response has been sent; every error path instead
				// ends by throwing RestRequestCompletedException.
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// The backend is null if the request ended before it was resolved, hence the
				// nullable cleanup.
				References.cleanupNullable(this.intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, the pending acquire coroutine runs once more so that it can observe the
				// halt and release its state.
				if (this.intAcquireExclusiveAccessCoroutine != null) {
					this.intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}
		// --- Clone route end ---

		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance().setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

	}
}
