/*
 * Path type for a media sources audio provider base object. It joins the audio provider path view
 * with the media-sources provider view, and narrows relocate so that a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaSourcesAudioProviderPath<RE, PE>
        extends
                MediaSourcesAudioProviderPath<RE, MediaSourcesAudioProvider, PE>,
                BaseMediaSourcesProviderPath<RE, PE, MediaSourcesAudioProvider> {

    @Override
    BaseMediaSourcesAudioProviderPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
