/*
 * Declares a path to an XCAPI controller that sits as a child under another object. It joins the
 * controller path contract, with the third type argument as PbOptional<PE>, and the sub-object
 * child path contract for XcapiController elements.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubXcapiControllerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends XcapiControllerPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, XcapiController> {
    /**
     * Relocation returns the same sub-path type.
     */
    @Override
    SubXcapiControllerPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
