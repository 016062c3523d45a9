/*
 * Path type for a MediaNegotiationMsTeamsExt nested under another object, joining its path view,
 * with PbOptional<PE> as third type argument, to the generic sub-object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaNegotiationMsTeamsExtPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaNegotiationMsTeamsExtPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, MediaNegotiationMsTeamsExt> {
    /**
     * Covariant override so relocation returns the nested path type.
     */
    @Override
    SubMediaNegotiationMsTeamsExtPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
