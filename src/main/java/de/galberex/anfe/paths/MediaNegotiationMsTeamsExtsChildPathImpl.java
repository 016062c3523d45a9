/*
 * Abstract base for the Teams extensions child path, which creates extension object paths bound to
 * itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaNegotiationMsTeamsExtsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, MediaNegotiationMsTeamsExt>
        implements MediaNegotiationMsTeamsExtsChildPath<RE, PE> {

    // Constructors
    // ------------

    MediaNegotiationMsTeamsExtsChildPathImpl(final Path<RE, PE> parentPath) {
        // The extension sort limits this child path to Teams extension objects.
        super(parentPath, MediaNegotiationMsTeamsExt.SORT);
    }

    // MediaNegotiationMsTeamsExtsChildPath implementation
    // ---------------------------------------------------

    @Override
    public final BaseMediaNegotiationMsTeamsExtPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName) {

        // Passing this as parent makes the new path resolve its object table through this child
        // path.
        return new MediaNegotiationMsTeamsExtPathImpl<>(this, baseObjectName);
    }

}
