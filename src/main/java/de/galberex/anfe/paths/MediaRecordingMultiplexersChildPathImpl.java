package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base class for the implementation of
 * {@link MediaRecordingMultiplexersChildPath}.
 * 
 * @param <PE>
 *            parent path element
 * @param <RE>
 *            root path element
 */
public abstract class MediaRecordingMultiplexersChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, MediaRecordingMultiplexer> implements MediaRecordingMultiplexersChildPath<RE, PE> {

	MediaRecordingMultiplexersChildPathImpl(Path<RE, PE> parentPath) {
		// The sort constant ties this child path to the media recording multiplexer section of the
		// configuration.
		super(parentPath, MediaRecordingMultiplexer.SORT);
	}

	@Override
	public final BaseMediaRecordingMultiplexerPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
		// Creates a new path each call; the name is not checked, so the result may resolve to
		// nothing.
		return new MediaRecordingMultiplexerPathImpl<>(this, baseObjectName);
	}
}
