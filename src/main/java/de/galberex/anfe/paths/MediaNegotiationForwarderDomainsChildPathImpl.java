/*
 * Abstract base for the forwarder domains child path, which hands out domain paths that use itself
 * as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaNegotiationForwarderDomainsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, MediaNegotiationForwarderDomain>
        implements MediaNegotiationForwarderDomainsChildPath<RE, PE> {

    // Constructors
    // ------------

    MediaNegotiationForwarderDomainsChildPathImpl(final Path<RE, PE> parentPath) {
        // The forwarder domain sort restricts this child path to objects of that kind.
        super(parentPath, MediaNegotiationForwarderDomain.SORT);
    }

    // MediaNegotiationForwarderDomainsChildPath implementation
    // --------------------------------------------------------

    @Override
    public final BaseMediaNegotiationForwarderDomainPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName) {

        // Using this as parent means the domain path's getObjectTable resolves through this child
        // path's element.
        return new MediaNegotiationForwarderDomainPathImpl<>(this, baseObjectName);
    }

}
