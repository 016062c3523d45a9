/*
 * Base implementation of the clients collection path that ties it to the client sort and hands out
 * per-client object paths.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class InterprocessCommunicationClientsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, InterprocessCommunicationClient>
        implements InterprocessCommunicationClientsChildPath<RE, PE> {

    InterprocessCommunicationClientsChildPathImpl(final Path<RE, PE> parentPath) {
        // The client sort is passed to the superclass, fixing which kind of object this collection
        // path covers.
        super(parentPath, InterprocessCommunicationClient.SORT);
    }

    @Override
    public final BaseInterprocessCommunicationClientPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Each call creates a new object path for the given name with this collection path as its
        // parent; the name is not checked against the table here.
        return new InterprocessCommunicationClientPathImpl<>(this, baseObjectName);
    }

}
