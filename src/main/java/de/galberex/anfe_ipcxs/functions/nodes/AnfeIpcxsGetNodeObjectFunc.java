/*
 * Answers an IPC request with one configuration object linked to a node, chosen by the mandatory
 * objectType parameter. After the permission check and backend lookup, it reads the node from the
 * working copy and validates objectType. It then builds a CS object table from the partitioning
 * data if any is present, and lets ObjectTreeRestUtils pick the object. The object found is sent
 * back directly as the response. Missing or invalid input, and a missing object, are reported as
 * bad requests. The backend entry is released before the web backend, and a PbException ends as
 * the error response.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.rest.objects.nodes.NodeObjectType;
import de.galberex.anfe.rest.objects.nodes.ObjectTreeRestUtils;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.nodes.AnfeIpcxNodeInfoList;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.object.CsObjectTable;

public class AnfeIpcxsGetNodeObjectFunc implements IpcxInvokeFunc<PbRcObject> {

    public AnfeIpcxsGetNodeObjectFunc() {
    }

    @Override
    public void invoke(IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            final WebBackend webBackendPb = WebBackend.getInstance().getOrThrow();
            try {
                webBackendPb.userManagement().checkPermissions(request,
                    AnfeIpcxPermissionsUtils.CONFIGURATION_READ_PERMISSIONS);

                final BackendEntry<?> backendEntry
                    = webBackendPb.backendsService().getBackendEntry(request).getOrThrow();
                try {
                    final AnynodeConfigSystemData wc =
                        backendEntry.backend().anynodeConfigWorkingCopyService().getConfig().getValue0().orElse(null);
                    // Fails with a plain PbException rather than a bad-request error, since the
                    // request itself may be valid while the configuration is absent.
                    if (wc == null) {
                        throw PbException.newInstance("The anynode configuration is unavailable.");
                    }
                    final ConfigStatusObjectTable objects = wc.getData().getObjects();
                    final TelephonyStackTable nodes = objects.telephonyStacks();
                    AnfeIpcxNodeInfoList.Builder.newInstance();
                    final TelephonyStack node = AnfeIpcxsNodeUtils.getNode(request, nodes);

                    // The parameter is checked in two steps, first for presence and then for a
                    // known NodeObjectType, so each failure gets its own message.
                    final PbOptional<String> objectTypeOpt = request.getParams().getValue("objectType");
                    if (!objectTypeOpt.isPresent()) {
                        throw IpcxBadRequestException.newInstance("Missing mandatory parameter \"objectType\".");
                    }
                    // fromString receives the optional itself; the presence check above guarantees
                    // it holds text, which the error message repeats verbatim.
                    final PbOptional<NodeObjectType> objectType = NodeObjectType.fromString(objectTypeOpt);
                    if (!objectType.isPresent()) {
                        throw IpcxBadRequestException.newInstanceFmt("Invalid value for parameter \"objectType\": %s", objectTypeOpt.get());
                    }

                    // Partitioning is read from anynodeConfigService, while the node comes from
                    // the working copy, so this step joins data from two separate services.
                    final AnynodePartitioningSystemData partitioning =
                        backendEntry.backend().anynodeConfigService().getPartitioning().orElse(null);
                    // Starting from the empty table means getNodeObject always receives a table,
                    // even when no partitioning is present and the conversion below is skipped.
                    CsObjectTable csObjects = CsObjectTable.getEmptyInstance();
                    if (partitioning != null) {
                        csObjects = partitioning.getData()
                            .toCsConfiguration(partitioning.toCsConfigurationGenerationOptions()).getObjects();
                    }
                    final PbOptional<AnfeIpcxSimpleObject> simpleObject
                        = ObjectTreeRestUtils.getNodeObject(node, objects, objectType.get(), csObjects);
                    if (!simpleObject.isPresent()) {
                        // The node is identified in the message by its comment, next to the
                        // requested type.
                        throw IpcxBadRequestException.newInstanceFmt("No Object of type \"%s\" found for node \"%s\".",
                            objectType.get().toString(), node.getComment());
                    }
                    // The object is sent back through its PbToStoreConvertible form; the cast
                    // needs that type at run time, and a ClassCastException is not a PbException,
                    // so the catch below would not turn it into an error response.
                    request.setResponse((PbToStoreConvertible) simpleObject.get());
                } finally {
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
