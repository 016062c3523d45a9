/*
 * Interface for a SIP stack path nested under another object. The element is PbOptional of the
 * parent element, and the object element type is SipStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipStackPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, SipStack> {


    /**
     * Relocating keeps the nested SIP stack type.
     */
    @Override//type compatibility
    SubSipStackPath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
