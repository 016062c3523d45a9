/*
 * Declares the child path that lists graph clients under an object table, and whose objectPath
 * yields a path to one graph client by its base object name. The nested implementation takes the
 * object table directly from its parent path, because that parent points at the table itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Child path to the microsoft graph clients.
 *
 * @param <RE> Type of the root element.
 * @param <PE> Type of the parent element.
 */
public interface MsGraphClientsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, MsGraphClient> {

    @Override
    BaseMsGraphClientPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    final class MsGraphClientPathImpl<RE> extends BaseMsGraphClientPathImpl<RE, ConfigStatusObjectTable>  {

        MsGraphClientPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // The configuration is checked before it reaches the parent, so a null fails here with
            // the argument name "configuration".
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public MsGraphClientPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The configuration is not used: relocation keeps the same table parent and only swaps
            // in the new object name.
            return new MsGraphClientPathImpl<>(parentPath, baseObjectName);
        }
    }
}
