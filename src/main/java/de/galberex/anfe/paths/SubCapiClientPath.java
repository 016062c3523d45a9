package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link CapiClient}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubCapiClientPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends CapiClientPath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, CapiClient> {

    /**
     * Narrows the return type so a relocated CAPI client path keeps its sub-path type and Optional
     * parent element.
     */
    @Override
    SubCapiClientPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
