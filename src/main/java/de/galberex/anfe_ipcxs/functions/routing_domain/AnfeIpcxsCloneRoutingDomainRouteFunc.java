/*
 * Handles a request that duplicates one route of a routing domain, in either the establishment or
 * the path-replacement route list chosen by the mode parameter. After the write-permission check
 * and loading the working-copy configuration of the request's backend, it selects the source route
 * by index, display name or identifier. It builds a copy with a new random identifier and a "Copy
 * of" comment and inserts it right after the source. The changed list is then written back through
 * rebuilt domain options, routing domain, object table and configuration, and handed to the
 * backend's set-config handler. The response is set later by the success or failure callback, or
 * at once when a PbException is thrown.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.anfe.rest.objects.routing_domains.RoutingDomainRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteType;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsCloneRoutingDomainRouteFunc
implements IpcxInvokeFunc<PbRcObject>
{
	/**
	 * Failure callback shared by every invocation; it only forwards the exception raised while
	 * applying the configuration as the request's error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
		(request, exception) ->{ request.setResponseError(exception); };

	@SuppressWarnings("unchecked")
	@Override
	public void invoke(
		IpcxRequest request,
		PbOptional<PbRcObject> closure)
	{
		PbArguments.checkNotNull(request, "request");
		try
		{
			// The web backend and the backend entry are reference counted; the nested finally
			// blocks release each of them, in reverse order of acquisition, whether the request
			// completes or throws.
			WebBackend webBackend =
				(WebBackend)WebBackend.getInstance().getOrThrow();
			try
			{
				// The permission check runs before any config access; a failure throws a
				// PbException that the outer catch turns into an error response.
				webBackend.userManagement().checkPermissions(
					request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
				BackendEntry<?> backendEntry = (BackendEntry<?>)
					webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try
				{
					// Retrieve config.
					AnynodeConfigSystemData config = (AnynodeConfigSystemData)
						backendEntry.backend().anynodeConfigWorkingCopyService()
							.getConfig().getValue0().orElse(null);
					// A missing working copy is reported as a plain PbException, not as a bad
					// request.
					if( config == null )
					{
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}
					// Builder over the whole object table; the rebuilt routing domain is written
					// into it later with replaceIn.
					ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

					// Parse parameters.
					int version = request.getVersion().getMajor().intValue();
					PbOptional<String> modeStr =
						request.getParams().getValue(Params.MODE.getName());
					PbOptional<Integer> routeIndex =
						request.getParams().getValueInt(Params.INDEX.getName());
					PbOptional<String> routeName =
						request.getParams().getValue(Params.DISPLAY_NAME.getName());
					PbOptional<PbIdentifier> routeIdentifier =
						PbIdentifier.fromString(
							request.getParams().getValue(Params.ID.getName()));
					// At least one selector is required; when several are given, the if/else chain
					// below prefers index, then display name, then id.
					if( !routeIndex.isPresent() && !routeName.isPresent() && !routeIdentifier.isPresent() )
					{
						throw IpcxBadRequestException.newInstanceFmt("Missing parameter: Either the \""
							+ "%s\" or \"%s\" must be specified.", Params.INDEX.getName(), Params.DISPLAY_NAME.getName());
					}
					if( !modeStr.isPresent() )
					{
						throw IpcxBadRequestException.newInstance("Missing Parameter \"mode\".");
					}
					// fromString yields empty for an unknown mode text, which is rejected here as
					// a bad request.
					var mode = AnfeIpcxRoutingDomainRouteType.fromString(modeStr).orElse(null);
					if( mode == null )
					{
						throw IpcxBadRequestException.newInstance("Invalid value for Parameter \"mode\".");
					}

					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(
						request, config.getData().getObjects().routingDomains());

					PbOptional<TelephonyRouterRoute> toBeCloned = PbOptional.empty();

					// The list chosen by mode is edited through this builder and later set back
					// into freshly built domain options.
					RoutingDomainRouteList.Builder routeListBuilder;
					if( mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT )
					{
						routeListBuilder =
							routingDomain.getConfig().getEstablishmentRoutes().newBuilder();
					}
					else
					{
						routeListBuilder = routingDomain.getConfig().getPathReplacementRoutes().newBuilder();
					}

					if( routeIndex.isPresent() )
					{
						// Valid indexes run from 0 to size-1; with 3 routes, index 3 fails with
						// "Can't select index 3 from 3 entries."
						if( routeIndex.get() >= routeListBuilder.size() || routeIndex.get() < 0)
						{
							String reason = String.format(
								"Index out of bounds. Can't select index %d from %d entries.",
								routeIndex.get(), routeListBuilder.size());
							throw IpcxBadRequestException.newInstance(reason);
						}
						toBeCloned = PbOptional.of(routeListBuilder.get(routeIndex.get()));
					}
					else if( routeName.isPresent() )
					{
						// Iterates a built snapshot of the list; a route matches when its optional
						// comment equals the given name, and a second match is rejected as
						// ambiguous instead of picking one.
						for( var route : routeListBuilder.build() )
						{
							if( !route.getComment().equals(routeName) )
							{
								continue;
							}

							if( toBeCloned.isPresent() )
							{
								String reason = "Multiple entries found for \"" + routeName.get() + "\"";
								throw IpcxBadRequestException.newInstance(reason);
							}
							toBeCloned = PbOptional.of(route);
						}
						if( !toBeCloned.isPresent() )
						{
							String reason = "No route found by \"" + routeName.get() + "\"";
							throw IpcxBadRequestException.newInstance(reason);
						}
					}
					else if( routeIdentifier.isPresent() )
					{
						// Applies the same uniqueness rule as the name search, but matches on the
						// route identifier.
						for( var route : routeListBuilder.build() )
						{
							if( !route.getIdentifier().equals(routeIdentifier) )
							{
								continue;
							}

							if( toBeCloned.isPresent() )
							{
								String reason = "Multiple entries found for \"" + routeIdentifier.get() + "\"";
								throw IpcxBadRequestException.newInstance(reason);
							}
							toBeCloned = PbOptional.of(route);
						}
						if( !toBeCloned.isPresent() )
						{
							String reason = "No route found by \"" + routeIdentifier.get() + "\"";
							throw IpcxBadRequestException.newInstance(reason);
						};
					}

					// The copy keeps every other setting of the source but gets a fresh random
					// identifier; a comment "Outbound" becomes "Copy of Outbound", and a route
					// without a comment gets "Copy of ".
					TelephonyRouterRoute clonedRoute =
						toBeCloned.get().newBuilder()
						.setComment("Copy of " + toBeCloned.get().getComment().orElse(""))
						.setIdentifier(PbIdentifier.newRandomInstance()).build();

					// Insert the clone directly behind the original.
					routeListBuilder.add(routeListBuilder.indexOf(toBeCloned.get()) + 1, clonedRoute);

					RoutingDomainOptions.Builder domainOptionsBuilder =
						routingDomain.getConfig().newBuilder();

					// The edited list goes back into the same list it was taken from, so the other
					// list stays as it was.
					if( mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT )
					{
						domainOptionsBuilder.setEstablishmentRoutes(routeListBuilder.build());
					}
					else
					{
						domainOptionsBuilder.setPathReplacementRoutes(routeListBuilder.build());
					}

					TelephonyRouterStack newRoutingDomain = routingDomain.newBuilder().setConfig(
						domainOptionsBuilder.build()).build();

					// The rebuilt domain must be written into the table builder before the table
					// is built into the new configuration below.
					newRoutingDomain.replaceIn(objectTableBuilder);

					ConfigStatusConfiguration newConfigStatusConfiguration =
						config.getData().newBuilder()
							.setObjects(objectTableBuilder.build()).build();

					// The new system data keeps the identifier of the configuration it was derived
					// from.
					AnynodeConfigSystemData newConfig =
						AnynodeConfigSystemData.newInstance(
							config.getSystemIdentifier(), newConfigStatusConfiguration);

					// Runs after the backend has applied the config. It looks the routing domain
					// up by name in the applied config and answers with the clone's REST struct
					// only if the list for the same mode contains the clone; otherwise it sets an
					// error response.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) ->
					{
						PbOptional<TelephonyRouterStack> setObject = _newConfig.getData().getObjects().routingDomains().get(
							newRoutingDomain.getName());
						if (setObject.isPresent() == false)
						{
							request.setResponseError(IpcxBadRequestException.newInstance(
								"Could not find modified routing domain."));
							return;
						}
						if( mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT )
						{
							if( !setObject.get().getConfig().getEstablishmentRoutes().contains(clonedRoute))
							{
								request.setResponseError(
									IpcxInternalServerException.newInstance("Could not find cloned route."));
								return;
							}
						}
						else
						{
							if( !setObject.get().getConfig().getPathReplacementRoutes().contains(clonedRoute))
							{
								request.setResponseError(
									IpcxInternalServerException.newInstance("Could not find cloned route."));
								return;
							}
						}

						request.setResponse(RoutingDomainRouteRest.toIpcxStruct(clonedRoute));
					};

					// The request is answered from one of the two callbacks, not after this call.
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(
						request, newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);
				}
				finally
				{
					References.cleanup(backendEntry);
				}
			}
			finally
			{
				References.cleanup(webBackend);
			}
		}
		catch( PbException e )
		{
			request.setResponseError(e);
		}
	}

	/**
	 * Request parameter keys; each constant carries the exact key text read from the parameters,
	 * such as "displayName".
	 */
	public static enum Params
	{
		/**
		 * Index of the route to clone.
		 */
		INDEX("index"),
		/**
		 * Id of the route.
		 */
		ID("id"),
		/**
		 * Route list to operate on: establishment or path replacement routes.
		 */
		MODE("mode"),
		/**
		 * The display name of the route.
		 */
		DISPLAY_NAME("displayName");

		private final String name;
		private Params(String name) { this.name = name; }
		public String getName() { return this.name; }
	}
}
