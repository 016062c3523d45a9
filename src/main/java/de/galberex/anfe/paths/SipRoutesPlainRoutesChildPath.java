/*
 * Declares the child path for the plain route sort, whose objectPath yields plain route paths
 * anchored directly on the object table, together with that concrete path class.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SipRoutesPlainRoutesChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, SipRoutesPlainRoute> {
    @Override
    BaseSipRoutesPlainRoutePath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    final class SipRoutesPlainRoutePathImpl<RE>
            extends BaseSipRoutesPlainRoutePathImpl<RE, ConfigStatusObjectTable> {
        SipRoutesPlainRoutePathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                    final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // After configuration is checked for null, the parent path yields the object table
            // itself.
            return parentPath.getElement(configuration);
        }

        @Override
        public SipRoutesPlainRoutePathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                        final ConfigStatusConfiguration configuration) {
            // Relocation reuses the same table path with a new route name and leaves the
            // configuration argument unused.
            return new SipRoutesPlainRoutePathImpl<>(parentPath, baseObjectName);
        }
    }
}
