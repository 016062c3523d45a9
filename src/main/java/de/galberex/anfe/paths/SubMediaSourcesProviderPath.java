/*
 * Generic path type for a media sources provider nested under another object; OE fixes the
 * concrete provider type, and the interface joins the provider path view to the sub-object child
 * path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubMediaSourcesProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends MediaSourcesProvider<?, ?>>
    extends MediaSourcesProviderPath<RE, BOE, PbOptional<PE>, OE>, SubObjectChildPath<RE, BOE, PE, OE> {
    @Override
    SubMediaSourcesProviderPath<RE, BOE, PE, OE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
}
