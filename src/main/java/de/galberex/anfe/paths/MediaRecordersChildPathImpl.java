package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link MediaRecordersChildPath}.
 * 
 * @param <RE>
 *            root path element type
 * @param <PE>
 *            parent path element type
 */
public abstract class MediaRecordersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MediaRecorder> implements MediaRecordersChildPath<RE, PE> {

	MediaRecordersChildPathImpl(Path<RE, PE> parentPath) {
		// The sort constant ties this child path to the media recorder section of the
		// configuration.
		super(parentPath, MediaRecorder.SORT);
	}

	@Override
	public final BaseMediaRecorderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
		// Each call returns a new path object; the name is not checked against the configuration
		// here, so the path may resolve to nothing.
		return new MediaRecorderPathImpl<>(this, baseObjectName);
	}
}
