/*
 * Base for child paths that list RequestRouter objects under a parent element; each object path it
 * hands out uses this child path as its parent and asks it for the object table.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class RequestRouterChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, RequestRouter>
        implements RequestRouterChildPath<RE, PE> {

    /**
     * Fixes the sort to RequestRouter.SORT for all subclasses.
     */
    RequestRouterChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, RequestRouter.SORT);
    }

    @Override
    public final BaseRequestRouterPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName objectName) {
        // A new path is built on each call, and final keeps subclasses from choosing another
        // object path type.
        return new RequestRouterStackPathImpl<RE>(this, objectName);
    }

}
