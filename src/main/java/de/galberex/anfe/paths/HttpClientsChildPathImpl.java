/*
 * Binds the sort to HttpClient.SORT and builds one HTTP client object path per base object name,
 * with this sort path as the parent that yields the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class HttpClientsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, HttpClient>
        implements HttpClientsChildPath<RE, PE> {

    HttpClientsChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, HttpClient.SORT);
    }

    @Override
    public final BaseHttpClientPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        return new HttpClientPathImpl<RE>(this, baseObjectName);
    }

}
