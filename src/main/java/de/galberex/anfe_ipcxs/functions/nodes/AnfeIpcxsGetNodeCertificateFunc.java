/*
 * Reads the node named by the request from the working configuration, finds the network security
 * profile it references, and answers with the digital identity and trust options that profile
 * selects. The steps run in a fixed order: permission check, backend entry, configuration, node,
 * profile, options. Each failing step throws a PbException, which the outer catch turns into the
 * error response. The backend entry and the web backend are released in nested finally blocks, the
 * entry first.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.DigitalIdentityAndTrustOptionsRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxDigitalIdentityAndTrustOptionsList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Returns the digital identity and trust options that apply to the node's network security
 * profile, wrapped in a one-element list.
 */
public class AnfeIpcxsGetNodeCertificateFunc implements IpcxInvokeFunc<PbRcObject> {
	public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
		PbArguments.checkNotNull(request, "request");

		try {
			WebBackend webBackend = WebBackend.getInstance().getOrThrow();
			try {

				// Read permission is enough here; a failed check stops the request before the
				// backend or configuration is touched.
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

					// The profile and, below, the options are resolved against the same object
					// table, so all references come from one configuration snapshot.
					PbOptional<NetworkSecurityProfile> networkSecurityProfile = NodeUtils.getNetworkSecurityProfile(node, objectTable);
					// Without a profile, and further below without applicable options, the request
					// fails as a bad request; unlike the chain lookup, no defaults are used.
					if (!networkSecurityProfile.isPresent())
						throw IpcxBadRequestException.newInstance("No network security profile is referenced by this node.");

					// The options can be absent even when a profile exists, so this is checked on
					// its own.
					PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions =
							networkSecurityProfile.get()
									.getConfig()
									.getRelevantDigitalIdentityAndTrustOptions(objectTable);

					if (!digitalIdentityAndTrustOptions.isPresent())
						throw IpcxBadRequestException.newInstance("No certificate information available.");

					AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder responseBuilder = AnfeIpcxDigitalIdentityAndTrustOptionsList.Builder.newInstance();

					// The list always holds exactly one entry when a response is sent.
					responseBuilder.add(DigitalIdentityAndTrustOptionsRest.toIpcxStruct(digitalIdentityAndTrustOptions.get()));

					request.setResponse(responseBuilder.build());

				}
				finally {
					// This runs before the outer finally, so the backend entry is released before
					// the web backend.
					References.cleanup(backendEntry);
				}

			}
			finally {
				References.cleanup(webBackend);
			}

		}
		catch (PbException e) {
			// Every PbException raised above, including the bad requests, ends up as the error
			// response.
			request.setResponseError(e);
		}
	}
}
