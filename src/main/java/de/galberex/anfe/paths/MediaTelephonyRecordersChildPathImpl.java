/*
 * Base for the sort child path of media telephony recorders, with the sort fixed to
 * MediaTelephonyRecorder.SORT.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class MediaTelephonyRecordersChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, MediaTelephonyRecorder> implements
                MediaTelephonyRecordersChildPath<RE, PE> {

    MediaTelephonyRecordersChildPathImpl(final Path<RE, PE> parentPath) {
        super(parentPath, MediaTelephonyRecorder.SORT);
    }

    @Override
    public final BaseMediaTelephonyRecorderPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
        // Builds a new recorder path on each call, with this sort path as its parent and the given
        // record name; because the method is final, subclasses cannot change this wiring.
        return new MediaTelephonyRecorderPathImpl<>(this, baseObjectName);
    }

}
