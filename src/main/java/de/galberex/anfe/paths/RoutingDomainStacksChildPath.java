package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;

/**
 * Path for a list of {@link RoutingDomain}s sorted by name.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <PE> Parent element type (result of the super path).
 */
public interface RoutingDomainStacksChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, TelephonyRouterStack> {

    /**
     * Narrows objectPath to a routing domain path directly under the object table.
     */
    @Override
    BaseRoutingDomainStackPath<RE, ConfigStatusObjectTable> objectPath(
            final CsObjectRecordName baseObjectName);

    /**
     * Implementation of the {@link BaseRoutingDomainPath} interface as a direct child path of the
     * {@link de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable}.
     *
     * @param <RE> Result element type (= {@link RoutingDomain}).
     */
    final class RoutingDomainPathImpl<RE>
            extends BaseRoutingDomainPathImpl<RE, ConfigStatusObjectTable> {

        // Constructors

        RoutingDomainPathImpl(
                final Path<RE, ConfigStatusObjectTable> parentPath,
                final CsObjectRecordName baseObjectName) {
            super(parentPath,
                    baseObjectName);
        }

        // BaseRoutingDomainPath

        @Override
        public ConfigStatusObjectTable getObjectTable(
                final ConfigStatusConfiguration configuration) {
            // A null configuration fails here rather than inside the parent path.
            PbArguments.checkNotNull(
                    configuration,
                    "configuration");
            // The parent path is the object table itself, so its element is the table used for
            // name lookups.
            return this.parentPath.getElement(configuration);
        }

        // Path

        @Override
        public RoutingDomainPathImpl<RE> relocate(
                final CsObjectRecordName baseObjectName,
                final ConfigStatusConfiguration configuration) {
            // Relocation keeps the same table parent and only swaps the base object name; the
            // configuration is not used.
            return new RoutingDomainPathImpl<>(
                    this.parentPath,
                    baseObjectName);
        }

    }

}
