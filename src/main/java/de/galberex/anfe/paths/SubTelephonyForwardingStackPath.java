/*
 * Path interface for a TelephonyForwardingStack under a parent, typed as a
 * TelephonyForwardingStackPath with PbOptional-wrapped PE and directly as an object child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubTelephonyForwardingStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyForwardingStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyForwardingStack> {

    /**
     * Narrowed so relocation keeps the forwarding stack sub-path type and its domain accessors.
     */
    @Override
    SubTelephonyForwardingStackPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                          ConfigStatusConfiguration configurationContext);
}
