/*
 * Deletes one base route, chosen by the "index" request parameter, from the SIP stack that the
 * requested telephony node refers to, and submits the changed anynode configuration. After the
 * write-permission check and backend lookup, the backend's working-copy configuration is read and
 * the index is checked twice: once for being missing or negative, and once against the route list
 * size. The configuration objects are rebuilt through builders from the inside out: route list,
 * SIP options, SIP stack, object table, configuration status, system data. The backend request
 * service then applies the result and answers through the success or failure callback.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.anfe_ipcx.BackendIpcxRequestHandleService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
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

/**
 * ipcx function removing a base route (transport connection) from the SIP
 * node referenced by the requested node.
 *
 */
public class AnfeIpcxsRemoveNodeTransportConnectionFunc
		implements IpcxInvokeFunc<PbRcObject> {

	/**
	 * One stateless failure callback, shared by all calls, that reports a rejected configuration
	 * update as the request's error response.
	 */
	private static final BackendIpcxRequestHandleService.SettingAnynodeConfigFailedFunc SETTING_CONFIG_FAILED_FUNC = (
			_request,
			_exception) -> {
		_request.setResponseError(_exception);
	};

	public AnfeIpcxsRemoveNodeTransportConnectionFunc() {
		super();
	}

	@Override
	public void invoke(IpcxRequest request,
			PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");
		try {
			final WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {
				webBackend.userManagement().checkPermissions(request,
						AnfeIpcxPermissionsUtils.CONFIGURATION_WRITE_PERMISSIONS);

				final BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request)
						.getOrThrow();

				try {
					// An absent working-copy value is mapped to null, so the single null check
					// below covers it.
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService()
							.getConfig().getValue0().orElse(null);
					if (config == null) {
						throw PbException.newInstance("The anynode configuration is unavailable.");
					}

					final ConfigStatusObjectTable objectTable = config.getData().getObjects();
					final TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();
					final ConfigStatusObjectTable.Builder objectsBuilder = objectTable.newBuilder();

					// A missing "index" becomes -1, so absence and any negative value end up in
					// the same rejection.
					final Integer removeIndex = request.getParams().getValueInt("index").orElse(-1);

					if (removeIndex < 0) {
						String reason = "Missing parameter: \"index\"";
						throw IpcxBadRequestException.newInstance(reason);
					}

					final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

					final PbOptional<TelephonyViaSipStack> sipNode = NodeUtils.getSipNode(node, objectTable);
					if (!sipNode.isPresent()) {
						throw IpcxBadRequestException.newInstance("Requested node has no referenced SIP node.");
					}

					TelephonyViaSipRouteList routes = sipNode.get().getConfig().getBaseRoutes();

					// Upper-bound check: with three routes the last valid index is 2, so 3 is
					// rejected; with no routes, size - 1 is -1 and every index is rejected.
					if (removeIndex > routes.size() - 1) {
						String reason = String.format("Index %s out of bounds for list of size %s.", removeIndex,
								routes.size());
						throw IpcxBadRequestException.newInstance(reason);
					}

					final TelephonyViaSipRouteList.Builder routesBuilder = routes.newBuilder();
					routesBuilder.remove(removeIndex);
					routes = routesBuilder.build();

					TelephonyViaSipOptions stackOptions = sipNode.get().getConfig().newBuilder().setBaseRoutes(routes)
							.build();
					TelephonyViaSipStack telSipStack = sipNode.get().newBuilder().setConfig(stackOptions).build();
					// The object-table builder was created from the original table before any
					// change, and replaceIn puts the rebuilt stack into it.
					telSipStack.replaceIn(objectsBuilder);

					ConfigStatusConfiguration newConfigStatusConfiguration = config.getData().newBuilder()
							.setObjects(objectsBuilder.build()).build();
					AnynodeConfigSystemData newConfig = AnynodeConfigSystemData.newInstance(config.getSystemIdentifier(),
							newConfigStatusConfiguration);
					// On this path, invoke sets no response itself; the empty-store reply or the
					// error comes from the callbacks.
					BackendIpcxRequestHandleService.SettingAnynodeConfigSuccessFunc successFunc = (_request, _newConfig) -> {
						_request.setResponse(PbStore.getEmptyInstance());
					};
					backendEntry.backend().backendIpcxRequestHandleService().handleSetAnynodeConfigRequest(request,
							newConfig, SETTING_CONFIG_FAILED_FUNC, successFunc);

				} finally {
					// Runs whether the body returns or throws; because this block is nested, the
					// backend entry is cleaned up before the web backend.
					References.cleanup(backendEntry);
				}

			} finally {
				References.cleanup(webBackend);
			}
		} catch (PbException _e) {
			// A PbException from the body, such as the unavailable-configuration case, becomes the
			// response error instead of leaving invoke.
			request.setResponseError(_e);
		}
	}

}
