/*
 * Describes a path to a media pump flow's options object and offers one child step, to its audio
 * options. The nested AudioOptionsPathImpl is that step. It resolves its element by asking the
 * parent path for the flow options in a configuration and reading their audio options, and it
 * relocates by relocating the parent and wrapping the result. Because it is itself a
 * MediaPumpFlowAudioOptionsPathImpl, it can lead further down to the media domain option paths.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowAudioOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media pump flow options config object path
 *
 */
public interface MediaPumpFlowOptionsPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPath<RE, BOE, PE, MediaPumpFlowOptions> {

    @Override
    MediaPumpFlowOptionsPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    MediaPumpFlowAudioOptionsPath<RE, BOE, MediaPumpFlowOptions> audioOptionsPath();

    final class AudioOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends MediaPumpFlowAudioOptionsPathImpl<RE, BOE, MediaPumpFlowOptions> {

        /**
         * Built at class initialisation from the address of the audio options store, and returned
         * by getQualification.
         */
        public static final String QUALIFIER = MediaPumpFlowOptions.Stores.AUDIO_OPTIONS.getAddress().toString();

        AudioOptionsPathImpl(
                MediaPumpFlowOptionsPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public MediaPumpFlowOptionsPath<RE, BOE, ?> getParentPath() {
            MediaPumpFlowOptionsPath<RE, BOE, ?> parentPath;
            // Only the constructor sets the parent, and it takes a MediaPumpFlowOptionsPath, so
            // this downcast matches what was stored.
            parentPath = (MediaPumpFlowOptionsPath<RE, BOE, ?>) super.getParentPath();
            return parentPath;
        }

        @Override
        public PbOptional<MediaPumpFlowAudioOptions> getElement(
                ConfigStatusConfiguration configuration) {
            PbOptional<MediaPumpFlowOptions> parentObject;
            parentObject = getParentPath().getElement(configuration);
            // An empty parent result, meaning there are no flow options in this configuration,
            // leads to an empty result rather than an error.
            if (parentObject.isPresent()) {
                return PbOptional.of(parentObject.get().getAudioOptions());
            }
            return PbOptional.empty();
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public AudioOptionsPathImpl<RE, BOE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            MediaPumpFlowOptionsPath<RE, BOE, ?> newParentPath;
            // Relocating a process-silence path calls this method, which in turn relocates the
            // flow options path. The whole chain is therefore rebuilt from the base outward, and
            // each level wraps the relocated level beneath it.
            newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new AudioOptionsPathImpl<>(newParentPath);
        }
    }
}
