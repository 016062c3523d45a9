/*
 * Defines the path to a media file recorder object in a configuration, plus a nested child path
 * that follows the recorder's media pump domain reference to a media transcoding options record.
 * The child path stores no name of its own. Each call to getName or getElement reads the parent
 * recorder again from the configuration passed in, so one path object can be resolved against
 * several configurations. Relocation walks upward: the parent is relocated first and a new child
 * is built on top of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Narrows relocate so that relocating a recorder path still gives a recorder path, which the
 * nested child path relies on when it rebuilds itself.
 */
public interface MediaFileRecorderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends ObjectChildPath<RE, BOE, PE, MediaFileRecorder> {

    // Path interface implementation
    // -----------------------------

    @Override
    MediaFileRecorderPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName,
                                                final ConfigStatusConfiguration configuration);

    // Property access
    // ---------------

    SubMediaTranscodingOptionsPath<RE, BOE, MediaFileRecorder> mediaPumpDomainPath();

    // Inner classes
    // -------------

    final class MediaPumpDomainPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubMediaTranscodingOptionsPathImpl<RE, BOE, MediaFileRecorder> {

        // Public static final constants
        // -----------------------------

        public static final String QUALIFIER = MediaFileRecorderOptions.Values.MEDIA_PUMP_DOMAIN.getAddress().toString();

        // Constructors
        // ------------

        MediaPumpDomainPathImpl(final MediaFileRecorderPath<RE, BOE, ?> parentPath) {
            // The parent must be a recorder path, because getParentPath casts back to that type
            // and getName reads the recorder from it.
            super(parentPath);
        }

        @Override
        public MediaFileRecorderPath<RE, BOE, ?> getParentPath() {
            // The cast holds because the only constructor accepts a MediaFileRecorderPath as
            // parent.
            return (MediaFileRecorderPath<RE, BOE, ?>) super.getParentPath();
        }

        // ObjectChildPath interface implementation

        @Override
        public PbOptional<MediaTranscodingOptions> getElement(final ConfigStatusConfiguration configuration) {
            // Resolves in two steps. getName reads the domain name from the recorder, and that
            // possibly empty name is then looked up in the table of media transcoding options
            // records.
            return getObjectTable(configuration).mediaTranscodingOptionss().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            // The qualifier is the address string of the recorder options' media pump domain
            // value, computed once when the class loads.
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
            // If the recorder does not exist in this configuration there is no config to read, so
            // the name is empty.
            final PbOptional<MediaFileRecorder> parentObject = getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                return parentObject.get().getConfig().getMediaPumpDomain();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public MediaPumpDomainPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName,
                                                         final ConfigStatusConfiguration configuration) {
            // The parent is relocated first because the child's name depends entirely on which
            // recorder the parent resolves to.
            final MediaFileRecorderPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new MediaPumpDomainPathImpl<>(newParentPath);
        }

    }

}
