/*
 * Collects the media sources audio provider objects under a parent path. It hands out a path for
 * each named provider whose parent is this child path, so that provider paths take their object
 * table from it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the implementation of
 * {@link MediaSourcesAudioProvidersChildPath}.
 * 
 * @param <PE>
 *            parent path element
 * @param <RE>
 *            root path element
 */
public abstract class MediaSourcesAudioProvidersChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, MediaSourcesAudioProvider> implements MediaSourcesAudioProvidersChildPath<RE, PE> {

	MediaSourcesAudioProvidersChildPathImpl(Path<RE, PE> parentPath) {
		// Passes the audio provider sort so the superclass knows which object kind this child path
		// covers.
		super(parentPath, MediaSourcesAudioProvider.SORT);
	}

	@Override
	public final BaseMediaSourcesAudioProviderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
		return new MediaSourcesAudioProvidersChildPath.MediaSourcesAudioProviderPathImpl<>(this, baseObjectName);
	}
}
