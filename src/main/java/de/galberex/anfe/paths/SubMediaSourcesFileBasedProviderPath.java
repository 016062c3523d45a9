/*
 * Path type for a MediaSourcesFileBasedProvider nested under another object, joining the
 * file-based provider path view, with PbOptional<PE> as third type argument, to the nested
 * media-sources provider path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaSourcesFileBasedProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends MediaSourcesFileBasedProviderPath<RE, BOE, PbOptional<PE>>, SubMediaSourcesProviderPath<RE, BOE, PE, MediaSourcesFileBasedProvider> {
    /**
     * Covariant override keeps the nested type after relocation.
     */
    @Override
    SubMediaSourcesFileBasedProviderPath<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
}
