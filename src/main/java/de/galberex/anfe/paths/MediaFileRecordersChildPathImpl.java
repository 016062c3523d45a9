/*
 * Abstract base for the recorders child path, which creates per-object recorder paths bound to
 * itself as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaFileRecordersChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, MediaFileRecorder>
        implements MediaFileRecordersChildPath<RE, PE> {

    // Constructors
    // ------------

    MediaFileRecordersChildPathImpl(final Path<RE, PE> parentPath) {
        // Uses the recorder sort so this child path covers recorder objects only.
        super(parentPath, MediaFileRecorder.SORT);
    }

    // MediaFileRecordersChildPath implementation
    // ------------------------------------------

    @Override
    public final BaseMediaFileRecorderPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Passing this as parent lets the new path's getObjectTable resolve through this child
        // path.
        return new MediaFileRecorderPathImpl<>(this, baseObjectName);
    }

}
