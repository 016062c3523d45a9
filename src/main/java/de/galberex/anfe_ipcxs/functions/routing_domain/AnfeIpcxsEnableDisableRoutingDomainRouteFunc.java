/*
 * Handles a request that enables or disables a single route of a routing domain, in the
 * establishment or path-replacement list picked by the mode parameter. After the write-permission
 * check and loading the backend's working-copy configuration, it validates the enable, selector
 * and mode parameters in that order. It finds the route by index, or otherwise by a unique display
 * name, and replaces it in place with a copy that has the requested enabled flag. The edited list
 * is set back into the domain options, the domain is replaced in the object table, and the new
 * configuration goes to the backend's set-config handler, whose callbacks answer the request.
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
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRouteType;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsEnableDisableRoutingDomainRouteFunc
implements IpcxInvokeFunc<PbRcObject>
{
	/**
	 * Request parameter keys; each constant carries the exact key text read from the parameters.
	 */
	public static enum Params
	{
		/**
		 * Index of the route.
		 */
		INDEX("index"),
		/**
		 * The display name of the route.
		 */
		DISPLAY_NAME("displayName"),
		/**
		 * Flag to enable/disable the route. A boolean value.
		 */
		ENABLE("enable"),
		/**
		 * Route list to operate on: establishment or path replacement routes.
		 */
		MODE("mode");

		private final String name;
		Params(String name) { this.name = name; }
		public String getName() { return this.name; }
	}

	/**
	 * Failure callback; it forwards the exception from applying the configuration as the error
	 * response.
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
			// Reference-counted objects; each is released in its finally block on every path.
			WebBackend webBackend =
				(WebBackend)WebBackend.getInstance().getOrThrow();
			try
			{
				webBackend.userManagement().checkPermissions(
					request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);
				BackendEntry<?> backendEntry = (BackendEntry<?>)
					webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try
				{
					AnynodeConfigSystemData config = (AnynodeConfigSystemData)
						backendEntry.backend().anynodeConfigWorkingCopyService()
							.getConfig().getValue0().orElse(null);
					if( config == null )
					{
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

					PbOptional<String> modeStr =
						request.getParams().getValue(Params.MODE.getName());

					PbOptional<Boolean> enable =
						request.getParams().getValueBool(Params.ENABLE.getName());
					// The enable flag is checked first, so a request missing both enable and a
					// selector reports only the enable parameter.
					if( !enable.isPresent() )
					{
						throw IpcxBadRequestException.newInstanceFmt("Missing paremeter: \"%s\"",
							Params.ENABLE.getName());
					}

					PbOptional<Integer> routeIndex =
						request.getParams().getValueInt(Params.INDEX.getName());
					PbOptional<String> routeName =
						request.getParams().getValue(Params.DISPLAY_NAME.getName());
					// If both selectors are given, the index is used and the display name is
					// ignored.
					if( !routeIndex.isPresent() && !routeName.isPresent() )
					{
						throw IpcxBadRequestException.newInstanceFmt("Missing parameter: Either the \""
							+ "%s\" or \"%s\" must be specified.", Params.INDEX.getName(), Params.DISPLAY_NAME.getName());
					}
					if( !modeStr.isPresent() )
					{
						throw IpcxBadRequestException.newInstance("Missing Parameter \"mode\".");
					}

					// fromString yields empty for unknown mode text, which is rejected as a bad
					// request.
					var mode = AnfeIpcxRoutingDomainRouteType.fromString(modeStr).orElse(null);
					if( mode == null )
					{
						throw IpcxBadRequestException.newInstance("Invalid value for Parameter \"mode\".");
					}

					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(
						request, config.getData().getObjects().routingDomains());

					RoutingDomainRouteList.Builder routeListBuilder;
					if( mode == AnfeIpcxRoutingDomainRouteType.ESTABLISHMENT )
					{
						routeListBuilder =
							routingDomain.getConfig().getEstablishmentRoutes().newBuilder();
					}
					else
					{
						routeListBuilder =
							routingDomain.getConfig().getPathReplacementRoutes().newBuilder();
					}

					PbOptional<TelephonyRouterRoute> selectedRoute = PbOptional.empty();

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
						selectedRoute = PbOptional.of(routeListBuilder.get(routeIndex.get()));
						// set replaces the route at the same position, so list order and size stay
						// unchanged; there is no shortcut when the route already has the requested
						// flag.
						routeListBuilder.set(routeIndex.get(),
							selectedRoute.get().newBuilder().setEnabled(enable.get()).build());
					}
					else
					{
						// iteration is incremented before the name test, so it equals the position
						// of the current route (the third route gives 2); index keeps -1 only when
						// nothing matched, and that case is rejected before it is used.
						int index = -1;
						int iteration = -1;
						for( var route : routeListBuilder.build() )
						{
							++iteration;
							if( !route.getComment().equals(routeName) )
							{
								continue;
							}

							// A second route with the same comment makes the name ambiguous and
							// fails the request.
							if( selectedRoute.isPresent() )
							{
								String reason = "Multiple entries found for \"" + routeName.get() + "\"";
								throw IpcxBadRequestException.newInstance(reason);
							}
							index = iteration;
							selectedRoute = PbOptional.of(route);
						}
						if( !selectedRoute.isPresent() )
						{
							String reason = "No route found by \"" + routeName.get() + "\"";
							throw IpcxBadRequestException.newInstance(reason);
						}
						// Uses the position recorded in the loop, so the rebuilt route replaces
						// exactly the matched entry.
						routeListBuilder.set(index,
							selectedRoute.get().newBuilder().setEnabled(enable.get()).build());
					}

					RoutingDomainOptions.Builder domainOptionsBuilder =
						routingDomain.getConfig().newBuilder();

					// The edited list goes back into the list it came from; the other list is
					// unchanged.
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

					// The rebuilt domain must be in the table builder before the table is built
					// into the new configuration.
					newRoutingDomain.replaceIn(objectTableBuilder);

					ConfigStatusConfiguration newConfigStatusConfiguration =
						config.getData().newBuilder()
							.setObjects(objectTableBuilder.build()).build();

					AnynodeConfigSystemData newConfig =
						AnynodeConfigSystemData.newInstance(
							config.getSystemIdentifier(), newConfigStatusConfiguration);

					// Runs after the backend has applied the config; it only checks that the
					// routing domain still exists by name in the applied config, then answers with
					// an empty response.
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
						request.setResponse();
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
			// Any PbException from the steps above, including bad-request errors, becomes the
			// error response.
			request.setResponseError(e);
		}
	}
}
