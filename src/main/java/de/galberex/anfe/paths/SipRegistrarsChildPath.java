/*
 * Declares the child path for the registrar sort, whose objectPath yields a registrar path
 * directly under the object table, together with that concrete path class. The registrar path
 * reads its object table from its parent path rather than from a record.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SipRegistrarsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, SipRegistrar> {
    @Override
    BaseSipRegistrarPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName);

    final class SipRegistrarServerPathImpl<RE>
            extends BaseSipRegistrarPathImpl<RE, ConfigStatusObjectTable> {
        SipRegistrarServerPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
                                   final CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
            PbArguments.checkNotNull(configuration, "configuration");
            // The parent here is the path to the object table itself, so its element is the table
            // that every sub-path lookup uses.
            return parentPath.getElement(configuration);
        }

        @Override
        public SipRegistrarServerPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
                                                       final ConfigStatusConfiguration configuration) {
            // Relocation keeps the same table path and only swaps the registrar name; the
            // configuration argument is not used.
            return new SipRegistrarServerPathImpl<>(parentPath, baseObjectName);
        }
    }
}
