/*
 * Interface for a SIP registrar path nested under another object, with PbOptional element type.
 * Because it is also a nested directory path over SipRegistrar, serverUserDirectoryPath can return
 * it as one of its choices.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipRegistrarPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipRegistrarPath<RE, BOE, PbOptional<PE>>, SubDirectoryPath<RE, BOE, PE, SipRegistrar> {


    /**
     * Relocating keeps the registrar-specific nested type.
     */
    @Override//type compatibility
    SubSipRegistrarPath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
