/*
 * Declares a child path for MS Teams connectivity objects kept in a config-status object table,
 * and provides the concrete path that addresses one such object by record name. The path finds its
 * table by asking its parent path for the element in a given configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface MsTeamsConnectivitysChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, MsTeamsConnectivity> {

    /**
     * Narrows the inherited return type, so callers get a path typed to MS Teams connectivity over
     * a config-status object table.
     */
    @Override
    BaseMsTeamsConnectivityPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    //------------------------------------------------------------------------------------------------------------------
    //region PATH IMPLS
    //------------------------------------------------------------------------------------------------------------------
    final class MsTeamsConnectivityPathImpl<RE>
            extends BaseMsTeamsConnectivityPathImpl<RE, ConfigStatusObjectTable> {

        MsTeamsConnectivityPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // Fails fast on a null configuration instead of passing it to the parent path.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public MsTeamsConnectivityPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                        final ConfigStatusConfiguration configuration) {
            // Keeps the same parent and swaps only the record name, so the new path looks up a
            // different object in the same table.
            return new MsTeamsConnectivityPathImpl<>(parentPath, baseObjectName);
        }

    }
    //endregion PATH IMPLS
}
