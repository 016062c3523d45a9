/*
 * Implements the recorder backend collection path. objectPath maps a sort to one of the three
 * typed factory methods, and each factory creates the matching nested path from the interface,
 * with this collection as parent and the given base object name. The parent path passed to the
 * constructor decides where the collection sits.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * media recorder backend sort config object collection child path implementation
 *
 */
public abstract class MediaRecorderBackendCollectionChildPathImpl<RE, PE>
        extends ObjectCollectionChildPathImpl<RE, PE, MediaRecorderBackend<?, ?>>
        implements MediaRecorderBackendCollectionChildPath<RE, PE> {

    /**
     * The collection is set up with the three media recorder backend sorts that objectPath
     * accepts.
     */
    MediaRecorderBackendCollectionChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, MediaFileRecorder.SORT, MediaRecordingMultiplexer.SORT, MediaTelephonyRecorder.SORT);
    }

    @Override
    public final BaseMediaRecorderBackendPath<RE, ConfigStatusObjectTable, ? extends MediaRecorderBackend<?, ?>> objectPath(
            PbSort sort,
            CsObjectRecordName baseObjectName) {
        // A null sort fails here, and any sort other than the three below ends in
        // UnimplementedException. For example, MediaRecordingMultiplexer.SORT fails the first
        // check, matches the second and returns a multiplexer path with this collection as parent.
        PbArguments.checkNotNull(sort, "sort");
        if (sort.equals(MediaFileRecorder.SORT)) {
            return mediaFileRecorderPath(baseObjectName);
        }
        if (sort.equals(MediaRecordingMultiplexer.SORT)) {
            return mediaRecordingMultiplexerPath(baseObjectName);
        }
        if (sort.equals(MediaTelephonyRecorder.SORT)) {
            return mediaTelephonyRecorderPath(baseObjectName);
        }
        throw new UnimplementedException();
    }

    @Override
    public final BaseMediaFileRecorderPath<RE, ConfigStatusObjectTable> mediaFileRecorderPath(
            CsObjectRecordName baseObjectName) {
        // Passing this makes the collection the parent, so the new path's getObjectTable reads
        // this collection's element.
        return new MediaRecorderBackendCollectionChildPath.MediaFileRecorderPathImpl<>(this, baseObjectName);
    }

    @Override
    public final BaseMediaRecordingMultiplexerPath<RE, ConfigStatusObjectTable> mediaRecordingMultiplexerPath(
            CsObjectRecordName baseObjectName) {
        // Same construction as the file recorder path, so a multiplexer path resolves its table
        // through this collection.
        return new MediaRecorderBackendCollectionChildPath.MediaRecordingMultiplexerPathImpl<>(this, baseObjectName);
    }

    @Override
    public final BaseMediaTelephonyRecorderPath<RE, ConfigStatusObjectTable> mediaTelephonyRecorderPath(
            CsObjectRecordName baseObjectName) {
        // Same construction again, for the telephony recorder sort.
        return new MediaRecorderBackendCollectionChildPath.MediaTelephonyRecorderPathImpl<>(this, baseObjectName);
    }
}
