package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a media sources file based provider object.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 */
public interface MediaSourcesFileBasedProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends MediaSourcesProviderPath<RE, BOE, PE, MediaSourcesFileBasedProvider> {

	/**
	 * Narrows the return type so relocating keeps the file based provider path type for callers.
	 */
	@Override
	MediaSourcesFileBasedProviderPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
