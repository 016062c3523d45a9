/*
 * Interface for a SIP load-balancing stack path nested under another object. Its element type is
 * wrapped as PbOptional of the parent element, and it also acts as a SIP routes route path over
 * SipLoadBalancingStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipLoadBalancingStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipLoadBalancingStackPath<RE, BOE, PbOptional<PE>>, SubSipRoutesRoutePath<RE, BOE, PE, SipLoadBalancingStack> {

    /**
     * Relocating keeps the nested load-balancing type, so callers need no cast.
     */
    @Override// type compatibility
    SubSipLoadBalancingStackPath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
