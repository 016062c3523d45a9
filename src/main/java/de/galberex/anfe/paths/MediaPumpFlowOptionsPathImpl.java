/*
 * Base class for concrete media pump flow options paths. It makes the audio options child path,
 * always with this object as parent, and leaves relocate abstract for each subclass to implement.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_transcoding_options.MediaPumpFlowOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * media pump flow options config object path implementation
 *
 */
public abstract class MediaPumpFlowOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, MediaPumpFlowOptions>
        implements MediaPumpFlowOptionsPath<RE, BOE, PE> {

    MediaPumpFlowOptionsPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Redeclared with the implementation return type, so a relocated path is still an instance of
     * this class and audioOptionsPath keeps working as implemented here.
     */
    @Override
    public abstract MediaPumpFlowOptionsPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);

    @Override
    public final MediaPumpFlowAudioOptionsPath<RE, BOE, MediaPumpFlowOptions> audioOptionsPath() {
        return new MediaPumpFlowOptionsPath.AudioOptionsPathImpl<>(this);
    }

}
