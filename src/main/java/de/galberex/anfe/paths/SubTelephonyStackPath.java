/*
 * Declares the sub-path form of a telephony stack path, joining TelephonyStackPath (third argument
 * wrapped in PbOptional<PE>) with SubObjectChildPath targeting TelephonyStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyStack> {
    /**
     * Covariant override so that relocation returns this sub-path type.
     */
    @Override
    SubTelephonyStackPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
