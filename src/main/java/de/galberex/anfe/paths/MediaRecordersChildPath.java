package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path which points to a child path which is a sub-object of
 * the media recorders of a configuration.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 */
public interface MediaRecordersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaRecorder> {

	/**
	 * Returns the path to the media recorder with the given name.
	 */
	@Override
	BaseMediaRecorderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * Media recorder path whose parent is the object table itself, so it resolves names directly
	 * against the top-level configuration table.
	 */
	final class MediaRecorderPathImpl<RE> extends BaseMediaRecorderPathImpl<RE, ConfigStatusObjectTable> {

		MediaRecorderPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// Fails fast on a null configuration instead of passing it on to the parent path.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public MediaRecorderPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
			return new MediaRecorderPathImpl<>(parentPath, baseObjectName);
		}
	}
}
