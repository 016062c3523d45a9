/*
 * Defines the path to a media negotiation forwarder domain object, plus a nested child path that
 * follows the domain's media transcoding options name to the matching options record. The child
 * path keeps only its parent. Its name and its element are read again from the configuration on
 * each call, so it resolves against whichever configuration is passed in. Relocating the child
 * relocates the parent first and then wraps the result in a new child.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaNegotiationForwarderDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, MediaNegotiationForwarderDomain> {

    // Interface
    // ---------

    @Override
    MediaNegotiationForwarderDomainPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
                                                              final ConfigStatusConfiguration configuration);

    /**
     * Gives the path to the transcoding options record that this domain refers to by name.
     */
    SubMediaTranscodingOptionsPath<RE, BOE, MediaNegotiationForwarderDomain> mediaTranscodingOptionsPath();

    // Inner classes
    // -------------

    final class MediaTranscodingOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubMediaTranscodingOptionsPathImpl<RE, BOE, MediaNegotiationForwarderDomain> {

        // Public static final constants
        // -----------------------------

        public static final String QUALIFIER =
                MediaNegotiationForwarderOptions.Values.MEDIA_TRANSCODING_OPTIONS_NAME.getAddress().toString();

        // Constructors
        // ------------

        MediaTranscodingOptionsPathImpl(final MediaNegotiationForwarderDomainPath<RE, BOE, ?> parentPath) {
            // The parent must be a forwarder domain path, because getParentPath and getName depend
            // on that type.
            super(parentPath);
        }

        @Override
        public MediaNegotiationForwarderDomainPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor takes a
            // MediaNegotiationForwarderDomainPath.
            return (MediaNegotiationForwarderDomainPath<RE, BOE, ?>) super.getParentPath();
        }

        // ObjectChildPath override
        // ------------------------

        @Override
        public PbOptional<MediaTranscodingOptions> getElement(final ConfigStatusConfiguration configuration) {
            // getName supplies the referenced name, possibly empty, and the options table is then
            // queried with it.
            return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // The qualifier is the address string of the forwarder options' transcoding options
            // name value.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // The name comes from the parent domain's config. A missing domain gives an empty name
            // instead of an exception here.
            final PbOptional<MediaNegotiationForwarderDomain> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                // The returned optional is empty when the domain is configured without a
                // transcoding options name.
                return parentObject.get().getConfig().getMediaTranscodingOptionsName();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public MediaTranscodingOptionsPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                                 final ConfigStatusConfiguration configuration) {
            // The parent is relocated first because the referenced name is read from whichever
            // domain the parent now points to.
            final MediaNegotiationForwarderDomainPath<RE, BOE, ?> newParentPath =
                    getParentPath().relocate(baseObjectName, configuration);
            return new MediaTranscodingOptionsPathImpl<>(newParentPath);
        }

    }

}
