/*
 * Defines the child path that lists media file recorders, with objectPath giving the path to one
 * named recorder. In the nested implementation the parent path's element is itself the object
 * table, so a recorder path finds its table by resolving that parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaFileRecordersChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, MediaFileRecorder> {

    // Interface
    // ---------

    @Override
    BaseMediaFileRecorderPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    // Inner classes
    // -------------

    final class MediaFileRecorderPathImpl<RE>
            extends BaseMediaFileRecorderPathImpl<RE, ConfigStatusObjectTable> {

        // Constructors
        // ------------

        MediaFileRecorderPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                  final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        // BaseMediaFileRecorderPath implementation
        // ----------------------------------------

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before it is passed on to the parent path.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent is typed as a path whose element is the object table, so its element is
            // returned as is.
            return parentPath.getElement(configuration);
        }

        // Path override
        // -------------

        @Override
        public MediaFileRecordersChildPath.MediaFileRecorderPathImpl<RE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {

            // Only the base object name changes. The parent stays the same, and the configuration
            // is not needed to build the new path.
            return new MediaFileRecordersChildPath.MediaFileRecorderPathImpl<>(parentPath, baseObjectName);
        }

    }

}
