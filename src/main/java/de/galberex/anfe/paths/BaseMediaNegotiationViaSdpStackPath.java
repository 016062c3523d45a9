/*
 * Path type for a MediaNegotiationViaSdpStack base object. It combines that stack's path view with
 * the generic base-object child view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaNegotiationViaSdpStackPath<RE, PE>
        extends
                MediaNegotiationViaSdpStackPath<RE, MediaNegotiationViaSdpStack, PE>,
                BaseObjectChildPath<RE, PE, MediaNegotiationViaSdpStack> {

    @Override
    BaseMediaNegotiationViaSdpStackPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
