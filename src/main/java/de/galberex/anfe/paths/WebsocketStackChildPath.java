/*
 * Declares the child path that lists websocket stack records and turns a record name into a path
 * for that stack. The nested WebsocketStackPathImpl keeps the listing path as its parent and takes
 * the parent's element as the object table. Lookups from the stack path therefore read the table
 * that the listing resolves for a given configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface WebsocketStackChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, WebsocketStack> {

    @Override
    BaseWebsocketStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    final class WebsocketStackPathImpl<RE>
            extends BaseWebsocketStackPathImpl<RE, ConfigStatusObjectTable> {

        WebsocketStackPathImpl(
                Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        /**
         * Throws on a null configuration before asking the parent path, then returns the parent's
         * element unchanged as the object table.
         */
        @Override
        public ConfigStatusObjectTable getObjectTable(
                ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");

            return parentPath.getElement(configuration);
        }

        /**
         * Builds a new path with the same parent and the new record name; the configuration
         * argument is not read.
         */
        @Override
        public WebsocketStackPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            return new WebsocketStackPathImpl<>(parentPath, baseObjectName);
        }
    }

}
