/*
 * Defines the child path that lists forwarder domains, whose objectPath yields a path to one
 * domain by name. In the nested implementation, each domain path reads its object table straight
 * from its parent, whose element is that table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaNegotiationForwarderDomainsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, MediaNegotiationForwarderDomain> {

    // Interface
    // ---------

    @Override
    BaseMediaNegotiationForwarderDomainPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    // Inner classes
    // -------------

    final class MediaNegotiationForwarderDomainPathImpl<RE>
            extends BaseMediaNegotiationForwarderDomainPathImpl<RE, ConfigStatusObjectTable> {

        // Constructors
        // ------------

        MediaNegotiationForwarderDomainPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                                final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        // BaseMediaNegotiationForwarderDomainPath implementation
        // ------------------------------------------------------

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // A null configuration is rejected here, before the parent path resolves it.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent's element is already the object table, so no further lookup is needed.
            return parentPath.getElement(configuration);
        }

        // Path override
        // -------------

        @Override
        public MediaNegotiationForwarderDomainPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                                    final ConfigStatusConfiguration configuration) {

            // Keeps the same parent and only changes the base object name. The configuration
            // argument is not used.
            return new MediaNegotiationForwarderDomainPathImpl<>(parentPath, baseObjectName);
        }

    }

}
