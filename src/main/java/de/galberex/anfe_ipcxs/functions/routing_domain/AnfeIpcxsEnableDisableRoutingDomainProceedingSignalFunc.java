/*
 * Handles a request that switches the proceeding flag of a routing domain on or off; the target
 * value is fixed per instance by the constructor. It checks write permission, loads the backend's
 * working-copy configuration, and answers at once with an empty result when the flag already has
 * the wanted value. Otherwise it rebuilds the domain options with the new flag and adds the
 * rebuilt domain to a builder of the object table. It then passes the new configuration to the
 * backend's set-config handler, whose callbacks set the response.
 */
package de.galberex.anfe_ipcxs.functions.routing_domain;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsEnableDisableRoutingDomainProceedingSignalFunc
implements IpcxInvokeFunc<PbRcObject>
{
	/**
	 * Value that every request handled by this instance writes to the proceeding flag.
	 */
	private final boolean enable;

	/**
	 * @param enable True to enable the setting, false to disable.
	 */
	public AnfeIpcxsEnableDisableRoutingDomainProceedingSignalFunc(boolean enable)
	{
		this.enable = enable;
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
			// Both reference-counted objects are released in finally blocks, so the early return
			// on the unchanged-flag path also releases them.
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
					// Retrieve config.
					AnynodeConfigSystemData config = (AnynodeConfigSystemData)
							backendEntry.backend().anynodeConfigWorkingCopyService()
								.getConfig().getValue0().orElse(null);
					if (config == null)
					{
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}
					ConfigStatusObjectTable.Builder objectTableBuilder = config.getData().getObjects().newBuilder();

					// Retrieve object, retrieve object config.
					TelephonyRouterStack routingDomain = AnfeIpcxsRoutingDomainUtils.getRoutingDomain(
						request, config.getData().getObjects().routingDomains());
					// The domain builder and the options builder both start from the current
					// domain, so only the proceeding flag differs in the result.
					TelephonyRouterStack.Builder objectBuilder = routingDomain.newBuilder();
					RoutingDomainOptions.Builder objectConfigBuilder =
						routingDomain.getConfig().newBuilder();
					// Already enabled?
					if( objectConfigBuilder.isProceeding() == enable )
					{
						// Yes: Done.
						request.setResponse(PbStore.getEmptyInstance());
						return;
					}

					// Apply setting.
					objectConfigBuilder.setProceeding(enable);

					// The options go into the domain builder, and the built domain is added to the
					// table builder through routingDomains().add.
					objectBuilder.setConfig(objectConfigBuilder.build());
					objectTableBuilder.routingDomains().add(objectBuilder.build());

					ConfigStatusConfiguration newConfigStatusConfiguration =
							config.getData().newBuilder()
								.setObjects(objectTableBuilder.build()).build();

					// The new system data keeps the system identifier of the loaded configuration.
					AnynodeConfigSystemData newConfig =
						AnynodeConfigSystemData.newInstance(
							config.getSystemIdentifier(), newConfigStatusConfiguration);

					// Set the new configuration.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> { request.setResponse(PbStore.getEmptyInstance());};

					// On success the callback answers with an empty store; on failure the shared
					// callback sets the error.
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
		catch (PbException e)
		{
			// Any PbException from the steps above, including a failed permission check or a
			// missing configuration, becomes the error response.
			request.setResponseError(e);
		}
	}
}
