/*
 * Declares a path to an XCAPI controller node that sits as a child under another object. It joins
 * the node path contract, with its third type argument as PbOptional<PE>, with the sub-object
 * child path contract for XcapiControllerNode elements.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubXcapiControllerNodePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends XcapiControllerNodePath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, XcapiControllerNode> {
    /**
     * Relocation keeps this sub-path type.
     */
    @Override
    SubXcapiControllerNodePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
