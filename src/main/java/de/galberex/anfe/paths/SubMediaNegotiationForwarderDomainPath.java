/*
 * Path type for a MediaNegotiationForwarderDomain nested under another object, joining the domain
 * path view, with PbOptional<PE> as third type argument, to the generic sub-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaNegotiationForwarderDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaNegotiationForwarderDomainPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MediaNegotiationForwarderDomain> {
    /**
     * Covariant override so relocation keeps the nested path type instead of the plain domain
     * path.
     */
    @Override
    SubMediaNegotiationForwarderDomainPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
