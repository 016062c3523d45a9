/*
 * Generic path type for a media sources provider base object, where BOE is the provider element
 * type. The audio and file-based provider path types extend it, and relocate keeps this type on a
 * move.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseMediaSourcesProviderPath<RE, PE, BOE extends MediaSourcesProvider<?, ?>>
        extends
                MediaSourcesProviderPath<RE, BOE, PE, BOE>,
                BaseObjectChildPath<RE, PE, BOE> {

    @Override
    BaseMediaSourcesProviderPath<RE, PE, BOE> relocate(
            final CsObjectRecordName moveToName,
            final ConfigStatusConfiguration configuration);

}
