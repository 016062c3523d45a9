/*
 * Declares the sub-path variant of a SIP telephony stack path, combining TelephonyViaSipStackPath
 * over PbOptional<PE> with SubObjectChildPath for TelephonyViaSipStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyViaSipStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyViaSipStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyViaSipStack> {
    /**
     * Covariant override that keeps relocation results typed as this sub-path.
     */
    @Override
    SubTelephonyViaSipStackPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
