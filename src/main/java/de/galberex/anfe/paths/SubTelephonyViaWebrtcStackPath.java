/*
 * Declares the sub-path variant of a WebRTC telephony stack path, combining
 * TelephonyViaWebrtcStackPath over PbOptional<PE> with SubObjectChildPath for
 * TelephonyViaWebrtcStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyViaWebrtcStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyViaWebrtcStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyViaWebrtcStack> {
    /**
     * Covariant override so that relocated paths stay typed as this sub-path.
     */
    @Override
    SubTelephonyViaWebrtcStackPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
