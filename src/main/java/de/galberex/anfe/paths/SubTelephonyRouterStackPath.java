/*
 * Declares a path type that is both a telephony router stack path, with its third type argument
 * wrapped in PbOptional, and a sub-object child path whose target type is TelephonyRouterStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubTelephonyRouterStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends TelephonyRouterStackPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, TelephonyRouterStack> {
    /**
     * Narrows the return type, so moving the path to another object record under the given
     * configuration still yields this sub-path type.
     */
    @Override
    SubTelephonyRouterStackPath<RE, BOE, PE> relocate(CsObjectRecordName newObject, ConfigStatusConfiguration config);
}
