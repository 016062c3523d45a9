/*
 * Base for child paths over plain SIP routes. It binds the sort SipRoutesPlainRoute.SORT and
 * builds each object path as a plain route path whose parent is this child path, which supplies
 * the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipRoutesPlainRoutesChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, SipRoutesPlainRoute>
        implements SipRoutesPlainRoutesChildPath<RE, PE> {
    SipRoutesPlainRoutesChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, SipRoutesPlainRoute.SORT);
    }

    @Override
    public final BaseSipRoutesPlainRoutePath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName
                                                                                             baseObjectName) {
        // Final keeps objectPath from being overridden, so every subclass returns the same route
        // path type.
        return new SipRoutesPlainRoutePathImpl<>(this, baseObjectName);
    }
}
