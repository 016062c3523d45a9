package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.cs.object.CsObjectRecordName;

/**
 * Abstract generic implementation of a {@code StirsChildPath}.
 *
 * @param <RE> the type of the root element of this path
 * @param <PE> the type of the parent element of this path
 */
public abstract class StirsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, Stir>
        implements StirsChildPath<RE, PE> {

    /**
     * Create a new {@code StirsChildPathImpl}.
     *
     * @param parentPath the parent path for the element represented by this path
     */
    StirsChildPathImpl(Path<RE, PE> parentPath) {
        // Binds this element to Stir.SORT.
        super(parentPath, Stir.SORT);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final BaseStirPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        // This element is the parent for lookups of single STIRs.
        return new StirPathImpl<>(this, baseObjectName);
    }

}
