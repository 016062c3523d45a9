/*
 * Describes the child path under which media recorder backend objects of three sorts are
 * addressed: file recorders, recording multiplexers and telephony recorders. objectPath selects
 * one of the three by sort, and each sort also has its own typed factory method. The three nested
 * classes are the paths those factories return. Each holds its parent path and a base object name,
 * finds the object table by reading the parent's element in a configuration, and relocates by
 * keeping the same parent and swapping only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_recorder.MediaRecorderBackend;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * media recorder backend sort config object collection child path
 *
 */
public interface MediaRecorderBackendCollectionChildPath<RE, PE>
        extends ObjectCollectionChildPath<RE, PE, MediaRecorderBackend<?, ?>> {

    /**
     * Narrows the inherited objectPath so that callers get a media recorder backend path whose
     * base element is the object table.
     */
    @Override
    BaseMediaRecorderBackendPath<RE, ConfigStatusObjectTable, ? extends MediaRecorderBackend<?, ?>> objectPath(
            PbSort sort,
            CsObjectRecordName baseObjectName);

    BaseMediaFileRecorderPath<RE, ConfigStatusObjectTable> mediaFileRecorderPath(
            CsObjectRecordName baseObjectName);

    BaseMediaRecordingMultiplexerPath<RE, ConfigStatusObjectTable> mediaRecordingMultiplexerPath(
            CsObjectRecordName baseObjectName);

    BaseMediaTelephonyRecorderPath<RE, ConfigStatusObjectTable> mediaTelephonyRecorderPath(
            CsObjectRecordName baseObjectName);

    final class MediaFileRecorderPathImpl<RE> extends BaseMediaFileRecorderPathImpl<RE, ConfigStatusObjectTable> {

        MediaFileRecorderPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // A null configuration is rejected here, before the parent is asked for its element;
            // that element serves as the object table holding the recorder records.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public MediaFileRecorderPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The parent is the collection, which does not depend on the base object, so
            // relocation keeps it and replaces only the name; the configuration argument is not
            // consulted.
            return new MediaFileRecorderPathImpl<>(this.parentPath, baseObjectName);
        }
    }

    final class MediaRecordingMultiplexerPathImpl<RE> extends BaseMediaRecordingMultiplexerPathImpl<RE, ConfigStatusObjectTable> {

        MediaRecordingMultiplexerPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Same lookup as the file recorder path: check for null, then read the parent's
            // element as the table.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public MediaRecordingMultiplexerPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Keeps the same collection parent and changes only the base object name, as in the
            // file recorder path.
            return new MediaRecordingMultiplexerPathImpl<>(this.parentPath, baseObjectName);
        }
    }

    final class MediaTelephonyRecorderPathImpl<RE> extends BaseMediaTelephonyRecorderPathImpl<RE, ConfigStatusObjectTable> {

        MediaTelephonyRecorderPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // The telephony recorder table is again the parent's element, so all three sorts read
            // the same table.
            return parentPath.getElement(configuration);
        }

        @Override
        public MediaTelephonyRecorderPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // As with the other two sorts, only the base object name changes on relocation.
            return new MediaTelephonyRecorderPathImpl<>(this.parentPath, baseObjectName);
        }
    }
}
