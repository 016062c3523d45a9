/*
 * Path interface for a TelephonyElinDomain under a parent, typed as a TelephonyElinDomainPath with
 * PbOptional-wrapped PE and directly as an object child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyElinDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyElinDomainPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, TelephonyElinDomain> {

    /**
     * Narrowed so relocation keeps the ELIN domain sub-path type.
     */
    @Override
    SubTelephonyElinDomainPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                     ConfigStatusConfiguration configurationContext);
}
