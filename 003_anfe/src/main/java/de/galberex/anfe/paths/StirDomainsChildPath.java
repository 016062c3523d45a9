package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Generic path element for the configuration {@code StirDomains} of a {@code ConfigStatus} object.
 *
 * @param <RE> the type of the root element of this path
 * @param <PE> the type of the parent element of this path
 *
 * @see ConfigStatusObjectTable
 * @see StirDomain
 */
public interface StirDomainsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, StirDomain> {

    /**
     * {@inheritDoc}
     */
    @Override
    BaseStirDomainPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);



    /**
     * Path implementation for a {@code StirDomain} object.
     *
     * @param <RE> the type of the root element of this path
     */
    final class StirDomainPathImpl<RE>
            extends BaseStirDomainPathImpl<RE, ConfigStatusObjectTable> {

        /**
         * Create a new {@code StirDomainPathImpl}.
         *
         * @param parentPath     the parent path for the element represented by this path
         * @param baseObjectName the base object name for the path object
         */
        StirDomainPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            // Base object name is handed on unchanged.
            super(parentPath, baseObjectName);
        }


        /**
         * Get the {@code ConfigStatusObjectTable} for this {@code StirDomainPathImpl} from the
         * {@code ConfigStatusConfiguration} instance.
         *
         * @param configuration the {@code ConfigStatusConfiguration} instance
         *
         * @return the {@code ConfigStatusObjectTable} for this {@code StirDomainPathImpl} from the
         * {@code ConfigStatusConfiguration} instance
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Rejects a null configuration before delegating.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent element is the object table containing the STIR domains.
            return parentPath.getElement(configuration);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public StirDomainPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Keeps the parent path; only the base object name changes and the configuration is
            // unused.
            return new StirDomainPathImpl<>(parentPath, baseObjectName);
        }

    }

}
