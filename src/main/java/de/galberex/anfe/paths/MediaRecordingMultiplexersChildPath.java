package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path which points to a child path which is a sub-object of
 * the media recording multiplexers of a configuration.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 */
public interface MediaRecordingMultiplexersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaRecordingMultiplexer> {

	/**
	 * Returns the path to the media recording multiplexer with the given name.
	 */
	@Override
	BaseMediaRecordingMultiplexerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Multiplexer path whose parent is the object table, so names resolve directly against the
	 * top-level configuration table.
	 */
	final class MediaRecordingMultiplexerPathImpl<RE> extends BaseMediaRecordingMultiplexerPathImpl<RE, ConfigStatusObjectTable> {

		MediaRecordingMultiplexerPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// Fails fast on a null configuration before it is passed to the parent path.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public MediaRecordingMultiplexerPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			return new MediaRecordingMultiplexerPathImpl<>(parentPath, baseObjectName);
		}
	}
}
