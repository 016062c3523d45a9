package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path which points to a child path which is a sub-object of
 * the media sources audio providers of a configuration.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 */
public interface MediaSourcesAudioProvidersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaSourcesAudioProvider> {

	/**
	 * Returns the path to the media sources audio provider with the given name.
	 */
	@Override
	BaseMediaSourcesAudioProviderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Audio provider path whose parent is the object table, so names resolve directly against the
	 * top-level configuration table.
	 */
	final class MediaSourcesAudioProviderPathImpl<RE> extends BaseMediaSourcesAudioProviderPathImpl<RE, ConfigStatusObjectTable> {

		MediaSourcesAudioProviderPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// Fails fast on a null configuration before it is passed to the parent path.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public MediaSourcesAudioProviderPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			return new MediaSourcesAudioProviderPathImpl<>(parentPath, baseObjectName);
		}
	}
}
