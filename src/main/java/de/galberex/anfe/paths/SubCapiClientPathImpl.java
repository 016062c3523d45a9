package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubCapiClientPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubCapiClientPath
 */
public abstract class SubCapiClientPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, CapiClient>
        implements SubCapiClientPath<RE, BOE, PE> {

    /**
     * Fixes the sort to the CAPI client sort; the parent must be object-based so the client
     * resolves relative to the parent's base object.
     */
    SubCapiClientPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, CapiClient.SORT);
    }

    /**
     * Abstract with the narrowed type, so each concrete subclass must return its own kind when
     * moved to another base object.
     */
    @Override
    public abstract SubCapiClientPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
