/*
 * Path interface for a TelephonyRewriteDomain under a parent, typed as a
 * TelephonyRewriteDomainPath with PbOptional-wrapped PE and directly as an object child of PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyRewriteDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyRewriteDomainPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, TelephonyRewriteDomain> {

    /**
     * Narrowed so relocating keeps the rewrite domain sub-path type.
     */
    @Override
    SubTelephonyRewriteDomainPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                        ConfigStatusConfiguration configurationContext);
}
