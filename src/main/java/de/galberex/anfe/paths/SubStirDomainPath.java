package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * {@link StirDomainPath}, bei dem ein Sub-Pfad zum übergeordneten Objekt existiert.
 * 
 * @param <RE>
 *        Basis-Element dieses (Sub-)Pfades
 * @param <BOE>
 *        {@link ConfigStatusObjectRecord} dieses (Sub-)Pfades
 * @param <PE>
 *        übergeordnetes Element, über das der Sub-Pfad zustande kommt
 */
public interface SubStirDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends StirDomainPath<RE, BOE, PbOptional<PE>>,
        SubObjectChildPath<RE, BOE, PE, StirDomain> {

    /**
     * Relocating keeps the Sub type and the parent element type PE, seen from outside as
     * PbOptional of PE.
     */
    @Override
    SubStirDomainPath<RE, BOE, PE> relocate(CsObjectRecordName name, ConfigStatusConfiguration configuration);
}
