package de.galberex.anfe.rest.objects.routing_domains;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.routing_domain.RoutingDomain;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteEstablish;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.RestBackendUtils;
import de.galberex.anfe.rest.RestParameterUtils;
import de.galberex.anfe.rest.RestRequestCompletedException;
import de.galberex.anfe.rest.RestRequestCoroutine;
import de.galberex.anfe.rest.RestRequestUtils;
import de.galberex.anfe.rest.RestResponseUtils;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteEstablishTemplateV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteReplaceTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplate;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRest;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateRestV0;
import de.galberex.anfe.rest.objects.routing_domains.add_route_tools.RouteTemplateV0;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverwrite;
import de.galberex.pb.PbPair;
import de.galberex.pb.PbRevision;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo_system.ExclusiveAccessToken;

public class RoutingDomainsWebService extends AsyncHaltTaskTemplate
{
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		private final BackendsService fixBackendsService;

		private final class SetRouteRequestCoroutine extends RestRequestCoroutine
		{
			private PbOptional<Integer> intOldRouteIndex = PbOptional.empty();
			private PbOptional<String> intOldRouteComment = PbOptional.empty();
			private RestRequestUtils.ReceiveJsonObjectCoroutine intReceiveJsonObjectCoroutine;
			private PbJsonObject intReceivedJsonObject = null;
			private Backend<?, ?> intBackend;
			private ExclusiveAccessToken intToken;
			private boolean intExclusiveAccessAcquired;
			private RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine
				intAcquireExclusiveAccessCoroutine;

			@Override
			protected void processRequestImpl() throws PbException
			{
				String trsMethod = "processRequestImpl";
				String trsOperation = "/api/routingDomains/routes/set";

				// Request parameters are read only on the first pass; processRequestImpl is
				// re-entered after each suspension, and the non-empty optionals mark that this
				// step is already done.
				if (! intOldRouteIndex.isPresent() && ! intOldRouteComment.isPresent())
				{
					PbOptional<Integer> routeIndex =
						RestParameterUtils.getOptionalInt(fixConnection, "index");
					PbOptional<String> routeComment =
						RestParameterUtils.getOptionalString(fixConnection, "routeName");
					if (! routeIndex.isPresent() && ! routeComment.isPresent())
					{
						String reason = "Missing parameter: "
							+ "Either the \"index\" or \"routeName\" must be specified.";
						RestResponseUtils.completeWithBadParameter(fixConnection, isTrs,
							getClass(), trsMethod, trsOperation, reason);
						throw RestRequestCompletedException.newInstance(reason);
					}

					intOldRouteIndex = routeIndex;
					intOldRouteComment = routeComment;
				}

				// The coroutine is created once and kept across re-entries; process() returning
				// false means it is still waiting, so the method returns and will be called again.
				if (intReceiveJsonObjectCoroutine == null)
				{
					intReceiveJsonObjectCoroutine = RestRequestUtils.ReceiveJsonObjectCoroutine.newInstance
						(isTrs, trsMethod, isTask.asSignalable(), isTask.asAlertable(),
							fixConnection, PbDefaultable.getDefault(), intHalt);
				}
				if (! intReceiveJsonObjectCoroutine.process()) return;
				// Only the first completed pass stores the body; later re-entries keep the same
				// object instead of reading the result again.
				if (intReceivedJsonObject == null)
					intReceivedJsonObject = intReceiveJsonObjectCoroutine.getResult();

				if (intBackend == null)
				{
					// The backend entry is released in finally right after the backend is taken
					// from it, so the entry reference never outlives this block; the backend
					// itself is released in releaseRequestImpl.
					BackendEntry<?> backendEntry = RestParameterUtils.getBackendEntry(
						fixConnection, fixBackendsService, isTrs, getClass(),
						trsMethod, trsOperation);
					try
					{
						intBackend = backendEntry.getBackend();
					}
					finally
					{
						PbRcReferences.cleanupNullable(backendEntry);
					}
				}

				if (intToken == null)
				{
					intToken = RestRequestUtils.getAnynodeConfigToken(isTrs, fixConnection);
				}

				// Exclusive access to the working copy is taken before the config is read, so the
				// revision read below belongs to the state this request holds the lock for.
				if (! intExclusiveAccessAcquired)
				{
					if (intAcquireExclusiveAccessCoroutine == null)
					{
						intAcquireExclusiveAccessCoroutine =
							RestBackendUtils.AcquireAnynodeConfigWorkingCopyExclusiveAccessCoroutine.
							newInstance(isTrs, trsOperation,
								isTask.asSignalable(),
								fixConnection, intBackend, intToken, intHalt);
					}
					if (! intAcquireExclusiveAccessCoroutine.process()) return;
					// getResult is called so a failure of the acquire coroutine surfaces here
					// before the coroutine is dropped.
					intAcquireExclusiveAccessCoroutine.getResult();
					intAcquireExclusiveAccessCoroutine = null;

				}
				// Set after the block as well, so later re-entries skip the acquire step entirely.
				intExclusiveAccessAcquired = true;

				// The revision read here is passed to setConfig below, so the write is tied to the
				// config this request based its change on.
				PbPair<PbOptional<AnynodeConfigSystemData>, PbRevision> configDataAndRevision =
					intBackend.anynodeConfigWorkingCopyService().getConfig();
				if (! configDataAndRevision.getValue0().isPresent())
				{
					String reason = "Could not get anynode configuration.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}
				ConfigStatusObjectTable objects = configDataAndRevision.getValue0().get().getData().getObjects();

				RoutingDomain routingDomain = getRoutingDomain(fixConnection, trsOperation,
					objects.routingDomains());

				// Without a "mode" parameter the request works on establishment routes; any value
				// other than the two names is rejected.
				PbOptional<String> mode = RestParameterUtils.getOptionalString(fixConnection, "mode");

				// establishment (true) | pathReplacement (false)
				boolean establishmentMode;

				if (mode.isPresent())
				{
					switch (mode.get())
					{
						case "pathReplacement":
							establishmentMode = false;
							break;
						case "establishment":
							establishmentMode = true;
							break;
						default:
							String reason =
								"Unknown value for \"mode\" (establishment | pathReplacement): " +
									mode.get();
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
									trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
					}
				}
				else
				{
					// defaults to establishment mode
					establishmentMode = true;
				}

				ConfigStatusObjectTable.Builder objectsBuilder = objects.newBuilder();
				RoutingDomainRoute newRoute;

				// Version 0 and 1 differ only in the template types used to parse the body; both
				// build the route the same way and fill the same establish or replace part.
				if (intVersion == 0)
				{
					RouteTemplateV0 routeTemplateV0 = RouteTemplateRestV0.fromJson(intReceivedJsonObject);
					RoutingDomainRoute.Builder routerRouteBuilder = routeTemplateV0.toTelephonyRouterRouteBuilder();
					if (establishmentMode)
					{
						PbOptional<RouteEstablishTemplateV0> establishOptions = routeTemplateV0.getEstablishOptions();
						if (! establishOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"establishment\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						// The converters receive objectsBuilder and may add to it, so the route
						// and any objects it refers to end up in the same table written below.
						RoutingDomainRouteEstablish establish =
							establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
						routerRouteBuilder.setEstablish(establish);
					}
					else
					{
						PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplateV0.getReplaceOptions();
						if (! replaceOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"pathReplacement\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						TelrtRouteReplace replace =
							replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
						routerRouteBuilder.setReplace(replace);
					}
					newRoute = routerRouteBuilder.build();
				}
				else if (intVersion == 1)
				{
					RouteTemplate routeTemplate = RouteTemplateRest.fromJson(intReceivedJsonObject);
					RoutingDomainRoute.Builder routerRouteBuilder = routeTemplate.toRouteBuilder();
					if (establishmentMode)
					{
						PbOptional<RouteEstablishTemplate> establishOptions = routeTemplate.getEstablishOptions();
						if (! establishOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"establishment\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						RoutingDomainRouteEstablish establish =
							establishOptions.get().toTelephonyRouterRouteEstablish(objectsBuilder);
						routerRouteBuilder.setEstablish(establish);
					}
					else
					{
						PbOptional<RouteReplaceTemplate> replaceOptions = routeTemplate.getReplaceOptions();
						if (! replaceOptions.isPresent())
						{
							String reason = "Missing parameter: "
								+ "\"pathReplacement\"";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						TelrtRouteReplace replace =
							replaceOptions.get().toTelrtRouteReplace(objectsBuilder);
						routerRouteBuilder.setReplace(replace);
					}
					newRoute = routerRouteBuilder.build();
				}
				else
				{
					// Only versions 0 and 1 are expected here; any other value is treated as a
					// programming error.
					throw new PbUnreachableCodeError();
				}

				// Only the route list for the chosen mode is rebuilt; the other list is kept as it
				// was.
				RoutingDomainOptions.Builder domainOptionsBuilder = routingDomain.getConfig().newBuilder();

				if (establishmentMode)
				{
					RoutingDomainRouteList.Builder establishmentRoutes = domainOptionsBuilder.getEstablishmentRoutes().newBuilder();
					// An index takes precedence over a route name when both are given.
					if (intOldRouteIndex.isPresent())
					{
						// by index
						if (intOldRouteIndex.get() >= establishmentRoutes.size())
						{
							// index out of bounds
							String reason = String.format(
								"Index out of bounds. Can't select index %d from %d entries.",
								intOldRouteIndex.get(), establishmentRoutes.size());
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						// Remove then add at the same index replaces the entry in place, so the
						// order of the other routes stays the same; for example index 2 in a list
						// of 5 leaves 5 entries with the new route at position 2.
						establishmentRoutes.remove((int) intOldRouteIndex.get());
						establishmentRoutes.add((int) intOldRouteIndex.get(), newRoute);
					}
					else
					{
						// by comment
						PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
						int routeIndex = -1;
						// The whole list is scanned so a second route with the same comment is
						// rejected instead of silently replacing the first match.
						for (RoutingDomainRoute route : establishmentRoutes.build())
						{
							// The comment is compared as an optional, so only routes whose comment
							// is present and equal match.
							if (route.getComment().equals(intOldRouteComment))
							{
								if (routeIndex != -1)
								{
									// more than one route with identical name
									String reason = "Route display name " + intOldRouteComment.get() +
										" is a duplicate. Specify the \"index\" to replace the correct route.";
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
										trsMethod, trsOperation, reason);
									throw RestRequestCompletedException.newInstance(reason);

								}
								// indexOf returns the first equal entry; two routes that are equal
								// but in different places would resolve to the same position.
								routeIndex = establishmentRoutes.indexOf(route);
							}
						}
						if (routeIndex == -1)
						{
							// no route with matching display name found
							String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);

						}
						establishmentRoutes.remove(routeIndex);
						establishmentRoutes.add(routeIndex, newRoute);
					}
					domainOptionsBuilder.setEstablishmentRoutes(establishmentRoutes.build());
				}
				else
				{
					RoutingDomainRouteList.Builder pathReplacementRoutes = domainOptionsBuilder.getPathReplacementRoutes().newBuilder();
					if (intOldRouteIndex.isPresent())
					{
						// Same replacement rules as for establishment routes, applied to the path
						// replacement list.
						if (intOldRouteIndex.get() >= pathReplacementRoutes.size())
						{
							String reason = String.format(
								"Index out of bounds. Can't select index %d from %d entries.",
								intOldRouteIndex.get(), pathReplacementRoutes.size());
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);
						}
						pathReplacementRoutes.remove((int) intOldRouteIndex.get());
						pathReplacementRoutes.add((int) intOldRouteIndex.get(), newRoute);
					}
					else
					{
						PbAsserts.assertPresent(intOldRouteComment, "oldRouteComment");
						int routeIndex = -1;
						for (RoutingDomainRoute route : pathReplacementRoutes.build())
						{
							if (route.getComment().equals(intOldRouteComment))
							{
								if (routeIndex != -1)
								{
									String reason = "Route display name " + intOldRouteComment.get() +
										" is a duplicate. Specify the \"index\" to replace the correct route.";
									RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
										trsMethod, trsOperation, reason);
									throw RestRequestCompletedException.newInstance(reason);

								}
								routeIndex = pathReplacementRoutes.indexOf(route);
							}
						}
						if (routeIndex == -1)
						{
							String reason = "Can't find route \"" + intOldRouteComment.get() + "\".";
							RestResponseUtils.completeWithBadParameter(fixConnection, isTrs, getClass(),
								trsMethod, trsOperation, reason);
							throw RestRequestCompletedException.newInstance(reason);

						}
						pathReplacementRoutes.remove(routeIndex);
						pathReplacementRoutes.add(routeIndex, newRoute);
					}
					domainOptionsBuilder.setPathReplacementRoutes(pathReplacementRoutes.build());
				}

				// The rebuilt domain replaces the old one in objectsBuilder, which already holds
				// any objects the route converters added.
				routingDomain = routingDomain.newBuilder().setConfig(domainOptionsBuilder.build()).build();
				routingDomain.replaceIn(objectsBuilder);

				ConfigStatusConfiguration newConfig = configDataAndRevision.getValue0().get().getData()
					.newBuilder().setObjects(objectsBuilder.build()).build();
				PbIdentifier systemIdentifier = configDataAndRevision.getValue0().get().getSystemIdentifier();
				PbRevision revision = configDataAndRevision.getValue1();

				AnynodeConfigSystemData setConfigData;
				try
				{
					// A failure from setConfig is reported as a server error; the exception itself
					// is not passed on to the client.
					setConfigData = intBackend.anynodeConfigWorkingCopyService().setConfig(
						intToken,
						PbOptional.of(systemIdentifier), newConfig,
						PbOverwrite.nothing(), PbOptional.of(revision));
				}
				catch (PbException e)
				{
					String reason = "Error while setting anynode configuration.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				// The response is built from the config returned by setConfig, not from the
				// request, so it shows the route as it was stored.
				PbOptional<RoutingDomain> modifiedRoutingDomain = setConfigData.getData().getObjects().routingDomains()
					.get(routingDomain.getName());
				if (! modifiedRoutingDomain.isPresent())
				{
					String reason = "Could not find modified routing domain.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RoutingDomainRoute routerRoute = null;
				RoutingDomainRouteList establishmentRoutes = modifiedRoutingDomain.get()
					.getConfig().getEstablishmentRoutes();
				RoutingDomainRouteList pathReplacementRoutes = modifiedRoutingDomain.get()
					.getConfig().getPathReplacementRoutes();

				// The stored route is looked up by equality with the built route; if the backend
				// changed it on storing, no match is found and a server error is sent.
				if (establishmentRoutes.contains(newRoute))
				{
					// With several equal routes the last equal one is returned; they are equal, so
					// the choice does not change the response.
					for (RoutingDomainRoute route : establishmentRoutes)
					{
						if (route.equals(newRoute)) routerRoute = route;
					}
				}
				else if (pathReplacementRoutes.contains(newRoute))
				{
					for (RoutingDomainRoute route : pathReplacementRoutes)
					{
						if (route.equals(newRoute)) routerRoute = route;
					}
				}
				if (routerRoute == null)
				{
					String reason = "Could not find modified route.";
					RestResponseUtils.completeWithServerError(
						fixConnection, isTrs, getClass(), trsMethod,
						trsOperation, reason);
					throw RestRequestCompletedException.newInstance(reason);
				}

				RestResponseUtils.completeWithSuccess(
					fixConnection, isTrs, getClass(), trsMethod, trsOperation,
					RoutingDomainRouteRest.toJson(routerRoute));
				setResult();
			}

			@Override
			protected boolean releaseRequestImpl()
			{
				// Releases the backend taken from the backend entry; cleanupNullable allows this
				// when the request ended before the backend was fetched.
				PbRcReferences.cleanupNullable(intBackend);
				return super.releaseRequestImpl();
			}

			@Override
			protected void cleanupSubCoroutinesOnHalt()
			{
				// Pending sub-coroutines are processed once more on halt so they can react to the
				// halt and clean up their own state.
				if (intReceiveJsonObjectCoroutine != null) intReceiveJsonObjectCoroutine.process();
				if (intAcquireExclusiveAccessCoroutine != null) intAcquireExclusiveAccessCoroutine.process();
				super.cleanupSubCoroutinesOnHalt();
			}
		}

	}

}
