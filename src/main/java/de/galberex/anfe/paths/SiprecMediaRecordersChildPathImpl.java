/*
 * Abstract base for the recorders collection path, fixed to the SiprecMediaRecorder sort;
 * objectPath makes each named recorder a child of this collection.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SiprecMediaRecordersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, SiprecMediaRecorder>
        implements SiprecMediaRecordersChildPath<RE, PE> {

    SiprecMediaRecordersChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, SiprecMediaRecorder.SORT);
    }

    @SuppressWarnings("null")
    @Override
    public final BaseSiprecMediaRecorderPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName qualification) {
        // Builds a new path on each call; this does not check that the named recorder exists.
        return new SiprecMediaRecordersChildPath.SiprecMediaRecorderPathImpl<>(this, qualification);
    }

}
