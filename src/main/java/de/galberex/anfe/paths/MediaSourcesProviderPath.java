/*
 * Marks paths that lead to media sources provider objects below a base config status object
 * record.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MediaSourcesProviderPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends MediaSourcesProvider<?, ?>> extends
                ObjectChildPath<RE, BOE, PE, OE> {

    /**
     * Narrows the return type, so relocating to another base object keeps the provider path type
     * and its type arguments.
     */
    @Override
    public MediaSourcesProviderPath<RE, BOE, PE, OE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
