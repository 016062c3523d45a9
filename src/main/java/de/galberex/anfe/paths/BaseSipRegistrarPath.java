/*
 * Types a SIP registrar path as a registrar path and as a named child of a base object, and
 * narrows relocate to keep that type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipRegistrarPath<RE, PE> extends SipRegistrarPath<RE, SipRegistrar, PE>, BaseObjectChildPath<RE, PE, SipRegistrar> {


   @Override
   BaseSipRegistrarPath<RE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
