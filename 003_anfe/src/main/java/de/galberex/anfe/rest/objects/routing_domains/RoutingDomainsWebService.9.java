package de.galberex.anfe.rest.objects.routing_domains;

import com.google.common.collect.ImmutableSet;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterOptions;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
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
import de.galberex.base.JsonArray;
import de.galberex.base.Optional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.UnexpectedException;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.web_server.WebServerConnection;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/**
 * Web service for routing domain maintenance mode and route listing; each request is handled by
 * its own coroutine in Imp.
 */
public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		/**
		 * Reading routes needs only read access to configuration mode, while the maintenance
		 * switches need read-write access.
		 */
		private static final Permissions GET_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS).build();
		private static final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS).build();

		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;

		/**
		 * Sets MAINTENANCE_ROUTE on the selected routing domain in the working copy, under
		 * exclusive access.
		 */
		private final class EnableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			EnableRouteInMaintenanceRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routeInMaintenance/enable", fixUserManagement, POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routeInMaintenance/enable";

				// Each guarded step runs once per request even though processRequestImpl can be
				// entered several times while exclusive access is pending.
				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						// Only the entry is released here; the backend taken from it is held in a
						// field until releaseRequestImpl.
						References.cleanup(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}

					// The exclusive-access acquisition is asynchronous: a false result means it is
					// still pending, so this method returns and is re-entered later; the fields
					// above keep the backend, token and sub-coroutine so a re-entry does not
					// repeat those steps.
					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}

					// getResult is called for its side effect of surfacing a failed acquisition
					// before the flag is set, so a later re-entry never skips a failed acquire.
					intAcquireExclusiveAccessCoroutine.getResult();
					intExclusiveAccessAcquired = true;
				}

				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				// An empty configuration ends the request with a server error; the thrown
				// exception only signals that the response was already sent.
				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

				final ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags().getKnownFlags();

				boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

				// Enabling is idempotent: a domain already in maintenance answers with success and
				// nothing is written, so the revision stays unchanged.
				if (isRouteInMaintenance) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					setResult();
					return;
				}

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				// ImmutableSet ignores duplicates, but the flag was checked absent above, so this
				// adds exactly one flag, e.g. {A, B} becomes {A, B, MAINTENANCE_ROUTE}.
				final ImmutableSet<TelrtFlag> newKnownFlags = ImmutableSet.<TelrtFlag>builder()
						.addAll(oldKnownFlags)
						.add(TelrtFlag.MAINTENANCE_ROUTE)
						.build();

				final TelephonyRouterOptions telephonyRouterOptions = oldRoutingDomain.getConfig().newBuilder()
						.setFlags(newKnownFlags)
						.build();

				final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder()
						.setConfig(telephonyRouterOptions)
						.build();

				// replaceIn swaps the changed routing domain into the copied object table; all
				// other objects keep their values from the read configuration.
				newRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build())
						.build();

				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				// Passing the revision read above makes this write conditional on the working copy
				// not having changed since getConfig, so a concurrent edit between read and write
				// is not silently overwritten.
				final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

				// The returned configuration is checked rather than trusted, because the stored
				// result may differ from what was sent; a missing domain or an unchanged flag is
				// reported as a server error.
				final Optional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());

				if (!modifiedRoutingDomain.isPresent()) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				isRouteInMaintenance = modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

				if (!isRouteInMaintenance) {
					final String reason = "Did not enable routing domain \"" + modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl() {
				// The backend reference is taken in processRequestImpl and kept across re-entries,
				// so it is released here when the request ends rather than after each pass; it may
				// still be null if the request ended before a backend was resolved.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				if (intAcquireExclusiveAccessCoroutine != null) {
					// On halt the pending acquisition is driven once more so it can observe the
					// halt and release whatever it holds, before the base class cleans up.
					intAcquireExclusiveAccessCoroutine.process();
				}
				super.cleanupSubCoroutinesOnHalt();
			}
		}

		/**
		 * Clears MAINTENANCE_ROUTE from the selected routing domain in the working copy, under
		 * exclusive access.
		 */
		private final class DisableRouteInMaintenanceRequestCoroutine extends RestRequestCoroutine {

			private Backend<?,?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;

			DisableRouteInMaintenanceRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routeInMaintenance/disable", fixUserManagement, POST_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routeInMaintenance/disable";

				if (intBackend == null) {
					final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanup(backendEntry);
					}
				}

				if (intToken == null) {
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(isTrs, trsOperation, isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}

					if (!intAcquireExclusiveAccessCoroutine.process()) {
						return;
					}

					intAcquireExclusiveAccessCoroutine.getResult();
					intExclusiveAccessAcquired = true;
				}

				final Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();

				final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

				if (!configData.isPresent()) {
					final String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

				final TelephonyRouterStack oldRoutingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

				final ImmutableSet<TelrtFlag> oldKnownFlags = oldRoutingDomain.getConfig().getFlags().getKnownFlags();

				boolean isRouteInMaintenance = oldKnownFlags.contains(TelrtFlag.MAINTENANCE_ROUTE);

				// Disabling is idempotent: a domain not in maintenance answers with success
				// without writing a new configuration.
				if (!isRouteInMaintenance) {
					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
					setResult();
					return;
				}

				final ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();

				final ImmutableSet.Builder<TelrtFlag> newKnownFlagsBuilder = ImmutableSet.builder();

				// Only MAINTENANCE_ROUTE is dropped; every other known flag is copied over
				// unchanged, so disabling maintenance never clears unrelated routing flags.
				for (final TelrtFlag telrtFlag : oldKnownFlags) {
					if (telrtFlag.equals(TelrtFlag.MAINTENANCE_ROUTE)) {
						continue;
					}
					newKnownFlagsBuilder.add(telrtFlag);
				}

				final ImmutableSet<TelrtFlag> newKnownFlags = newKnownFlagsBuilder.build();

				final TelephonyRouterOptions telephonyRouterOptions = oldRoutingDomain.getConfig().newBuilder()
						.setFlags(newKnownFlags)
						.build();

				final TelephonyRouterStack newRoutingDomain = oldRoutingDomain.newBuilder()
						.setConfig(telephonyRouterOptions)
						.build();

				newRoutingDomain.replaceIn(objectsBuilder);

				final ConfigStatusConfiguration newConfig = configData.get().getData().newBuilder()
						.setObjects(objectsBuilder.build())
						.build();

				final PbIdentifier systemIdentifier = configData.get().getSystemIdentifier();

				final Revision revision = configDataAndRevision.getValue1();

				final AnynodeConfigSystemData setConfig = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier), newConfig, Overwrite.nothing(), Optional.of(revision));

				final Optional<TelephonyRouterStack> modifiedRoutingDomain = setConfig.getData().getObjects().telephonyRouterStacks().get(newRoutingDomain.getName());

				if (!modifiedRoutingDomain.isPresent()) {
					final String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				isRouteInMaintenance = modifiedRoutingDomain.get().getConfig().getFlags().getKnownFlags().contains(TelrtFlag.MAINTENANCE_ROUTE);

				if (isRouteInMaintenance) {
					final String reason = "Did not disable routing domain \"" + modifiedRoutingDomain.get().getName() + "\" for maintenance mode.";
					RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation);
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

		/**
		 * Returns the establishment or path-replacement routes of one routing domain as JSON; this
		 * read-only request takes no exclusive access and finishes in a single pass.
		 */
		private final class GetRoutesRequestCoroutine extends RestRequestCoroutine {

			GetRoutesRequestCoroutine(WebServerConnection connection) {
				super(connection, isTrs, "/api/routingDomains/routes/get", fixUserManagement, GET_PERMISSIONS, 0, 0);
			}

			@Override
			protected boolean checkHalted() {
				return extHalt;
			}

			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routes/get";

				// The backend entry is released in the finally block on every exit, including the
				// bad-parameter return and completion exceptions.
				final BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, fixBackendsService, isTrs, getClass(), trsMethod, trsOperation);
				try {
					final Pair<Optional<AnynodeConfigSystemData>,Revision> configDataAndRevision = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();

					final Optional<AnynodeConfigSystemData> configData = configDataAndRevision.getValue0();

					if (!configData.isPresent()) {
						final String reason = "Could not get anynode configuration.";
						RestResponseUtils.completeWithServerError(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					final ConfigStatusObjectTable objects = configData.get().getData().getObjects();

					final TelephonyRouterStack routingDomain = getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());

					final boolean establishmentMode;

					final Optional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

					// Without a "mode" parameter the establishment routes are returned.
					if (mode.isPresent()) {
						switch (mode.get()) {
								case "establishment" -> establishmentMode = true;
								case "pathReplacement" -> establishmentMode = false;
								default -> {
									final String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
									// An unknown mode completes the request with a bad-parameter
									// response and returns without calling setResult.
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(), trsMethod, trsOperation, reason);
									return;
								}
						}
					} else {
						establishmentMode = true;
					}

					final TelephonyRouterRouteList routes;

					if (establishmentMode) {
						routes = routingDomain.getConfig().getEstablishmentRoutes();
					} else {
						routes = routingDomain.getConfig().getPathReplacementRoutes();
					}

					final JsonArray response = TelephonyRouterRouteListRest.toJsonList(routes);

					RestResponseUtils.completeWithSuccess(fixConnection, isTrs, getClass(), trsMethod, trsOperation, response);
					setResult();

				} finally {
					References.cleanup(backendEntry);
				}
			}
		}
	}
}
