package de.galberex.anfe_ipcxs.functions.nodes;

import de.galberex.anfe.config.config_status.object.TelephonyStackTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.ipcx.IpcxBadRequestException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Shared lookup of the node named by the "node" request parameter.
 */
public class AnfeIpcxsNodeUtils {

    /**
     * Get node from IPCX request
     *
     * @param request        not null
     * @param telephonyStacks not null
     * @return not null
     * @throws IpcxBadRequestException if there is no valid node name
     */
    public static TelephonyStack getNode(IpcxRequest request, TelephonyStackTable telephonyStacks) throws IpcxBadRequestException {
        PbArguments.checkNotNull(request, "request");
        PbArguments.checkNotNull(telephonyStacks, "telephonyStacks");

        //get parameter
        String nodeName = request.getParams().getValue("node").orElse("");
        //error if node is empty
        if (nodeName.isEmpty()) {
            // An absent parameter and an empty one are treated the same way.
            throw IpcxBadRequestException.newInstance("Missing required parameter \"node\".");
        }
        //try to get the node based on the object table record name, which is a unique identifier for a node
        PbOptional<TelephonyStack> nodeRecord = telephonyStacks.get(CsObjectRecordName.fromString(nodeName));
        //record name was not found: try lookup based on node comment
        if (!nodeRecord.isPresent() && telephonyStacks.containsComment(nodeName)) {
            //find the single matching node
            for (TelephonyStack telephonyStack : telephonyStacks) {
                // The comment match is exact and case-sensitive. A record name match always wins
                // over a comment match, so a node found by record name is never checked for
                // ambiguity.
                if (telephonyStack.getComment().equals(nodeName)) {
                    //check ambiguity
                    if (nodeRecord.isPresent()) {
                        // A second node with the same comment fails the request rather than
                        // picking one, for example two nodes both commented "Provider".
                        throw IpcxBadRequestException.newInstance("Ambiguous call made. Node \"" + nodeName + "\" exists more than once.");
                    }
                    nodeRecord = PbOptional.of(telephonyStack);
                }
            }
        }
        //could not find node
        if (!nodeRecord.isPresent()) {
            // This is also reached when nothing matches either as a record name or as a comment.
            throw IpcxBadRequestException.newInstanceFmt("Cannot find node %s.", nodeName);
        }
        //done
        return nodeRecord.get();
    }
}
