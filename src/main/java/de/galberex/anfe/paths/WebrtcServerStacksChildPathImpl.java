/*
 * Abstract base for the WebRTC server stack listing path. It registers the WebrtcServerStack sort
 * with the generic sort child path and creates a path for each record, with itself as that path's
 * parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class WebrtcServerStacksChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, WebrtcServerStack>
        implements WebrtcServerStacksChildPath<RE, PE> {

    WebrtcServerStacksChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, WebrtcServerStack.SORT);
    }

    /**
     * Final, so every stack path built here has this listing as its parent;
     * WebrtcStackPathImpl.getObjectTable reads the object table through that parent.
     */
    @Override
    public final BaseWebrtcServerStackPath<RE, ConfigStatusObjectTable> objectPath(
            CsObjectRecordName baseObjectName) {
        return new WebrtcServerStacksChildPath.WebrtcStackPathImpl<>(this,
                baseObjectName);
    }
}
