/*
 * Names the sort of transcoding-options records; its implementation addresses one record by name
 * under a parent path that yields the object table itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to the sort of transcoding-options records; objectPath names one record by name.
 */
public interface MediaTranscodingOptionssChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaTranscodingOptions> {

    public BaseMediaTranscodingOptionsPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    /**
     * Concrete path to one named transcoding-options record, with the object table as parent
     * element.
     */
    public static final class MediaTranscodingOptionsPathImpl<RE> extends BaseMediaTranscodingOptionsPathImpl<RE, ConfigStatusObjectTable> {

        MediaTranscodingOptionsPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * Rejects a null configuration by name before asking the parent path for the table.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        /**
         * Swaps only the record name and keeps the same parent path; the configuration is not
         * used.
         */
        @Override
        public MediaTranscodingOptionsPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            return new MediaTranscodingOptionsPathImpl<>(parentPath, baseObjectName);
        }
    }
}
