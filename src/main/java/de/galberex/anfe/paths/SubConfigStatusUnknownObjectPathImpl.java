package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

/**
 * Implementation of {@link SubConfigStatusUnknownObjectPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubConfigStatusUnknownObjectPath
 */
public abstract class SubConfigStatusUnknownObjectPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, ConfigStatusUnknownObject>
        implements SubConfigStatusUnknownObjectPath<RE, BOE, PE> {

    /**
     * Unlike the other sub-paths the sort is supplied by the caller, since an unknown object has
     * no fixed sort of its own; it is passed through unchanged.
     */
    SubConfigStatusUnknownObjectPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath, PbSort sort) {
        super(parentPath, sort);
    }

    /**
     * Abstract with the narrowed type, so each concrete subclass returns its own kind and must
     * carry its sort along when relocated.
     */
    @Override
    public abstract SubConfigStatusUnknownObjectPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
