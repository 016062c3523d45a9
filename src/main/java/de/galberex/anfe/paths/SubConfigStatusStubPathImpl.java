package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubConfigStatusStubPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubConfigStatusStubPath
 */
public abstract class SubConfigStatusStubPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, ConfigStatusStub>
        implements SubConfigStatusStubPath<RE, BOE, PE> {

    /**
     * Fixes the sort to the stub sort; the parent must be object-based so the stub resolves
     * relative to the parent's base object.
     */
    SubConfigStatusStubPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, ConfigStatusStub.SORT);
    }

    /**
     * Abstract with the narrowed type, so each concrete subclass returns its own kind when moved
     * to another base object.
     */
    @Override
    public abstract SubConfigStatusStubPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
