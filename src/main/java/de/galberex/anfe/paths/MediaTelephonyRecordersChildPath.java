/*
 * Names the sort of recorder records; its implementation addresses one record by name under a
 * parent path that yields the object table directly, not as an optional.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to the sort of media telephony recorder records; objectPath addresses one record by name.
 */
public interface MediaTelephonyRecordersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaTelephonyRecorder> {

    public BaseMediaTelephonyRecorderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    /**
     * Concrete recorder path whose parent path resolves to the object table.
     */
    public static final class MediaTelephonyRecorderPathImpl<RE> extends BaseMediaTelephonyRecorderPathImpl<RE, ConfigStatusObjectTable> {

        /**
         * Parent path leads to the object table; the name picks the recorder inside it.
         */
        MediaTelephonyRecorderPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * Checks the configuration before delegating, so a null argument is reported by name here
         * rather than failing inside the parent.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        /**
         * Only the name changes; the parent table path is reused and the configuration argument is
         * not read.
         */
        @Override
        public MediaTelephonyRecorderPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            return new MediaTelephonyRecorderPathImpl<>(parentPath, baseObjectName);
        }
    }
}
