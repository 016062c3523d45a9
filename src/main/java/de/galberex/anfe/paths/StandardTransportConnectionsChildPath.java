/*
 * Path over the StandardTransportConnection records of an object table, where objectPath names one
 * connection. StandardTransportConnectionPathImpl gets the ConfigStatusObjectTable straight from
 * its parent path. Relocation keeps that parent and replaces only the connection name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StandardTransportConnectionsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, StandardTransportConnection> {

    @Override
    public BaseStandardTransportConnectionPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName qualification);

    static final class StandardTransportConnectionPathImpl<RE>
            extends BaseStandardTransportConnectionPathImpl<RE, ConfigStatusObjectTable> {

        StandardTransportConnectionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
                CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @SuppressWarnings("null")
        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // Guards the argument before the parent resolves the table from it.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @SuppressWarnings("null")
        @Override
        public StandardTransportConnectionPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            // The configuration is not used; only the record name changes, so the relocated path
            // reads the same table.
            return new StandardTransportConnectionPathImpl<>(this.parentPath, baseObjectName);
        }

    }

}
