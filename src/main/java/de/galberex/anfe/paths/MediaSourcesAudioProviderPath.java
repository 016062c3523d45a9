package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a media sources audio provider object.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 * 
 * @see MediaSourcesAudioProvidersChildPath
 */
public interface MediaSourcesAudioProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends MediaSourcesProviderPath<RE, BOE, PE, MediaSourcesAudioProvider> {

	/**
	 * Narrows the return type so relocating keeps the audio provider path type for callers.
	 */
	@Override
	MediaSourcesAudioProviderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
