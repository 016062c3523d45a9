/*
 * Declares the sub-path form of a UCMA telephony stack path, joining TelephonyViaUcmaStackPath
 * over PbOptional<PE> with SubObjectChildPath targeting TelephonyViaUcmaStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyViaUcmaStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyViaUcmaStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyViaUcmaStack> {
    /**
     * Overridden so that relocate returns this sub-path type.
     */
    @Override
    SubTelephonyViaUcmaStackPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
