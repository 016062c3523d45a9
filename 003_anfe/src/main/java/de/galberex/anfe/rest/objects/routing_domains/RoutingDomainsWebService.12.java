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
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteEstablish;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.base.Defaultable;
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
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate {
	static private final class Imp extends AsyncHaltTaskTemplate.Imp {
		static private final Permissions POST_PERMISSIONS = Permissions.Builder.newInstance()
				.setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				.build();
		private final UserManagement fixUserManagement;
		private final BackendsService fixBackendsService;
		
		private class AddRouteRequestCoroutine extends RestRequestCoroutine {
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private JsonObject intReceivedJsonObject = null;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine intAcquireExclusiveAccessCoroutine;
			
			public AddRouteRequestCoroutine(WebServerConnection connection) {
				// POST_PERMISSIONS requires read and write access to configuration mode.
				super(connection, RoutingDomainsWebService.Imp.this.isTrs, "/api/routingDomains/routes/add",
						  RoutingDomainsWebService.Imp.this.fixUserManagement, POST_PERMISSIONS, 0, 0);
			}
			
			@Override
			protected boolean checkHalted() {
				return RoutingDomainsWebService.Imp.this.extHalt;
			}
			
			@Override
			protected void processRequestImpl() throws UnexpectedException {
				final String trsMethod = "processRequestImpl";
				final String trsOperation = "/api/routingDomains/routes/add";
				
				//receive data
				if (intReceiveJsonObjectCoroutine == null) {
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance(
							RoutingDomainsWebService.Imp.this.isTrs, trsMethod, RoutingDomainsWebService.Imp.this.isTask.asSignalable(),
							RoutingDomainsWebService.Imp.this.isTask.asAlertable(), fixConnection, Defaultable.getDefault(), intHalt);
				}
				// Each call may return false before the body is fully received; processRequestImpl
				// is then entered again later, so every step keeps its progress in fields and only
				// starts once.
				if (!intReceiveJsonObjectCoroutine.process()) return;
				// Read the result only once; later re-entries reuse the stored object instead of
				// asking the finished receiver again.
				if (intReceivedJsonObject == null) intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();
				
				//get backend entry
				if (intBackend == null) {
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(fixConnection, RoutingDomainsWebService.Imp.this.fixBackendsService,
																					  RoutingDomainsWebService.Imp.this.isTrs, this.getClass(), trsMethod, trsOperation);
					// The backend is taken out of the entry and the entry reference is dropped at
					// once, even when getBackend throws; releaseRequestImpl later cleans up the
					// backend itself.
					try {
						intBackend = backendEntry.getBackend();
					} finally {
						References.cleanupNullable(backendEntry);
					}
				}
				
				if (intToken == null) intToken = RestRequestUtils.getAnynodeConfigToken(RoutingDomainsWebService.Imp.this.isTrs, fixConnection);
				// Acquiring exclusive access may also take several passes; the coroutine is kept
				// between passes and dropped after success so cleanupSubCoroutinesOnHalt does not
				// process it again.
				if (!intExclusiveAccessAcquired) {
					if (intAcquireExclusiveAccessCoroutine == null) {
						intAcquireExclusiveAccessCoroutine = RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.newInstance(
								RoutingDomainsWebService.Imp.this.isTrs, trsOperation,
								RoutingDomainsWebService.Imp.this.isTask.asSignalable(), fixConnection, intBackend, intToken, intHalt);
					}
					if (!intAcquireExclusiveAccessCoroutine.process()) return;
					// Called for its side effect of reporting a failure of the acquisition; the
					// value itself is not used.
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;
				}
				// Once set, later passes through this method skip acquiring access again.
				intExclusiveAccessAcquired = true;
				
				//get anynode config
				Pair<Optional<AnynodeConfigSystemData>, Revision> configDataAndRevision = intBackend.anynodeConfigWorkingCopyService().getConfig();
				// Without configuration data no route can be added, so the request ends with a
				// server error.
				if (!configDataAndRevision.getValue0().isPresent()) {
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, "/api/routingDomains/add", reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();
				
				//find routing domain
				TelephonyRouterStack oldRoutingDomain = RoutingDomainsWebService.Imp.this
						.getRoutingDomain(fixConnection, trsOperation, objects.telephonyRouterStacks());
				
				//get options
				boolean establishmentMode;
				// A missing "mode" means establishment mode; any value other than the two listed
				// ends the request with a bad parameter response.
				final Optional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");
				if (mode.isPresent()) {
					switch (mode.get()) {
						case "establishment":
							establishmentMode = true;
							break;
						case "pathReplacement":
							establishmentMode = false;
							break;
						default: {
							String reason = "Unknown value for \"mode\" (establishment | pathReplacement): " + mode.get();
							RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs,
																	   this.getClass(), trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
					}
				} else {
					establishmentMode = true;
				}
				
				//build new route
				RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);
				TelephonyRouterRoute.Builder telephonyRouterRoute = routeTemplate.toTelephonyRouterRouteBuilder();
				// The object table builder is handed to the establish and replace templates, so
				// objects they create end up in the same configuration that is written back.
				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				if (establishmentMode) {
					final Optional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
					// The chosen mode decides which part of the template is required; the other
					// part is ignored.
					if (!establishOptions.isPresent()) {
						String reason = "Missing parameter: \"establishment\"";
						RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
																   trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					final TelephonyRouterRouteEstablish establish = establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
					telephonyRouterRoute.setEstablish(establish);
				} else {
					final Optional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
					if (!replaceOptions.isPresent()) {
						String reason = "Missing parameter: \"pathReplacement\"";
						RestResponseUtils.completeWithBadParameter(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
																   trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}
					final RouteReplaceTemplate replaceTemplate = replaceOptions.get();
					final TelrtRouteReplace replace = replaceTemplate.toTelrtRouteReplace(objectsBuilder);
					telephonyRouterRoute.setReplace(replace);
				}
				
				final TelephonyRouterRoute newRouterRoute = telephonyRouterRoute.build();
				
				//add route
				TelephonyRouterOptions.Builder domainOptionsBuilder = oldRoutingDomain.getConfig().newBuilder();
				// The new route is added to the list that matches the mode, so one request never
				// touches both lists.
				if (establishmentMode) {
					final TelephonyRouterRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
					establishmentRoutes.add(newRouterRoute);
					domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
				} else {
					final TelephonyRouterRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
					pathReplacementRoutes.add(newRouterRoute);
					domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
				}
				
				//build domain
				oldRoutingDomain = oldRoutingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();
				//replace routing domain in config status objects
				oldRoutingDomain.replaceIn(objectsBuilder);
				
				//set anynode config
				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData().newBuilder()
						.setObjects(objectsBuilder.build()).build();
				// The system identifier and the revision read earlier are passed along, so the
				// write is tied to the configuration this request was built from.
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				Revision revision = configDataAndRevision.getValue1();
				final AnynodeConfigSystemData setConfigData;
				try {
					// Overwrite.nothing() together with the read revision is passed to setConfig;
					// any UnexpectedException it throws is answered with a server error and does
					// not reach the caller.
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(intToken, Optional.of(systemIdentifier),
																							   newConfig, Overwrite.nothing(), Optional.of(revision));
				} catch (UnexpectedException e) {
					String reason = "Error while setting anynode configuration.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				// The domain is looked up again in the data returned by setConfig, because the
				// response should show the stored route rather than the one built here.
				final Optional<TelephonyRouterStack> routingDomain = setConfigData.getData().getObjects().telephonyRouterStacks()
						.get(oldRoutingDomain.getName());
				if (!routingDomain.isPresent()) {
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				TelephonyRouterRoute routerRoute = null;
				TelephonyRouterRouteList establishmentRoutes = routingDomain.get().getConfig().getEstablishmentRoutes();
				TelephonyRouterRouteList pathReplacementRoutes = routingDomain.get().getConfig().getPathReplacementRoutes();
				// The stored route is found by equals against the built route; if several equal
				// routes exist, the loop keeps the last one.
				if (establishmentRoutes.contains(newRouterRoute)) {
					for (TelephonyRouterRoute route : establishmentRoutes) {
						if (!route.equals(newRouterRoute)) continue;
						routerRoute = route;
					}
				} else if (pathReplacementRoutes.contains(newRouterRoute)) {
					for (TelephonyRouterRoute route : pathReplacementRoutes) {
						if (!route.equals(newRouterRoute)) continue;
						routerRoute = route;
					}
				}
				// Reached when neither list holds a route equal to the one built, for example when
				// the stored form differs from it.
				if (routerRoute == null) {
					String reason = "Could not find added route.";
					RestResponseUtils.completeWithServerError(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
															  trsMethod, trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				
				//respond
				RestResponseUtils.completeWithSuccess(fixConnection, RoutingDomainsWebService.Imp.this.isTrs, this.getClass(),
													  trsMethod, trsOperation, TelephonyRouterRouteRest.toJson(routerRoute));
				setResult();
			}
			
			@Override
			protected boolean releaseRequestImpl() {
				// Drops the backend reference taken when the entry was resolved; intBackend may
				// still be null if the request ended earlier.
				References.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}
			
			@Override
			protected void cleanupSubCoroutinesOnHalt() {
				// On halt, pending sub-coroutines get one more process call so they can notice the
				// halt and release what they hold before the base class cleans up.
				if (intReceiveJsonObjectCoroutine != null) intReceiveJsonObjectCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}
	}
}
