/*
 * Declares the sub-path view of a telephony router forwarder domain. It is the forwarder-domain
 * path API with its third type argument wrapped as PbOptional<PE>, combined with the generic
 * sub-object child path contract for TelephonyRouterForwarderDomain.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyRouterForwarderDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyRouterForwarderDomainPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyRouterForwarderDomain> {
    /**
     * Narrows the return type so that relocating keeps callers on this sub-path type rather than
     * on the wider parent interfaces.
     */
    @Override
    SubTelephonyRouterForwarderDomainPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
