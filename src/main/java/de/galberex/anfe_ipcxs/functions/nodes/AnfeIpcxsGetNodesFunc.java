/*
 * Lists every telephony stack in the working copy configuration as one node info entry, using the
 * record name as id and the comment as display name. When the "includeNetworkInformation"
 * parameter is true, each entry also gets a port from the node's SIP transport and an IP address
 * from that transport's network controller. Both values are found through NodeUtils by the stack's
 * record name. The reference handling, permission check and error handling follow the same nested
 * try/finally pattern as the other node handlers, with a caught PbException becoming the error
 * response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.network_controller.IpAddressFilterAndPrefix;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxNodeInfo;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxNodeInfoList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Stateless handler; the response builder and the completeData flag are rebuilt on every invoke
 * call.
 */
public class AnfeIpcxsGetNodesFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Checked before the try, so a null request propagates instead of becoming an error
        // response.
        PbArguments.checkNotNull(request, "request");

        // A caught PbException from any step, such as a missing configuration or a permission
        // failure, becomes the response error.
        try {
            //DATA RETRIEVAL
            //references
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // Guards the web backend reference so the finally releases it even when the permission
            // check throws.
            try {
                //permission check
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                //backend reference
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // Inner guard for the backend entry, released before the web backend.
                try {
                    //builder for the telephony stack (AnfeIpcx..List) to be returned
                    AnfeIpcxNodeInfoList.Builder responseBuilder;
                    //check for complete data
                    boolean completeData;
                    {
                        //telephony stacks for lookup
                        TelephonyStackTable telephonyStacks;
                        //configuration
                        AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                        // Without a working copy configuration there are no stacks to list, so the
                        // request fails instead of returning an empty list.
                        if (config == null) {
                            throw PbException.newInstance("The anynode configuration is unavailable.");
                        }
                        //object table
                        ConfigStatusObjectTable objectTable = config.getData().getObjects();
                        //telephony stack table
                        telephonyStacks = objectTable.telephonyStacks();

                        //BACKEND CALL

                        //response builder
                        responseBuilder = AnfeIpcxNodeInfoList.Builder.newInstance();
                        //check included network information
                        completeData = request.getParams().getValueBool("includeNetworkInformation").orElse(false);
                        //iterate over telephony stacks in the system
                        for (TelephonyStack telStack : telephonyStacks) {
                            //build IpcxNodeInfo
                            AnfeIpcxNodeInfo.Builder nodeBuilder = AnfeIpcxNodeInfo.Builder.newInstance();
                            //record name
                            nodeBuilder.setId(telStack.getName()).setDisplayName(telStack.getComment());
                            //complete data
                            if (completeData) {
                                //network information
                                PbOptional<SipStack> sipTransport = NodeUtils.getSipTransport(telStack.getName(), objectTable);

                                //network information
                                if (sipTransport.isPresent()) {
                                    //normal port
                                    PbDefaultable<SipsnPort> port = sipTransport.get().getConfig().getTransportOptions().getPort();
                                    //tls port
                                    PbDefaultable<SipsnPort> tlsPort = sipTransport.get().getConfig().getTransportOptions().getTlsPort();

                                    //add port
                                    if (!port.isDefault()) {
                                        // Only ports set explicitly in the configuration are
                                        // reported; a transport on default ports leaves the port
                                        // field unset in the entry.
                                        nodeBuilder.setPort(port.get().toString());
                                    }
                                    if (!tlsPort.isDefault()) {
                                        nodeBuilder.setPort(tlsPort.get().toString());
                                    }
                                }

                                //internet address from the network controller
                                PbOptional<NetworkController> networkController = NodeUtils.getSipTransportNetworkController(telStack.getName(), objectTable);
                                // Looked up independently of the SIP transport above, so an entry
                                // may have an address without a port, or the other way round.
                                if (networkController.isPresent()) {
                                    // The network filter's address and prefix is the only address
                                    // information taken from the controller.
                                    IpAddressFilterAndPrefix ipAddress = networkController.get().getConfig().getNetworkFilter().getAddressFilterAndPrefix();
                                    //any address
                                    if (ipAddress.isAnyAddress()) {
                                        // A filter matching any address is shown as readable
                                        // placeholder text instead of its literal address form.
                                        nodeBuilder.setIpAddress("[Any Address]");
                                    } else {
                                        // Any other filter is reported in whatever string form
                                        // IpAddressFilterAndPrefix.toString produces.
                                        nodeBuilder.setIpAddress(ipAddress.toString());
                                    }
                                }
                            }

                            //build
                            responseBuilder.add(nodeBuilder.build());
                        }
                    }

                    //RESPONSE
                    request.setResponse(responseBuilder.build());
                } finally {
                    // Released on success and on failure, before the web backend reference.
                    References.cleanup(backendEntry);
                }
            } finally {
                // Last cleanup; the response or error has already been set on the request by this
                // point.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            //error
            request.setResponseError(e);
        }
    }
}
