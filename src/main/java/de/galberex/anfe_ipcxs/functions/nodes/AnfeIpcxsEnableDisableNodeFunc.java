/*
 * Answers an IPC request that switches one telephony stack (node) on or off in the anynode
 * working-copy configuration. The handler gets the web backend and checks write permission. It
 * then resolves the backend for the request and reads its configuration. It rebuilds the
 * configuration with only that node's enabled flag changed. The new configuration goes to the
 * backend's request handle service, whose callbacks set the response. References taken along the
 * way are released in reverse order, and any PbException becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsEnableDisableNodeFunc implements IpcxInvokeFunc<PbRcObject> {
	/**
	 * Shared by every instance: on failure the callback reports the exception as the request's
	 * error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC =
			(request, exception) -> request.setResponseError(exception);
	/**
	 * True makes the handler enable nodes and false makes it disable them, so one class serves
	 * both operations.
	 */
	private final boolean enable;

	public AnfeIpcxsEnableDisableNodeFunc(boolean enable) {
		this.enable = enable;
	}

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {

				// Permission is checked before any backend or configuration is touched, so a
				// refused caller changes nothing.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// Null means the backend has no working copy yet, and that is reported as an
					// error instead of building on nothing.
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null)
						throw PbException.newInstance("The anynode configuration is unavailable.");

					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);
					// Rejects a no-op change, e.g. enable=true on a node that is already enabled
					// yields "Node is already enabled."
					if (node.isEnabled() == enable)
						throw IpcxBadRequestException.newInstanceFmt("Node is already %s.", enable ? "enabled" : "disabled");

					// A node is derived from the existing one through its builder, differing only
					// in the enabled flag.
					TelephonyStack newNode =
							node
									.newBuilder()
									.setEnabled(enable)
									.build();

					// A fresh builder of the current object table receives the modified node in
					// place of the old entry.
					ConfigStatusObjectTable.Builder objectsBuilder = config.getData().getObjects().newBuilder();
					objectsBuilder
							.telephonyStacks()
							.replace(newNode);

					ConfigStatusConfiguration newConfigStatusConfiguration =
							config.getData()
									.newBuilder()
									.setObjects(objectsBuilder.build())
									.build();

					// The new configuration keeps the original system identifier, so it targets
					// the same system.
					AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(), newConfigStatusConfiguration);

					// On success the caller receives an empty store, since there is no data to
					// return.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc =
							(_request, _newConfig) -> _request.setResponse(PbStore.getEmptyInstance());

					// From here on the callbacks own the response, which is why this method must
					// not set one itself.
					backendEntry
							.backend()
							.backendIpcxRequestHandleService()
							.handleSetAnynodeConfigRequest(
									request,
									newConfig,
									SETTING_CONFIG_FAILED_FUNC,
									successFunc);

					// Note: Make sure not to call request.setResponse() or request.setResponseError().
				}
				finally {
					// Runs even when an exception escapes, so the backend entry is released on
					// every path.
					References.cleanup(backendEntry);
				}
			}
			finally {
				References.cleanup(webBackend);
			}

		}
		catch (PbException e) {
			// Only reached before the set request was handed off, so at most one response is set.
			request.setResponseError(e);
		}
	}
}
