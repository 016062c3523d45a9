/*
 * Shared base for concrete audio options paths. It fixes how the two media domain option child
 * paths are made, each as a new nested path with this object as its parent. It leaves relocate
 * abstract, so each concrete subclass must rebuild itself at a new base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowAudioOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media pump flow audio options config object path implementation
 *
 */
public abstract class MediaPumpFlowAudioOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, MediaPumpFlowAudioOptions>
        implements MediaPumpFlowAudioOptionsPath<RE, BOE, PE> {

    MediaPumpFlowAudioOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Redeclared abstract with the implementation return type, so subclasses must return a
     * MediaPumpFlowAudioOptionsPathImpl from relocate.
     */
    @Override
    public abstract MediaPumpFlowAudioOptionsPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    @Override
    public final FeMediaDomainOptionsPath<RE, BOE, MediaPumpFlowAudioOptions> processSilenceMediaDomainOptionsPath() {
        // Each call builds a fresh child that holds only this reference, so the child always reads
        // whatever this path resolves to at lookup time.
        return new MediaPumpFlowAudioOptionsPath.ProcessSilenceMediaDomainOptionsPathImpl<>(this);
    }

    @Override
    public final FeMediaDomainOptionsPath<RE, BOE, MediaPumpFlowAudioOptions> processPacketDurationMediaDomainOptionsPath() {
        return new MediaPumpFlowAudioOptionsPath.ProcessPacketDurationMediaDomainOptionsPathImpl<>(this);
    }

}
