/*
 * Path type for a file-based media sources provider base object. It joins that provider's path
 * view with the media-sources provider view, and narrows relocate so that a moved path keeps this
 * type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaSourcesFileBasedProviderPath<RE, PE>
        extends
                MediaSourcesFileBasedProviderPath<RE, MediaSourcesFileBasedProvider, PE>,
                BaseMediaSourcesProviderPath<RE, PE, MediaSourcesFileBasedProvider> {

    @Override
    BaseMediaSourcesFileBasedProviderPath<RE, PE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
