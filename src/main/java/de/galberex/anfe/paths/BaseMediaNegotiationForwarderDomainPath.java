/*
 * Path type for a media negotiation forwarder domain base object. It combines the forwarder-domain
 * path view with the generic base-object child view, and narrows relocate so that a moved path
 * keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaNegotiationForwarderDomainPath<RE, PE>
        extends
                MediaNegotiationForwarderDomainPath<RE, MediaNegotiationForwarderDomain, PE>,
                BaseObjectChildPath<RE, PE, MediaNegotiationForwarderDomain> {

    @Override
    BaseMediaNegotiationForwarderDomainPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
