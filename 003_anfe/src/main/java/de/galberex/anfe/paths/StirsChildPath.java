package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Generic path element for the configuration {@code Stirs} of a {@code ConfigStatus} object.
 *
 * @param <RE> the type of the root element of this path
 * @param <PE> the type of the parent element of this path
 *
 * @see ConfigStatusObjectTable
 * @see Stir
 */
public interface StirsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, Stir> {

    /**
     * {@inheritDoc}
     */
    @Override
    BaseStirPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);



    /**
     * Path implementation for a {@code Stir} object.
     *
     * @param <RE> the type of the root element of this path
     */
    final class StirPathImpl<RE>
            extends BaseStirPathImpl<RE, ConfigStatusObjectTable> {

        /**
         * Create a new {@code StirPathImpl}.
         *
         * @param parentPath     the parent path for the element represented by this path
         * @param baseObjectName the base object name for the path object
         */
        StirPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            // Base object name is passed on unchanged.
            super(parentPath, baseObjectName);
        }


        /**
         * Get the {@code ConfigStatusObjectTable} for this {@code StirPathImpl} from the
         * {@code ConfigStatusConfiguration} instance.
         *
         * @param configuration the {@code ConfigStatusConfiguration} instance
         *
         * @return the {@code ConfigStatusObjectTable} for this {@code StirPathImpl} from the
         * {@code ConfigStatusConfiguration} instance
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Null configuration is rejected before use.
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent element is the object table holding the STIRs.
            return parentPath.getElement(configuration);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public StirPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // Same parent, new base object name; the configuration is not needed.
            return new StirPathImpl<>(parentPath, baseObjectName);
        }

    }

}
