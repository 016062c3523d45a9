/*
 * Abstract base for sub-paths to a UCMA telephony stack. Each of its two accessors wraps this
 * instance in a new nested path from TelephonyViaUcmaStackPath: one leads to the interprocess
 * communication client, the other to SDP media negotiation. Neither consults any configuration,
 * and subclasses provide relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyViaUcmaStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyViaUcmaStack>
        implements SubTelephonyViaUcmaStackPath<RE, BOE, PE> {
    /**
     * TelephonyViaUcmaStack.SORT tells the superclass which object type this child path targets.
     */
    SubTelephonyViaUcmaStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyViaUcmaStack.SORT);
    }

    @Override
    public abstract SubTelephonyViaUcmaStackPathImpl<RE, BOE, PE>
    relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final
    SubInterprocessCommunicationClientPath<RE, BOE, TelephonyViaUcmaStack>
    interprocessCommunicationClientPath() {
        return new TelephonyViaUcmaStackPath.InterprocessCommunicationClientPathImpl<>(this);
    }

    @Override
    public final SubMediaNegotiationViaSdpStackPath<RE, BOE, TelephonyViaUcmaStack> mediaNegotiationViaSdpStackPath() {
        return new TelephonyViaUcmaStackPath.MediaNegotiationViaSdpStackPathImpl<>(this);
    }
}
