/*
 * Base for the sort child path of file-based media sources providers, with the sort fixed to
 * MediaSourcesFileBasedProvider.SORT; subclasses supply the parent path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaSourcesFileBasedProvidersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MediaSourcesFileBasedProvider> implements
                MediaSourcesFileBasedProvidersChildPath<RE, PE> {

    MediaSourcesFileBasedProvidersChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, MediaSourcesFileBasedProvider.SORT);
    }

    @Override
    public final BaseMediaSourcesFileBasedProviderPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Passes this sort path as the parent, so each provider path reads its table from this
        // path's element; every call builds a new path.
        return new MediaSourcesFileProviderPathImpl<>(this, baseObjectName);
    }

}
