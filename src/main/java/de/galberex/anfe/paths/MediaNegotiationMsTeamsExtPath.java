/*
 * Defines the path to a Teams extension media negotiation object, plus a nested path to the
 * internal network options held inside that object's config. Unlike the reference-following child
 * paths, this nested path does no table lookup. Each time getElement is called it takes the
 * options straight from the parent object's config in the given configuration. Relocation rebuilds
 * the parent path first, then wraps the result in a new field path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Narrows relocate so that a relocated extension path keeps its type, which the nested field path
 * needs.
 */
public interface MediaNegotiationMsTeamsExtPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, MediaNegotiationMsTeamsExt> {

    // Path interface implementation
    // -----------------------------

    @Override
    MediaNegotiationMsTeamsExtPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
                                                         final ConfigStatusConfiguration configuration);

    // Property access
    // ---------------

    MediaNegotiationNetworkOptionsPath<RE, BOE, MediaNegotiationMsTeamsExt> internalNetworkOptionsPath();

    // Inner classes
    // -------------

    final class InternalNetworkOptionsPathField<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends MediaNegotiationNetworkOptionsPathImpl<RE, BOE, MediaNegotiationMsTeamsExt> {

        // Public static final constants
        // -----------------------------

        public static final String QUALIFIER =
                MediaNegotiationMsTeamsExtOptions.Stores.INTERNAL_NETWORK_OPTIONS.getAddress().toString();

        // Constructors
        // ------------

        InternalNetworkOptionsPathField(final MediaNegotiationMsTeamsExtPath<RE, BOE, ?> parentPath) {
            // The parent must be an extension path, because getParentPath casts to it and
            // getElement reads its config.
            super(parentPath);
        }

        @Override
        public MediaNegotiationMsTeamsExtPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts a
            // MediaNegotiationMsTeamsExtPath.
            return (MediaNegotiationMsTeamsExtPath<RE, BOE, ?>) super.getParentPath();
        }

        // MediaNegotiationNetworkOptionsPath implementation
        // -------------------------------------------------

        @Override
        public PbOptional<MediaNegotiationNetworkOptions> getElement(final ConfigStatusConfiguration configuration) {
            // The options are embedded in the parent's config rather than named, so resolving the
            // parent object is the only lookup.
            final PbOptional<MediaNegotiationMsTeamsExt> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // Can still be empty when the extension exists but its config carries no internal
                // network options.
                return parentObject.get().getConfig().getInternalNetworkOptions();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            // The qualifier is the address string of the extension options' internal network
            // options store.
            return QUALIFIER;
        }

        @Override
        public InternalNetworkOptionsPathField<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                 final ConfigStatusConfiguration configuration) {
            // The parent is relocated first because the options always belong to the object the
            // parent resolves to.
            final MediaNegotiationMsTeamsExtPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);

            return new InternalNetworkOptionsPathField<>(newParentPath);
        }

    }

}
