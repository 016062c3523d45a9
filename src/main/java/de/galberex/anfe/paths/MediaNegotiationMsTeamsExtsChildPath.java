/*
 * Defines the child path that lists Teams extension objects, whose objectPath yields a path to one
 * object by name. The nested implementation gets its object table by resolving its parent, whose
 * element is that table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaNegotiationMsTeamsExtsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, MediaNegotiationMsTeamsExt> {

    // Interface
    // ---------

    @Override
    BaseMediaNegotiationMsTeamsExtPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    // Inner classes
    // -------------

    final class MediaNegotiationMsTeamsExtPathImpl<RE>
            extends BaseMediaNegotiationMsTeamsExtPathImpl<RE, ConfigStatusObjectTable> {

        // Constructors
        // ------------

        MediaNegotiationMsTeamsExtPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                           final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        // BaseMediaNegotiationMsTeamsExtPath implementation
        // -------------------------------------------------

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before resolving the parent.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent's element is the table itself, so it is returned directly.
            return parentPath.getElement(configuration);
        }

        // Path override
        // -------------

        @Override
        public MediaNegotiationMsTeamsExtPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                               final ConfigStatusConfiguration configuration) {

            // Relocation here only swaps the base object name under the same parent. The
            // configuration argument is not used.
            return new MediaNegotiationMsTeamsExtPathImpl<>(parentPath, baseObjectName);
        }

    }

}
