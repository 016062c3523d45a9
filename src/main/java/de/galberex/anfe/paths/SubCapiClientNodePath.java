package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link CapiClientNode}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubCapiClientNodePath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends CapiClientNodePath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, CapiClientNode> {

    /**
     * Narrows the return type so a relocated CAPI client node path stays a sub-path with its
     * parent element wrapped in Optional.
     */
    @Override
    SubCapiClientNodePath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
