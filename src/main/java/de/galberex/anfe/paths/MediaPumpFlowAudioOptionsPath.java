/*
 * Describes a path to a media pump flow's audio options object in the configuration tree, and
 * supplies two nested child paths that step from those options to their process-silence and
 * process-packet-duration media domain options. Each child path keeps only its parent path. To
 * read its element, it asks the parent for the audio options in a given configuration and picks
 * the matching sub-object. To relocate, it relocates the parent first and rebuilds itself on top.
 * Because each result depends on the parent's result, a missing parent element gives an empty
 * result all the way down.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.FeMediaDomainOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowAudioOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media pump flow audio options config object path
 *
 */
public interface MediaPumpFlowAudioOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, MediaPumpFlowAudioOptions> {

    /**
     * Narrows the inherited return type so that a relocated path can still hand out the two media
     * domain option child paths without a cast.
     */
    @Override
    MediaPumpFlowAudioOptionsPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    /**
     * The two child-path accessors return paths whose parent element type is
     * MediaPumpFlowAudioOptions, which is the object their getElement reads from.
     */
    FeMediaDomainOptionsPath<RE, BOE, MediaPumpFlowAudioOptions> processSilenceMediaDomainOptionsPath();

    FeMediaDomainOptionsPath<RE, BOE, MediaPumpFlowAudioOptions> processPacketDurationMediaDomainOptionsPath();

    final class ProcessSilenceMediaDomainOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends FeMediaDomainOptionsPathImpl<RE, BOE, MediaPumpFlowAudioOptions> {

        /**
         * Computed once at class initialisation from the store address of the process-silence
         * options, and returned by getQualification to name this step of the path.
         */
        public static final String QUALIFIER = MediaPumpFlowAudioOptions.Stores.PROCESS_SILENCE_OPTIONS.getAddress().toString();

        ProcessSilenceMediaDomainOptionsPathImpl(
                MediaPumpFlowAudioOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaPumpFlowAudioOptionsPath<RE, BOE, ?> getParentPath() {
            MediaPumpFlowAudioOptionsPath<RE, BOE, ?> parentPath;
            // The constructor accepts only a MediaPumpFlowAudioOptionsPath, so the parent stored
            // by the superclass has that type, and the downcast restores the narrower type that
            // getElement and relocate need.
            parentPath = (MediaPumpFlowAudioOptionsPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<FeMediaDomainOptions> getElement(
                ConfigStatusConfiguration configuration) {
            PbOptional<MediaPumpFlowAudioOptions> parentObject;
            parentObject = getParentPath().getElement(configuration);
            // If the parent path resolves to nothing in this configuration, there are no audio
            // options to read, so the result is empty instead of an error.
            if (parentObject.isPresent()) {
                return PbOptional.of(parentObject.get().getProcessSilenceOptions());
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ProcessSilenceMediaDomainOptionsPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            MediaPumpFlowAudioOptionsPath<RE, BOE, ?> newParentPath;
            // The base object name lives at the root of the parent chain, so relocation is passed
            // up to the parent. This child holds nothing else, so wrapping the relocated parent in
            // a new instance gives the same path at the new base and leaves this instance
            // unchanged.
            newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new ProcessSilenceMediaDomainOptionsPathImpl<>(newParentPath);
        }
    }

    final class ProcessPacketDurationMediaDomainOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends FeMediaDomainOptionsPathImpl<RE, BOE, MediaPumpFlowAudioOptions> {

        /**
         * Built the same way as the process-silence qualifier, but from the address of the
         * packet-duration options store.
         */
        public static final String QUALIFIER = MediaPumpFlowAudioOptions.Stores.PROCESS_PACKET_DURATION_OPTIONS.getAddress().toString();

        ProcessPacketDurationMediaDomainOptionsPathImpl(
                MediaPumpFlowAudioOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaPumpFlowAudioOptionsPath<RE, BOE, ?> getParentPath() {
            MediaPumpFlowAudioOptionsPath<RE, BOE, ?> parentPath;
            // The downcast holds for the same reason as in the process-silence path: only the
            // constructor sets the parent, and it takes a MediaPumpFlowAudioOptionsPath.
            parentPath = (MediaPumpFlowAudioOptionsPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<FeMediaDomainOptions> getElement(
                ConfigStatusConfiguration configuration) {
            PbOptional<MediaPumpFlowAudioOptions> parentObject;
            parentObject = getParentPath().getElement(configuration);
            // An empty parent gives an empty result; otherwise the packet-duration options are
            // read from the resolved audio options.
            if (parentObject.isPresent()) {
                return PbOptional.of(parentObject.get().getProcessPacketDurationOptions());
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public ProcessPacketDurationMediaDomainOptionsPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            MediaPumpFlowAudioOptionsPath<RE, BOE, ?> newParentPath;
            newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new ProcessPacketDurationMediaDomainOptionsPathImpl<>(newParentPath);
        }
    }
}
