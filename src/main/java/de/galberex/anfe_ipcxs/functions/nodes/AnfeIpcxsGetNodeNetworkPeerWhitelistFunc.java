/*
 * Reads the node named by the request from the working configuration, looks up the network peer
 * whitelist tied to its SIP transport, and answers with that whitelist's entries as IPCX filter
 * entries. The lookups run in order: permission check, backend entry, configuration, node,
 * whitelist. Failures become the error response. The backend entry and the web backend are
 * released in nested finally blocks on every path, the entry first.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.add_node_tools.InFilterEntryListRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.xzwo.in.AnfeIpcxInFilterEntryList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns the SIP transport peer whitelist entries of the node.
 */
public class AnfeIpcxsGetNodeNetworkPeerWhitelistFunc implements IpcxInvokeFunc<PbRcObject> {
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {

				// Only read permission is checked, because nothing in the configuration is
				// changed.
				webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

				BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
				try {
					// An absent working configuration becomes null, so the check below can report
					// it as an error.
					AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
					if (config == null)
						throw PbException.newInstance("The anynode configuration is unavailable.");
					ConfigStatusObjectTable objectTable = config.getData().getObjects();

					TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

					TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

					// The whitelist is reached through the node's SIP transport and resolved
					// against the loaded object table.
					PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = NodeUtils.getSipTransportNetworkPeerWhitelist(node, objectTable);
					// A node without a whitelist yields an empty array, so callers get the same
					// shape as a whitelist with no entries.
					if (!networkPeerWhitelist.isPresent()) {
						request.setResponse(PbStore.getEmptyArrayInstance());
						return;
					}

					// Only the entries of the whitelist configuration are converted; no other
					// whitelist fields are sent.
					AnfeIpcxInFilterEntryList result = InFilterEntryListRest.toIpcxStruct(
							networkPeerWhitelist.get().getConfig().getEntries()
					);
					request.setResponse(result);

				}
				finally {
					// Cleanup also runs on the early return above.
					References.cleanup(backendEntry);
				}

			}
			finally {
				// The web backend is released last, after the inner finally has released the
				// backend entry.
				References.cleanup(webBackend);
			}

		}
		catch (PbException e) {
			// Permission, configuration and node lookup failures are all reported here as the
			// error response.
			request.setResponseError(e);
		}
	}
}
