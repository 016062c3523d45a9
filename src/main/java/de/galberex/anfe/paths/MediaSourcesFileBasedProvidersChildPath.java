/*
 * Describes the child path that holds the table of file-based media sources providers, and a
 * nested path to one provider in that table by record name. The nested path takes its object table
 * from its parent path's element for a given configuration, so the parent must resolve to that
 * table. Relocating keeps the parent and swaps only the record name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaSourcesFileBasedProvidersChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MediaSourcesFileBasedProvider> {

    /**
     * Builds a path to the single provider named by baseObjectName within this sort's table.
     */
    public BaseMediaSourcesFileBasedProviderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    public static final class MediaSourcesFileProviderPathImpl<RE> extends BaseMediaSourcesFileBasedProviderPathImpl<RE, ConfigStatusObjectTable> {

        MediaSourcesFileProviderPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // Fails early on a null configuration, before the parent path is asked to resolve it.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public MediaSourcesFileProviderPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The configuration is not consulted here; the new path shares the parent, and only
            // the record name changes.
            return new MediaSourcesFileProviderPathImpl<>(parentPath, baseObjectName);
        }
    }
}
