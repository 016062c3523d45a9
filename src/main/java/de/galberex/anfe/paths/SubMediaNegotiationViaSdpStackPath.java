/*
 * Path type for a MediaNegotiationViaSdpStack nested under another object, joining its path view,
 * with PbOptional<PE> as third type argument, to the generic sub-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaNegotiationViaSdpStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaNegotiationViaSdpStackPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MediaNegotiationViaSdpStack> {
    /**
     * Covariant override so relocation returns the nested path type.
     */
    @Override
    SubMediaNegotiationViaSdpStackPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
