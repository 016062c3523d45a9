/*
 * Defines the object-sort path for HTTP clients, whose object paths take their object table
 * directly from this sort path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface HttpClientsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, HttpClient> {

    @Override
    BaseHttpClientPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    final class HttpClientPathImpl<RE> extends BaseHttpClientPathImpl<RE, ConfigStatusObjectTable> {

        HttpClientPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath, final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            // The configuration is checked against null here because it is only handed on to the
            // parent, whose element is the object table itself.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public HttpClientPathImpl<RE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
            // Reuses the same parent and ignores the configuration, because only the base object
            // name changes.
            return new HttpClientPathImpl<RE>(parentPath, baseObjectName);
        }

    }

}
