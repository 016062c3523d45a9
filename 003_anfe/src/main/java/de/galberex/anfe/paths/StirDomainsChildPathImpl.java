package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.cs.object.CsObjectRecordName;

/**
 * Abstract generic implementation of a {@code StirDomainsChildPath}.
 *
 * @param <RE> the type of the root element of this path
 * @param <PE> the type of the parent element of this path
 */
public abstract class StirDomainsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, StirDomain>
        implements StirDomainsChildPath<RE, PE> {

    /**
     * Create a new {@code StirDomainsChildPathImpl}.
     *
     * @param parentPath the parent path for the element represented by this path
     */
    StirDomainsChildPathImpl(Path<RE, PE> parentPath) {
        // Binds this element to StirDomain.SORT so its children are STIR domains.
        super(parentPath, StirDomain.SORT);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final BaseStirDomainPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        // This element becomes the parent, so lookups go through its object table.
        return new StirDomainPathImpl<>(this, baseObjectName);
    }

}
