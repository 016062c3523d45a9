/*
 * Path type for a MediaNegotiationMsTeamsExt base object. It combines that object's path view with
 * the generic base-object child view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaNegotiationMsTeamsExtPath<RE, PE>
        extends
                MediaNegotiationMsTeamsExtPath<RE, MediaNegotiationMsTeamsExt, PE>,
                BaseObjectChildPath<RE, PE, MediaNegotiationMsTeamsExt> {

    @Override
    BaseMediaNegotiationMsTeamsExtPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
