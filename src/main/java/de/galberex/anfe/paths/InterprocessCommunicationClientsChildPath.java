/*
 * Declares the child path for the collection of interprocess communication clients and the object
 * path for one named client in it. That object path treats its parent's element as the object
 * table itself and relocates by swapping only the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface InterprocessCommunicationClientsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, InterprocessCommunicationClient> {

    @Override
    BaseInterprocessCommunicationClientPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    final class InterprocessCommunicationClientPathImpl<RE> extends BaseInterprocessCommunicationClientPathImpl<RE, ConfigStatusObjectTable> {

        /**
         * The parent path must resolve to the object table itself, which the Path type argument
         * enforces.
         */
        InterprocessCommunicationClientPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // The table is the parent's element for this configuration, taken with no further
            // lookup; a null configuration fails in the argument check first.
            return parentPath.getElement(configuration);
        }

        @Override
        public InterprocessCommunicationClientPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // The configuration argument is not used. The same parent is kept and only the base
            // object name changes, so moving from client A to client B keeps the table path.
            return new InterprocessCommunicationClientPathImpl<>(parentPath, baseObjectName);
        }

    }

}
