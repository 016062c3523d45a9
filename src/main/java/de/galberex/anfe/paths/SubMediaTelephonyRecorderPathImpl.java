/*
 * Base implementation of the nested telephony recorder path: it binds the generic child path to
 * MediaTelephonyRecorder.SORT and exposes two child paths, the telephony forwarder and the
 * telephony stack, each built on itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaTelephonyRecorderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, MediaTelephonyRecorder> implements SubMediaTelephonyRecorderPath<RE, BOE, PE> {
    SubMediaTelephonyRecorderPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaTelephonyRecorder.SORT);
    }
    @Override
    public abstract SubMediaTelephonyRecorderPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName element, final ConfigStatusConfiguration configuration);
    /**
     * Final, unlike telStackPath, so subclasses cannot replace the forwarder child path; each call
     * creates a new instance.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final SubTelephonyForwardingStackPath<RE, BOE, MediaTelephonyRecorder> telephonyForwarderPath() {
        return new TelephonyForwardingStackPathField<>(this);
    }
    /**
     * Not final, so subclasses may override it; the default builds a new field path with this path
     * as parent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public SubTelephonyStackPath<RE, BOE, MediaTelephonyRecorder> telStackPath() {
        return new TelStackPathField<>(this);
    }
}
