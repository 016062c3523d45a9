/*
 * Child path for Shaken-sort objects under a parent path: the sort is fixed to Shaken.SORT, and
 * objectPath builds each object's path from this path and the object's name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.cs.object.CsObjectRecordName;

public abstract class ShakensChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, Shaken> implements ShakensChildPath<RE, PE> {
    /**
     * Package-private, so only subclasses in this package can call it.
     */
    ShakensChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, Shaken.SORT);
    }

    @Override
    public final BaseShakenPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
        return new ShakensChildPath.ShakenPathImpl<RE>(this, baseObjectName);
    }
}
