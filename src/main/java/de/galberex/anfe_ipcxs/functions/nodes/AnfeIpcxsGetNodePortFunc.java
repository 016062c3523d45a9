/*
 * Answers an IPC request with the port of the SIP transport that a node references, sent as text.
 * The steps are a permission check, the backend entry lookup, the node from the working copy, and
 * then the SIP transport through NodeUtils. When the transport sets no port, the default from
 * SipTransportLayerOptions is used, so a successful response always carries the value. A missing
 * transport is a bad request. Each PbException becomes the error response, and the two held
 * references are released in reverse order.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcxs.AnfeIpcxsModule;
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

public class AnfeIpcxsGetNodePortFunc implements IpcxInvokeFunc<PbRcObject> {

    public AnfeIpcxsGetNodePortFunc() {
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            // Obtained before the permission check, because that check goes through this backend's
            // user management.
            final WebBackend webBackendPb = WebBackend.getInstance().getOrThrow();
            try {
                webBackendPb.userManagement().checkPermissions(request,
                    AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                final BackendEntry<?> backendEntry
                    = webBackendPb.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData wc =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    if (wc == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }

                    final ConfigStatusObjectTable objects = wc.getData().getObjects();
                    final TelephonyStackTable nodes = objects.telephonyStacks();
                    // The node is chosen from the telephony stack table of the working copy by
                    // whatever the request identifies.
                    final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, nodes);

                    final PbStore.Builder responseBuilder = PbStore.Builder.newInstance();
                    final PbOptional<SipStack> referencedSipStack
                        = NodeUtils.getSipTransport(node, objects);
                    // Only a missing transport can fail here; an unset port never does, because of
                    // the default applied below.
                    if (!referencedSipStack.isPresent()) {
                        throw IpcxBadRequestException.newInstance("No SIP Transport referenced by this node.");
                    }

                    // orDefault supplies getPortDefault when the transport options leave the port
                    // unset, and toString turns the result into the text value the caller
                    // receives.
                    responseBuilder.setValue(AnfeIpcxsModule.VALUE_ADDRESS,
                        referencedSipStack.get().getConfig().getTransportOptions().getPort()
                            .orDefault(SipTransportLayerOptions.getPortDefault()).toString());

                    request.setResponse(responseBuilder.build());
                } finally {
                    // Released even when the lookup or the response building throws, before the
                    // web backend reference in the outer finally.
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
