/*
 * Abstract base that links a SiprecMediaRecorder child path to its parent under
 * SiprecMediaRecorder.SORT and offers a SIP node sub-path, while subclasses supply relocation.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubSiprecMediaRecorderPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, SiprecMediaRecorder>
        implements SubSiprecMediaRecorderPath<RE, BOE, PE> {

    SubSiprecMediaRecorderPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, SiprecMediaRecorder.SORT);
    }

    /**
     * Returns the Impl type, so code holding an Impl can relocate without a cast.
     */
    @Override
    public abstract SubSiprecMediaRecorderPathImpl<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                                         ConfigStatusConfiguration configurationContext);

    /**
     * Not final, so subclasses may override it; it reuses the nested SipNodePathField type from
     * SiprecMediaRecorderPath, with this path as parent.
     */
    @Override
    public SubTelephonyViaSipStackPath<RE, BOE, SiprecMediaRecorder> sipNodePath() {
        return new SiprecMediaRecorderPath.SipNodePathField<>(this);
    }
}
