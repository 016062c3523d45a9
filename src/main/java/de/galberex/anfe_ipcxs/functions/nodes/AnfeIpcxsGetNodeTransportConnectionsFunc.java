/*
 * Answers an IPCX request with the base routes (the "transport connections") of the SIP node that
 * a requested telephony node refers to. invoke takes references to the web backend and to the
 * request's backend entry and checks configuration read permission. It then reads the working copy
 * configuration and resolves the node with AnfeIpcxsNodeUtils.getNode, by record name first and
 * then by a unique comment. NodeUtils.getSipNode finds the SIP node, and each base route is
 * converted together with its matching plain SIP route, if one exists. Nested try/finally blocks
 * release both references, and a caught PbException becomes the request's error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.node.NodeUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.rest.objects.nodes.TelephonyViaSipRouteRest;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRoute;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxSipNodeRouteList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * Stateless handler: every value lives in locals of one invoke call, so one instance can serve
 * repeated requests.
 */
public class AnfeIpcxsGetNodeTransportConnectionsFunc implements IpcxInvokeFunc<PbRcObject> {

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        // Runs outside the try, so a null request is not turned into an error response; there
        // would be no request to attach one to.
        PbArguments.checkNotNull(request, "request");

        try {
            //DATA RETRIEVAL
            //references
            WebBackend webBackend = WebBackend.getInstance().getOrThrow();
            // The try opens directly after the reference is taken, so the finally releases it even
            // when the permission check or any later step throws.
            try {
                //permission check
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);
                //backend reference
                BackendEntry<?> backendEntry = webBackend.backendsService().getBackendEntry(request).getOrThrow();
                // The backend entry gets its own try so it is released before the web backend it
                // was obtained through.
                try {
                    //node requested for reference
                    TelephonyStack node;
                    //sip node that shows transport connections
                    PbOptional<TelephonyViaSipStack> sipNode;
                    //object table
                    ConfigStatusObjectTable objectTable;
                    {
                        //configuration
                        AnynodeConfigSystemData config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                        // An empty first value from getConfig means no working copy configuration
                        // is loaded, and there is nothing to look the node up in.
                        if (config == null) {
                            // Caught by the outer catch and sent as the error response, after both
                            // finally blocks have released their references.
                            throw PbException.newInstance("The anynode configuration is unavailable.");
                        }
                        //object table
                        objectTable = config.getData().getObjects();
                        //telephony stack table
                        TelephonyStackTable telephonyStacks = objectTable.telephonyStacks();

                        //BACKEND CALL
                        node = AnfeIpcxsNodeUtils.getNode(request, telephonyStacks);

                        //sip node request
                        PbOptional<TelephonyViaSipStack> backendCallSipNode = NodeUtils.getSipNode(node, objectTable);
                        if (backendCallSipNode.isPresent()) {
                            // sipNode is only assigned when a value is present, so the later
                            // sipNode.get() cannot hit an empty optional.
                            sipNode = backendCallSipNode;
                        } else {
                            // A node that resolves but has no SIP node reference fails the whole
                            // request instead of returning an empty route list.
                            throw PbException.newInstance("Requested node has no referenced SIP node.");
                        }
                    }

                    //RESPONSE BUILD
                    //builder
                    AnfeIpcxSipNodeRouteList.Builder responseBuilder = AnfeIpcxSipNodeRouteList.Builder.newInstance();
                    //base routes, representing the "transport connections"
                    TelephonyViaSipRouteList baseRoutes = sipNode.get().getConfig().getBaseRoutes();
                    //iterate
                    for (TelephonyViaSipRoute baseRoute : baseRoutes) {
                        //sip routes route
                        PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = objectTable.sipRoutesPlainRoutes().get(baseRoute.getSipRoutesRouteName());
                        //rest
                        AnfeIpcxSipNodeRoute toBeAdded = TelephonyViaSipRouteRest.toIpcxStruct(baseRoute, sipRoutesRoute);
                        //append
                        responseBuilder.add(toBeAdded);
                    }

                    //RESPONSE
                    request.setResponse(responseBuilder.build());
                } finally {
                    // Runs on success and on every failure after the backend entry was obtained,
                    // including a failed node lookup.
                    References.cleanup(backendEntry);
                }
            } finally {
                // Released last, after the backend entry cleanup above has finished.
                References.cleanup(webBackend);
            }
        } catch (PbException e) {
            //error
            request.setResponseError(e);
        }
    }
}
