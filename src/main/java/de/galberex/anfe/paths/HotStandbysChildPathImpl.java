/*
 * Fixes the sort to HotStandby.SORT and creates a hot-standby object path per base object name,
 * passing itself as the parent whose element is the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class HotStandbysChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, HotStandby>
        implements HotStandbysChildPath<RE, PE> {

    HotStandbysChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, HotStandby.SORT);
    }

    @Override
    public final BaseHotStandbyPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        return new HotStandbyPathImpl<RE>(this, baseObjectName);
    }

}
