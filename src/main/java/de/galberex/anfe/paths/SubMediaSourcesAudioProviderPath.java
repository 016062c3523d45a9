/*
 * Path type for a MediaSourcesAudioProvider nested under another object, joining the audio
 * provider path view, with PbOptional<PE> as third type argument, to the nested media-sources
 * provider path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaSourcesAudioProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaSourcesAudioProviderPath<RE, BOE, PbOptional<PE>>, SubMediaSourcesProviderPath<RE, BOE, PE, MediaSourcesAudioProvider> {
    /**
     * Covariant override keeps the nested type after relocation.
     */
    @Override
    SubMediaSourcesAudioProviderPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
