/*
 * Base for child paths that list registrar objects. It fixes the sort to SipRegistrar.SORT and
 * makes objectPath build registrar paths rooted at this child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipRegistrarsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, SipRegistrar>
        implements SipRegistrarsChildPath<RE, PE> {
    SipRegistrarsChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, SipRegistrar.SORT);
    }

    @Override
    public final BaseSipRegistrarPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Final so that every subclass hands out the same path type, with this child path as the
        // parent that supplies the object table.
        return new SipRegistrarServerPathImpl<>(this, baseObjectName);
    }
}
