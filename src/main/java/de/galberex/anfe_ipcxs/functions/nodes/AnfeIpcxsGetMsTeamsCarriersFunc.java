/*
 * Lists the nodes that can be selected as carriers for Microsoft Teams Direct Routing, as name and
 * comment pairs. After a read-permission check, it loads the backend's working-copy configuration.
 * It filters the telephony stacks through the carrier selectability test into a separate object
 * table. When none match, the response is an empty store rather than an empty list. References to
 * the backend entry and web backend are released in finally blocks, and a PbException becomes the
 * error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetMsTeamsCarriersFunc implements IpcxInvokeFunc<PbRcObject> {

	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {

				// Read permission is enough here because the configuration is only inspected,
				// never changed.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {

					// A missing working copy is reported as an error instead of answering with an
					// empty carrier list.
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null)
						throw PbException.newInstance("The anynode configuration is unavailable.");

					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					AnfeIpcxSimpleObjectList.Builder responseBuilder = AnfeIpcxSimpleObjectList.Builder.newInstance();

					// Matching nodes are gathered into their own table so its emptiness can be
					// tested before building the response.
					ConfigStatusObjectTable.Builder msTeasmCarrierNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
					for (TelephonyStack object : telephonyStacks) {
						if (MicrosoftTeamsDirectRoutingCarrierUtils.isSelectableNode(object)) {
							msTeasmCarrierNodesBuilder.telephonyStacks().add(object);
						}
					}

					ConfigStatusObjectTable msTeamsCarrierNodes = msTeasmCarrierNodesBuilder.build();

					// With no selectable node, the reply is an empty store, not an empty object
					// list; the early return still runs both finally blocks.
					if (msTeamsCarrierNodes.isEmpty()) {
						request.setResponse(PbStore.getEmptyInstance());
						return;
					}

					// Each entry becomes a simple object holding only its name and comment, and
					// nothing else about the node.
					for (ConfigStatusObjectRecord<?, ?> msTeamsCarrierNode : msTeamsCarrierNodes) {
						responseBuilder.add(AnfeIpcxSimpleObject.newInstance(msTeamsCarrierNode.getName(), msTeamsCarrierNode.getComment()));
					}

					request.setResponse(responseBuilder.build());

				}
				finally {
					References.cleanup(backendEntry);
				}

			}
			finally {
				References.cleanup(webBackend);
			}

		}
		catch (PbException e) {
			request.setResponseError(e);
		}
	}
}
