/*
 * Abstract base for the connections collection path, fixed to the StandardTransportConnection
 * sort. objectPath makes each named connection a child of this collection, so the connection path
 * later reads its table from here.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class StandardTransportConnectionsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, StandardTransportConnection>
        implements StandardTransportConnectionsChildPath<RE, PE> {

    StandardTransportConnectionsChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, StandardTransportConnection.SORT);
    }

    @SuppressWarnings("null")
    @Override
    public final BaseStandardTransportConnectionPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName qualification) {
        // Builds a new path on each call; the name is not checked against the table here.
        return new StandardTransportConnectionsChildPath.StandardTransportConnectionPathImpl<>(this, qualification);
    }

}
