/*
 * Answers an IPC request with the name of the network security profile that NodeUtils finds for a
 * node, read from the backend's configuration working copy. The handler gets the web backend,
 * checks configuration-read permissions and resolves the backend entry for the request. It then
 * picks the node from the telephony stack table and looks up the profile. References are released
 * in reverse order of acquisition, and any PbException raised in the body becomes the request's
 * error response instead of propagating to the caller.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

public class AnfeIpcxsGetNodeNetworkSecurityProfileNameFunc implements IpcxInvokeFunc<PbRcObject> {

    public AnfeIpcxsGetNodeNetworkSecurityProfileNameFunc() {
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // The web backend is needed first because both the permission check and the backend
            // lookup go through it; the outer finally returns this reference on every path out of
            // the block.
            final WebBackend webBackendPb = WebBackend.getInstance().getOrThrow();
            try {
                webBackendPb.userManagement().checkPermissions(request,
                    AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                final BackendEntry<?> backendEntry
                    = webBackendPb.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    // getValue0 takes the first part of the value returned by getConfig, and an
                    // empty result is mapped to null so that it can be turned into a readable
                    // error below.
                    final AnynodeConfigSystemData wc =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (wc == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    final ConfigStatusObjectTable objects = wc.getData().getObjects();
                    final TelephonyStackTable nodes = objects.telephonyStacks();
                    final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, nodes);

                    final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    PbOptional<NetworkSecurityProfile> networkSecurityProfile
                        = NodeUtils.getSipNodeBackendNetworkSecurityProfile(node, objects);
                    // A node without a profile is not an error here: the key is still set, to an
                    // empty string, so a successful response always contains it.
                    if (!networkSecurityProfile.isPresent()) {
                        responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS, "");
                    } else {
                        responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS, networkSecurityProfile.get().getName().toString());
                    }
                    request.setResponse(responseBuilder.build());
                } finally {
                    // Released before the web backend, the reverse of the order in which the two
                    // were obtained.
                    References.cleanup(backendEntry);
                }
            } finally {
                References.cleanup(webBackendPb);
            }
        } catch (PbException e) {
            request.setResponseError(e);
        }
    }

}
