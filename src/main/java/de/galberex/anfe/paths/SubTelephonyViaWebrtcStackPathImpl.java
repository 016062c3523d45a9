/*
 * Abstract base for sub-paths to a WebRTC telephony stack. It exposes SDP media negotiation and
 * the WebRTC server as nested child paths, built fresh on each call with this instance as parent.
 * Subclasses implement relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubTelephonyViaWebrtcStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectChildPathImpl<RE, BOE, PE, TelephonyViaWebrtcStack>
        implements SubTelephonyViaWebrtcStackPath<RE, BOE, PE> {
    /**
     * Passing TelephonyViaWebrtcStack.SORT upward fixes the object type this path resolves to.
     */
    SubTelephonyViaWebrtcStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parent) {
        super(parent, TelephonyViaWebrtcStack.SORT);
    }

    @Override
    public abstract SubTelephonyViaWebrtcStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);

    @Override
    public final SubMediaNegotiationViaSdpStackPath<RE, BOE, TelephonyViaWebrtcStack> mediaNegotiationPath() {
        return new TelephonyViaWebrtcStackPath.MediaNegotiationPathImpl<>(this);
    }

    /**
     * The server accessor is built from the nested WebrtcStackPathImpl class.
     */
    @Override
    public final SubWebrtcServerStackPath<RE, BOE, TelephonyViaWebrtcStack> webrtcServerPath() {
        return new TelephonyViaWebrtcStackPath.WebrtcStackPathImpl<>(this);
    }
}
