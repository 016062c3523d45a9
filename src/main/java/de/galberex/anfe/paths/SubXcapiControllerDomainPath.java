/*
 * Declares a path to an XCAPI controller domain that sits as a child under another object. It
 * combines the domain path contract, with the third type argument as PbOptional<PE>, with the
 * sub-object child path contract for XcapiControllerDomain elements.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubXcapiControllerDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends XcapiControllerDomainPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, XcapiControllerDomain> {
    /**
     * Relocating to another base object keeps this sub-path type.
     */
    @Override
    SubXcapiControllerDomainPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
